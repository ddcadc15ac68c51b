package game.sprite;

import game.data.LayoutTables;

/// A short-lived entity that moves with per-axis velocities and gravity,
/// optionally animated, and turns into a successor type when its lifetime ends.
public class PhysicsSprite extends SpriteBase {

    // ── State constants ──────────────────────────────────────────────────────

    /// State constant: the sprite is at rest.
    public static final int STATE_STOPPED = 0;

    /// State constant: the sprite is traveling through space.
    public static final int STATE_MOVING = 1;

    // ── Fields ───────────────────────────────────────────────────────────────

    /// Width taken from {@link LayoutTables#entries}.
    public int baseWidth;

    public int health;

    /// Current horizontal velocity per tick.
    public int velocityX;

    /// Current vertical velocity per tick.
    public int velocityY;

    /// Current depth (z) velocity per tick.
    public int slideVelocity;

    public int cooldown;

    public int lifeTimer;

    public int hitPoints;

    /// X position at which the sprite was spawned.
    public int spawnX;

    /// Index of the current step within the animation sequence.
    public byte animFrame;

    /// Current animation cell.
    public byte animCell;

    /// Number of ticks the current animation cell should be displayed.
    public byte animLength;

    /// Tick counter for the current animation cell.
    public byte animTimer;

    int level;

    /// Animation set identifier used to look up {@link LayoutTables} tables.
    int animSetId;

    /// Animation variant index within the set.
    int animVariant;

    /// Whether this sprite has a multi-frame animation sequence.
    boolean isAnimated;

    int lane;

    /// Creation flags passed to {@link #reset}.
    int flags;

    /**
     * Three rows only: a cell with more blocks has the extra ones left out by loadFrames.
     */
    public PhysicsSprite() {
        spriteType = TYPE_AMMO;
        frameRows = new int[3][5];
    }

    /// Initialize the sprite for a new instance with the given parameters.
    ///
    /// @param typeId    sprite type index into {@link LayoutTables#entries}
    /// @param originX   spawn x position
    /// @param posX      current x position
    /// @param posY      current y position
    /// @param posZ      current z position
    /// @param dirX      horizontal direction multiplier
    /// @param dirY      vertical direction multiplier
    /// @param dirZ      depth direction multiplier
    /// @param level     level value stored with the sprite
    /// @param animated  {@code true} if the sprite has a multi-frame animation
    /// @param lane      lane value stored with the sprite
    /// @param flags     creation flags
    public void reset(int typeId, int originX, int posX, int posY, int posZ,
                      int dirX, int dirY, int dirZ, int level, boolean animated,
                      int lane, int flags) {
        // Narrowed to a byte. updateVelocity and update index the tables with this field, so type
        // ids must stay within 0..127.
        this.typeId = (byte) typeId;
        baseWidth = LayoutTables.entries[typeId][2];
        spawnX = originX;
        lifeRemaining = LayoutTables.entries[typeId][13];
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        // The previous position equals the spawn point, so the first swept hitbox starts here and
        // not at a position left from an earlier use.
        prevPosX = posX;
        prevPosZ = posZ;
        this.level = level;
        this.isAnimated = animated;
        // animTimer 0 makes the next update load the first animation cell.
        animFrame = 0;
        animCell = 0;
        animTimer = 0;
        animLength = 0;
        directionX = dirX;
        directionY = dirY;
        directionZ = dirZ;
        this.lane = lane;
        this.flags = flags;

        // Only animated sprites take a set and variant from columns 0 and 1. Other sprites keep
        // earlier values, which update does not read because moving stays false.
        if (animated) {
            animSetId = LayoutTables.entries[typeId][0];
            animVariant = LayoutTables.entries[typeId][1];
        }

        // Must follow the direction assignments above, since the velocities are derived from them.
        updateVelocity();
    }

    /// Recalculate velocity components from direction and the per-type speed
    /// constants in {@link LayoutTables}.
    public void updateVelocity() {
        // Speed columns 4 to 6 are scaled by the direction and then halved. Direction 2 with speed
        // 5 gives 5, and direction -2 gives -5. Direction 1 gives 2 because integer division
        // truncates toward zero.
        velocityX = directionX * LayoutTables.entries[typeId][4] / 2;
        velocityY = directionY * LayoutTables.entries[typeId][5] / 2;
        slideVelocity = directionZ * LayoutTables.entries[typeId][6] / 2;
    }

