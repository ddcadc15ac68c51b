package game.sprite;

import game.data.LayoutTables;

/// Character sprite with multi-state animation.
///
/// Fighter manages two animation tracks: a primary action track selected by
/// the current state, and a secondary cycle whose blocks are loaded into
/// {@link #frameRows} after the primary rows when {@link #hasCycle} and
/// {@link #cycleReady} are both set.
public class Fighter extends SpriteBase {

    // ── Timing counters ──────────────────────────────────────────────────────

    /// Horizontal offset added to {@link #minBound} for secondary rows in
    /// {@link #onFrame(int)}.
    int cycleDx;

    /// Vertical offset (negated) for secondary rows in {@link #onFrame(int)}.
    int cycleDy;

    int tick;

    int timeout;

    int pending = 0;

    // ── Action state ─────────────────────────────────────────────────────────

    /// Row index into {@link LayoutTables#actionData}.
    int kind;

    /// Table selector for {@link LayoutTables#animFrames} and the other
    /// layout tables: {@code kind + stage}.
    int sheet;

    /// Current action sequence (second index into {@link LayoutTables#animFrames}).
    public byte currentCell;

    public byte nextState;

    /// State to move to; set by {@link #reset}.
    public byte targetState;

    /// Current state; indexes {@code actionData[kind][typeId][0]}.
    public byte state;

    public byte stepIndex;
    public byte cell;
    public byte cellDuration;
    public byte cellTimer;
    public byte cycleSheet;
    public byte cycleIndex;
    public byte cycleCell;
    public byte cycleDuration;
    public byte cycleTimer;

    /// Number of rows written for the primary frame.
    int primaryRows;

    boolean canMove = true;

    boolean invincible = false;

    // ── Gameplay flags ───────────────────────────────────────────────────────

    boolean canJump;

    /// When {@code true}, the secondary cycle is used and two extra rows are
    /// reserved in {@link #frameRows}.
    boolean hasCycle;

    /// Gate for the secondary cycle: set once state 1 is reached while
    /// {@link #hasCycle} is set.
    boolean cycleReady;

    /// Set by {@link #reset} from the action table; cleared when state 1 is
    /// reached.
    boolean isFlying;

    /// Create a new character sprite with default values.
    public Fighter() {
        spriteType = TYPE_FIGHTER;
        frameRows = new int[10][5];
        // Bounds are tracked so onFrame can place secondary rows relative to minBound.
        trackBounds = true;
    }

