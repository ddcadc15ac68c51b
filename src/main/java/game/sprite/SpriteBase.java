package game.sprite;

import game.data.LayoutTables;

/// Base state shared by every animated sprite.
///
/// Subclasses: {@link Fighter}, {@link Projectile}, {@link PhysicsSprite} and
/// {@link Animator}.
///
/// ## Layout and rendering
/// Each sprite carries a {@link #frameRows frameRows} matrix whose rows are
/// populated by {@link #loadFrames(int,int,int,int,int)}. Each row describes
/// one block:
///
/// ```
///   col 0 → first index into LayoutTables.sizes (-99 = unused row)
///   col 1 → second index into LayoutTables.sizes
///   col 2 → x offset of this block from the sprite's origin (negated when flipped)
///   col 3 → y offset of this block, adjusted by the block's size entry and posY
///   col 4 → ORIENT_NORMAL or ORIENT_FLIP
/// ```
///
/// Subclasses derive the bounding boxes ({@code spriteLeft}, {@code spriteTop},
/// {@code spriteRight}, {@code spriteBottom}) and hit regions from the layout
/// tables.
public class SpriteBase {

    // ── Sprite kind constants ────────────────────────────────────────────────

    /// Sprite kind marker: no active sprite.
    public static final int KIND_NONE = 0;

    /// Sprite kind of {@link PhysicsSprite}.
    public static final int TYPE_AMMO = 1;

    /// Sprite kind of {@link Fighter}.
    public static final int TYPE_FIGHTER = 2;

    /// Sprite kind of {@link Projectile}.
    public static final int TYPE_EFFECT = 3;

    /// Further sprite kind marker.
    public static final int TYPE_OTHER = 4;

    // ── Direction constants ──────────────────────────────────────────────────

    /// Direction constant: toward negative X (left).
    public static final int DIRECTION_LEFT = -2;

    /// Direction constant: toward positive X (right).
    public static final int DIRECTION_RIGHT = 2;

    // ── Orientation constants ────────────────────────────────────────────────

    /// Orientation constant: frame block not mirrored.
    public static final int ORIENT_NORMAL = 2;

    /// Orientation constant: frame block mirrored on the vertical axis.
    public static final int ORIENT_FLIP = -2;

    /// Facing constant: right.
    public static final int SIDE_RIGHT = 2;

    /// Facing constant: left.
    public static final int SIDE_LEFT = -2;

    // ── Instance fields ──────────────────────────────────────────────────────

    /// Sprite kind discriminator (see the kind constants above).
    public byte spriteType;

    /// Sprite type index.
    public int typeId;

    public int layoutIndex;

    /// Direction this sprite faces horizontally: {@link #SIDE_RIGHT} or
    /// {@link #SIDE_LEFT}.
    int facing;

    /// Horizontal direction multiplier.
    int directionX;

    /// Vertical direction multiplier.
    int directionY;

    /// Depth direction multiplier.
    int directionZ;

    /// Smallest x offset of the loaded frame blocks (tracked when
    /// {@link #trackBounds} is set).
    int minBound;

    /// Largest x offset of the loaded frame blocks (tracked when
    /// {@link #trackBounds} is set).
    int maxBound;

    /// Leftmost pixel of the rendered bounding box.
    public int spriteLeft;

    /// Rightmost pixel of the rendered bounding box.
    public int spriteRight;

    /// Topmost pixel of the rendered bounding box.
    public int spriteTop;

    /// Bottommost pixel of the rendered bounding box.
    public int spriteBottom;

    public int boxWidth;

    public int boxDepth;

    /// Hit region leftmost X in world pixels.
    public int hitLeft;

    /// Hit region rightmost X in world pixels.
    public int hitRight;

    /// Hit region top (depth axis).
    public int hitTop;

    /// Hit region bottom (depth axis).
    public int hitBottom;

    /// Current X position in world pixels.
    public int posX;

    /// Current vertical (height) position.
    public int posY;

    /// Current Z position (depth axis).
    public int posZ;

    public int hitCount;

    public int bodyHeight;

    /// Previous-tick X position, saved before applying velocity.
    public int prevPosX;

    /// Previous-tick Z position, saved before applying velocity.
    public int prevPosZ;

    /// Lifetime value of effect sprites; -1 by default.
    int lifeFrames;

    /// Remaining lifetime in logic ticks.
    int lifeRemaining;

    /// Enable horizontal bounds tracking in {@link #loadFrames}. Set to
    /// {@code true} by {@link Fighter} so that {@link #minBound} and
    /// {@link #maxBound} reflect the sprite's extents.
    boolean trackBounds = false;

    /// Whether this sprite is currently active.
    boolean active;

    /// Whether the sprite is currently moving or animating.
    boolean moving;

    // ── Rendering data ───────────────────────────────────────────────────────

    /// The block matrix. Rows are populated by
    /// {@link #loadFrames(int, int, int, int, int)}; rows without a block get
    /// -99 in column 0.
    public int[][] frameRows;