    /// Advance the sprite by one logic tick.
    ///
    /// Steps the animation (if any), applies gravity and velocity to position,
    /// recomputes the hitbox, and decrements the lifetime counter. When the
    /// lifetime runs out (or a falling sprite reaches the ground) the sprite
    /// either turns into its successor type from {@link LayoutTables#entries}
    /// or deactivates itself.
    public void update() {
        // moving mirrors isAnimated every tick. It also selects the hitbox mode in computeHitbox.
        moving = isAnimated;

        // ── Animation step ────────────────────────────────────────────────
        if (moving) {
            if (animTimer == 0) {
                animLength = LayoutTables.animFrames[animSetId][animVariant][animFrame][1];
                animCell = LayoutTables.animFrames[animSetId][animVariant][animFrame][0];
                if (directionX >= 0) {
                    facing = SIDE_RIGHT;
                } else {
                    facing = SIDE_LEFT;
                }
                // facing doubles as the orientation flag, because SIDE_RIGHT and SIDE_LEFT equal
                // ORIENT_NORMAL and ORIENT_FLIP. animSetId is passed twice; loadFrames ignores the
                // third argument.
                loadFrames(0, animSetId, animSetId, animCell, facing);
                animFrame++;
                if (animFrame >= LayoutTables.animFrames[animSetId][animVariant].length) {
                    animFrame = 0;
                }
            }
            animTimer++;
            // A cell length of 0 or 1 resets the timer every tick, so that cell shows for one
            // tick. A length of n shows it for n ticks.
            if (animTimer >= animLength) {
                animTimer = 0;
            }
        }

        // ── Physics ───────────────────────────────────────────────────────
        applyPhysics();
        // Runs after the animation step and applyPhysics, since it reads the new animCell and the
        // saved previous position.
        computeHitbox();

        // ── Lifetime ──────────────────────────────────────────────────────
        lifeRemaining--;
        // A sprite falling with directionY -2 ends when it lands. applyPhysics clamps posY at 0,
        // so <= 0 means it is on the ground.
        if (lifeRemaining <= 0 || (directionY == -2 && posY <= 0)) {
            // Column 12 holds the successor type, negative for none. The successor starts on the
            // ground, stationary and animated, with level 1 and no flags. It keeps the spawn point
            // and lane.
            if (LayoutTables.entries[typeId][12] >= 0) {
                // Transition into the successor type.
                reset(LayoutTables.entries[typeId][12], spawnX, posX, 0, posZ,
                      0, 0, 0, 1, true, lane, 0);
            } else {
                // typeId 0 with moving false marks the sprite as spent.
                typeId = 0;
                moving = false;
            }
        }
    }

    /// Apply one tick of gravity and velocity to the sprite's position.
    private void applyPhysics() {
        prevPosX = posX;
        posX += velocityX;
        prevPosZ = posZ;
        posZ += slideVelocity;
        // Example: a velocityY of 6 moves posY by 3, then 0, then -3 on successive ticks.
        if (directionY < 0) velocityY -= 3;   // gravity acceleration
        posY += velocityY;
        // Only the position is clamped. velocityY keeps falling, so a grounded sprite stays at 0.
        if (posY <= 0) posY = 0;              // don't sink below ground
    }

    /// Compute the hitbox bounds based on the current animation frame or
    /// movement direction.
    private void computeHitbox() {
        // -1000 on every edge marks an empty hit region.
        hitLeft = -1000;
        hitRight = -1000;
        hitTop = -1000;
        hitBottom = -1000;

        if (moving) {
            if (directionX >= 0) {
                hitLeft = posX + LayoutTables.hitboxes[animSetId][animCell][0];
                hitRight = posX + LayoutTables.hitboxes[animSetId][animCell][2];
            } else {
                hitLeft = posX - LayoutTables.hitboxes[animSetId][animCell][2];
                hitRight = posX - LayoutTables.hitboxes[animSetId][animCell][0];
            }
            hitTop = posZ + LayoutTables.hitboxes[animSetId][animCell][1];
            hitBottom = posZ + LayoutTables.hitboxes[animSetId][animCell][3];
            // A cell box with zero width or zero height yields no hit region.
            if (hitLeft == hitRight || hitTop == hitBottom) {
                hitLeft = -1000;
                hitRight = -1000;
                hitTop = -1000;
                hitBottom = -1000;
            }
        } else {
            // Not animated: box swept from the previous position, or sized from the type table.
            if (directionX > 0) { hitLeft = prevPosX; hitRight = posX; }
            else if (directionX < 0) { hitLeft = posX; hitRight = prevPosX; }
            else { hitLeft = posX - (LayoutTables.entries[typeId][7] >> 1);
                   // When x is still, the box is centred on posX with half of column 7 on each
                   // side. A width of 11 gives -5..+5 because >> 1 truncates.
                   hitRight = posX + (LayoutTables.entries[typeId][7] >> 1); }

            // A moving axis spans from the previous to the current position, so the whole step
            // between ticks is covered. A still z axis is centred using column 8.
            if (directionZ > 0) { hitTop = prevPosZ; hitBottom = posZ; }
            else if (directionZ < 0) { hitTop = posZ; hitBottom = prevPosZ; }
            else { hitTop = posZ - (LayoutTables.entries[typeId][8] >> 1);
                   hitBottom = posZ + (LayoutTables.entries[typeId][8] >> 1); }
        }
    }
}