    /// Initialize or re-initialize the character sprite.
    ///
    /// After writing all fields this method scans
    /// {@link LayoutTables#actionData}[kind][fmt] to find the maximum block
    /// count required by any frame in the set and resizes {@link #frameRows}
    /// accordingly.
    ///
    /// @param kind       action row index into {@link LayoutTables#actionData}
    /// @param fmt        action sub-sequence index
    /// @param posX       initial world x coordinate
    /// @param posZ       initial world z coordinate
    /// @param active     positive to make the sprite active
    /// @param state      target state index
    /// @param canJump    positive if this character can jump
    /// @param hasCycle   positive if this sprite uses the secondary cycle
    /// @param cycleReady initial {@link #cycleReady} value
    /// @param cycleDx    horizontal offset for secondary rows
    /// @param cycleDy    vertical offset for secondary rows
    public void reset(int kind, int fmt, int posX, int posZ, int active, int state,
                      int canJump, int hasCycle, int cycleReady, int cycleDx, int cycleDy) {
        this.kind = kind;
        // The stage is read only here, so a later stage change needs another reset.
        this.sheet = kind + GameState.stage;
        // Narrowed to a byte. updateState indexes actionData with this field, so fmt must stay
        // within 0..127.
        this.typeId = (byte) fmt;
        this.posX = posX;
        this.posZ = posZ;
        this.active = active > 0;
        this.canJump = canJump > 0;
        this.hasCycle = hasCycle > 0;
        this.cycleReady = cycleReady > 0;
        this.targetState = (byte) state;
        this.cycleDx = cycleDx;
        this.cycleDy = cycleDy;
        // Sub-sequences 0 and 1 clear canMove. reset never sets it back to true.
        if (this.typeId == 0 || this.typeId == 1)
            this.canMove = false;
        // The state starts at 0, so a non-zero target plays its transition on the first updates.
        this.state = 0;
        // The secondary cycle always comes from sub-sequence 0 of this kind, whatever fmt is.
        this.cycleSheet = LayoutTables.actionData[kind][0][0][0];
        this.facing = SIDE_RIGHT;
        // Marker 2 in actionData[kind][fmt][1][0] also gates the horizontal hit bounds in
        // updateState.
        if (LayoutTables.actionData[kind][fmt][1][0] == 2) {
            isFlying = true;
        } else {
            isFlying = false;
        }
        int cntmax = 0;
        // Sized to the largest frame of every sequence listed for this sub-sequence, so primary
        // loads are never cut short.
        for (int i = 0; i < LayoutTables.actionData[kind][fmt][0].length; i++) {
            for (int j = 0; j < LayoutTables.animFrames[sheet][LayoutTables.actionData[kind][fmt][0][i]].length; j++) {
                if (LayoutTables.frameData[sheet][LayoutTables.animFrames[sheet][LayoutTables.actionData[kind][fmt][0][i]][j][0]].length > cntmax)
                    cntmax = LayoutTables.frameData[sheet][LayoutTables.animFrames[sheet][LayoutTables.actionData[kind][fmt][0][i]][j][0]].length;
            }
        }
        // Two spare rows for the secondary cycle. Any of its blocks beyond the matrix end are not
        // written.
        if (this.hasCycle)
            cntmax += 2;
        this.frameRows = new int[cntmax][5];
    }

