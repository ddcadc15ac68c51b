package game.sprite;

import game.data.LayoutTables;

/// An effect sprite that plays an animation at its world position.
///
/// A {@link #reset} call initializes or re-initializes it.
public class Projectile extends SpriteBase {

    // ── Fields ───────────────────────────────────────────────────────────────

    /// Animation variant index, looked up from {@link LayoutTables#variantTable}.
    int variant;

    /// Animation frame-set identifier. {@link #reset} sets it to the kind plus
    /// {@link GameState#stage}.
    int sheetId;

    int gravity;

    /// Effect kind index into {@link LayoutTables#variantTable}.
    int kind;

    // ── Animation state ──────────────────────────────────────────────────────

    /// Index of the current step within the animation sequence.
    public byte frameIndex;

    /// Current animation cell.
    public byte frameCell;

    /// Current duration value for the animation frame.
    public byte frameDuration;

    /// Tick counter tracking progress through the current animation duration.
    public byte frameTimer;

    /// Loop flag passed to {@link #reset}.
    boolean looping;

    /// Create a new projectile with default values.
    public Projectile() {
        // Stays -1 until reset supplies a lifetime.
        lifeFrames = -1;
        spriteType = TYPE_EFFECT;
        frameRows = new int[3][5];
    }

    /// Initialize or re-initialize the projectile.
    ///
    /// @param kind     the effect kind index into {@link LayoutTables#variantTable}
    /// @param typeId   the type index of the effect
    /// @param posX     the x position in the game world
    /// @param posY     the y position in the game world
    /// @param active   flag indicating whether the projectile is active
    /// @param loop     flag indicating if animation should loop
    /// @param lifeTime the lifetime of the projectile in logic ticks
    public void reset(int kind, int typeId, int posX, int posY, int active, int loop, int lifeTime) {
        this.kind = kind;
        // Narrowed to a byte. The variant lookups here and in animate read this field, so ids must
        // stay within 0..127.
        this.typeId = (byte) typeId;
        this.posX = posX;
        this.posY = posY;
        posZ = 0;
        this.lifeFrames = lifeTime;
        this.active = active > 0;
        this.looping = loop > 0;
        // moving follows the active flag given to reset.
        moving = this.active;
        variant = LayoutTables.variantTable[kind][typeId];
        sheetId = kind + GameState.stage;
        // frameTimer 0 makes the first animate call load the first cell.
        frameIndex = 0;
        frameTimer = 0;
        frameDuration = 0;
        // Always starts facing right. animate updates the horizontal box only for SIDE_RIGHT or
        // SIDE_LEFT.
        facing = SIDE_RIGHT;
    }

    /// Advance animation by one logic tick and update bounding box.
    ///
    /// Wraps at the end of the frame set.
    public void animate() {
        if (active) {
            // Re-read every tick, so a change to kind or typeId shows at the next frame load.
            variant = LayoutTables.variantTable[kind][typeId];
            if (frameTimer == 0) {
                frameDuration = LayoutTables.animFrames[sheetId][variant][frameIndex][1];
                frameCell = LayoutTables.animFrames[sheetId][variant][frameIndex][0];
                // facing doubles as the orientation flag, since the SIDE_ values equal the ORIENT_
                // values.
                loadFrames(0, sheetId, variant, frameCell, facing);
                frameIndex++;
                if (frameIndex >= LayoutTables.animFrames[sheetId][variant].length) {
                    frameIndex = 0;
                }
            }
            frameTimer++;
            // A duration of 0 or 1 shows the cell for a single tick.
            if (frameTimer >= frameDuration) {
                frameTimer = 0;
            }

            if (facing == SIDE_RIGHT) {
                spriteLeft = posX + LayoutTables.spriteBoxes[sheetId][frameCell][0];
                spriteRight = posX + LayoutTables.spriteBoxes[sheetId][frameCell][2];
            } else if (facing == SIDE_LEFT) {
                spriteLeft = posX - LayoutTables.spriteBoxes[sheetId][frameCell][2];
                spriteRight = posX - LayoutTables.spriteBoxes[sheetId][frameCell][0];
            }
            spriteBottom = posZ + LayoutTables.spriteBoxes[sheetId][frameCell][3];
            spriteTop = posZ + LayoutTables.spriteBoxes[sheetId][frameCell][1];
        }
    }
}