    /// Populate the frame matrix for one animation cell starting at row
    /// {@code ofs}, and track the horizontal bounds if enabled.
    ///
    /// The blocks come from {@code LayoutTables.frameData[spriteOffset][fmt]}.
    /// After each row is written, {@link #onFrame(int)} is called so that
    /// subclasses can adjust it (e.g. {@link Fighter#onFrame} repositions
    /// secondary rows).
    ///
    /// @param ofs    first matrix row to fill (0 = fresh, non-zero = appended)
    /// @param spriteOffset first index into {@code LayoutTables.frameData}
    /// @param fid    not used by this implementation
    /// @param fmt    animation cell index into {@code frameData[spriteOffset]}
    /// @param fmid   orientation flag: ORIENT_NORMAL or ORIENT_FLIP
    /// @return number of rows written
    public int loadFrames(int ofs, int spriteOffset, int fid, int fmt, int fmid) {
        int cnt = 0;
        // Only a fresh load clears the bounds. An appended load (ofs > 0) widens the bounds of the
        // rows already written.
        if (ofs == 0) {
            minBound = 0;
            maxBound = 0;
        }
        // Walks every row from ofs to the end. Rows past the cell's block count end up -99, and
        // blocks beyond the last row are not written.
        for (int i = ofs; i < frameRows.length; i++) {
            frameRows[i][0] = -99;
            // Layout of a frameData row: [4] and [0] pick the size entry, [2] is the x offset, [3]
            // is the y offset, and [1] is the orientation marker.
            if (i - ofs < LayoutTables.frameData[spriteOffset][fmt].length) {
                frameRows[i][0] = LayoutTables.frameData[spriteOffset][fmt][i - ofs][4];
                frameRows[i][1] = LayoutTables.frameData[spriteOffset][fmt][i - ofs][0];
                // Example: a y offset of 4, a size column 1 of 10 and a posY of 3 give 11.
                frameRows[i][3] = LayoutTables.frameData[spriteOffset][fmt][i - ofs][3]
                        + LayoutTables.sizes[frameRows[i][0]][frameRows[i][1]][1] - posY;
                // Column 2 is written only for ORIENT_NORMAL or ORIENT_FLIP. Any other fmid leaves
                // the earlier x offset in place.
                frameRows[i][4] = fmid;
                if (frameRows[i][4] == ORIENT_NORMAL) {
                    frameRows[i][2] = LayoutTables.frameData[spriteOffset][fmt][i - ofs][2];
                    if (trackBounds) {
                        // An unflipped block spans x to x + width. An x of -4 with width 12 covers
                        // -4..8.
                        if (frameRows[i][2] < minBound)
                            minBound = frameRows[i][2];
                        if (frameRows[i][2] + LayoutTables.sizes[frameRows[i][0]][frameRows[i][1]][0] > maxBound)
                            maxBound = frameRows[i][2] + LayoutTables.sizes[frameRows[i][0]][frameRows[i][1]][0];
                    }
                } else if (frameRows[i][4] == ORIENT_FLIP) {
                    // A flipped block has its offset negated and extends leftward. An x of 4 with
                    // width 12 covers -16..-4.
                    frameRows[i][2] = -LayoutTables.frameData[spriteOffset][fmt][i - ofs][2];
                    if (trackBounds) {
                        if (frameRows[i][2] > maxBound)
                            maxBound = frameRows[i][2];
                        if (frameRows[i][2] - LayoutTables.sizes[frameRows[i][0]][frameRows[i][1]][0] < minBound)
                            minBound = frameRows[i][2] - LayoutTables.sizes[frameRows[i][0]][frameRows[i][1]][0];
                    }
                }
                // Runs before the marker check below, so the hook sees the requested orientation
                // in column 4.
                onFrame(i);
                // Blocks marked with 2 are stored with the opposite orientation.
                if (LayoutTables.frameData[spriteOffset][fmt][i - ofs][1] == 2) {
                    // Only column 4 is inverted. The x offset and the bounds already used the
                    // requested orientation.
                    frameRows[i][4] = (fmid == ORIENT_NORMAL) ? ORIENT_FLIP : ORIENT_NORMAL;
                }
                cnt++;
            }
        }
        // Fighter uses this count as the row offset for appending its secondary cycle.
        return cnt;
    }

    /// Hook called by {@link #loadFrames} immediately after each row is written.
    ///
    /// The base implementation is a no-op. {@link Fighter#onFrame} overrides it
    /// to reposition the rows of its secondary cycle.
    ///
    /// @param ix matrix row index just populated
    public void onFrame(int ix) {
    }

    /// Set the sprite's direction multipliers (used for velocity calculations).
    ///
    /// @param dx the horizontal direction
    /// @param dy the vertical direction
    /// @param dz the depth direction
    public void setSpeed(int dx, int dy, int dz) {
        // Only the multipliers change here. PhysicsSprite velocities follow them only after
        // updateVelocity.
        directionX = dx;
        directionY = dy;
        directionZ = dz;
    }
}