    /// Advance this character by one animation tick and compute its new
    /// bounding box and hit region, then step the secondary cycle if enabled.
    ///
    /// While the target state differs from the current one, the transition
    /// sequence from the action table is played (if there is one) and the
    /// state is taken over at the end of the sequence; otherwise the state's
    /// own sequence loops.
    public void updateState() {
        if (active) {
            // ── State transition handling ─────────────────────────────────
            if (targetState != state) {
                // Transition sequences sit at entry 2 + state: leaving state 0 plays entry 2, and
                // leaving state 1 plays entry 3. Without such an entry, the target is taken at
                // once.
                if (LayoutTables.actionData[kind][typeId][0].length > 2
                        && 2 + state < LayoutTables.actionData[kind][typeId][0].length) {
                    // The timer restarts only on entering the sequence, so each of its frames
                    // lasts its duration. stepIndex is not reset. It wraps to 0 below only if it
                    // is past the end of the new sequence.
                    if (currentCell != LayoutTables.actionData[kind][typeId][0][2 + state])
                        cellTimer = 0;
                    currentCell = LayoutTables.actionData[kind][typeId][0][2 + state];
                } else {
                    state = targetState;
                }
            } else {
                currentCell = LayoutTables.actionData[kind][typeId][0][state];
                // cycleReady latches once state 1 is settled; nothing here clears it.
                if (targetState == 1 && hasCycle)
                    cycleReady = true;
            }

            if (isFlying && state == 1)
                isFlying = false;
            // ── Primary sprite: advance frame ─────────────────────────────

            if (cellTimer == 0) {
                // Zeroed before the primary load, so onFrame leaves primary rows alone. It keeps
                // the primary row count on ticks with no frame load.
                primaryRows = 0;
                // Index past the end — loop back to frame 0.
                if (stepIndex >= LayoutTables.animFrames[sheet][currentCell].length) {
                    stepIndex = 0;
                }
                // Load this frame's blocks into frameRows rows 0..N-1.
                cellDuration = LayoutTables.animFrames[sheet][currentCell][stepIndex][1];
                cell = LayoutTables.animFrames[sheet][currentCell][stepIndex][0];
                primaryRows = loadFrames(0, sheet, currentCell, cell, facing);

                stepIndex++;
                // End of sequence — loop back to frame 0.
                if (stepIndex >= LayoutTables.animFrames[sheet][currentCell].length) {
                    stepIndex = 0;

                    // The target state is adopted only after the transition sequence has played to
                    // its end.
                    if (targetState != state) {
                        state = targetState;
                    }
                }
            }
            cellTimer++;
            if (cellTimer >= cellDuration) {
                cellTimer = 0;
            }

            // ── Update horizontal sprite box for this sprite ─────────────────────────────
            if (facing == SIDE_RIGHT) {
                spriteLeft = posX + LayoutTables.spriteBoxes[sheet][cell][0];
                spriteRight = posX + LayoutTables.spriteBoxes[sheet][cell][2];
                // Without marker 2, hitLeft and hitRight keep their previous values.
                if (LayoutTables.actionData[kind][typeId][1][0] == 2) {
                    hitLeft = posX + LayoutTables.hitboxes[sheet][cell][0];
                    hitRight = posX + LayoutTables.hitboxes[sheet][cell][2];
                }
            } else if (facing == SIDE_LEFT) {
                spriteLeft = posX - LayoutTables.spriteBoxes[sheet][cell][2];
                spriteRight = posX - LayoutTables.spriteBoxes[sheet][cell][0];
                if (LayoutTables.actionData[kind][typeId][1][0] == 2) {
                    hitLeft = posX - LayoutTables.hitboxes[sheet][cell][2];
                    hitRight = posX - LayoutTables.hitboxes[sheet][cell][0];
                }
            }
            // ── Update vertical sprite box for this sprite ─────────────────────────────
            spriteBottom = posZ + LayoutTables.spriteBoxes[sheet][cell][3];
            spriteTop = posZ + LayoutTables.spriteBoxes[sheet][cell][1];

            hitTop = posZ + LayoutTables.hitboxes[sheet][cell][1];
            hitBottom = posZ + LayoutTables.hitboxes[sheet][cell][3];
            // Zero depth marks no hit region on that axis. The horizontal bounds are left as they
            // are.
            if (hitTop == hitBottom) {
                hitTop = -1000;
                hitBottom = -1000;
            }

            // ── Secondary cycle, appended after the primary rows ─────────────
            if (hasCycle && cycleReady) {
                cycleDuration = LayoutTables.animFrames[sheet][cycleSheet][cycleIndex][1];
                cycleCell = LayoutTables.animFrames[sheet][cycleSheet][cycleIndex][0];
                // Unlike the primary track, these rows are reloaded every tick. They start after
                // the primary rows.
                loadFrames(primaryRows, sheet, sheet, cycleCell, facing);
                if (cycleTimer == 0) {
                    cycleIndex++;
                    if (cycleIndex >= LayoutTables.animFrames[sheet][cycleSheet].length) {
                        cycleIndex = 0;
                    }
                }
                cycleTimer++;
                if (cycleTimer >= cycleDuration) {
                    cycleTimer = 0;
                }
            }
        }
    }

    /// Overrides the base no-op of {@link SpriteBase#onFrame(int)}: while the
    /// secondary cycle is active and appended after the primary rows,
    /// each written row is placed at {@code minBound + cycleDx} and
    /// {@code -cycleDy}.
    ///
    /// @param ix matrix row index just populated
    @Override
    public void onFrame(int ix) {
        if (hasCycle && cycleReady && primaryRows > 0) {
            // Example: a minBound of -12 and a cycleDx of 5 put the row at x -7. The y offset
            // replaces the value derived from the size table and posY.
            frameRows[ix][2] = minBound + cycleDx;
            frameRows[ix][3] = -cycleDy;
        }
    }
}
