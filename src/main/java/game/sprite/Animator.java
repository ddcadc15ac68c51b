package game.sprite;

import game.data.LayoutTables;
import java.util.Vector;

/// A looping sprite animator.
///
/// Animator maintains its own {@link #frameRows} matrix and animation state.
/// {@link #advance()} loops through the animation sequence selected by
/// {@link #setSheet(int, int)} from {@link LayoutTables#animFrames}.
///
/// @see PagedAnimator Animator with paged menu scrolling.
public class Animator extends SpriteBase {

    // ── Playback mode constants ──────────────────────────────────────────────

    public static final byte MODE_STOP = 0;

    public static final byte MODE_ONCE = 1;

    public static final byte MODE_LOOP = 2;

    public static final byte MODE_PING = 3;

    public static final byte MODE_REVERSE = 4;

    public static final byte MODE_HOLD = 5;

    int cacheX;

    /// Column value given to the constructor.
    int sheetColumn;

    int spare0;

    int frameCount;

    /// Sequence index within the current sheet.
    int sheetRow = 0;

    int spare;

    int spare2;

    /// Sheet index (first index into the animation and frame tables).
    int sheetIndex = 3;

    /// Index of the next step within the current sequence.
    public byte frameCursor;

    /// Current animation cell.
    public byte frameCell;

    /// Duration of the current animation frame in ticks.
    public byte frameDuration;

    /// Tick counter tracking progress through the current frame duration.
    public byte frameTimer;

    /// Vector stored by {@link #setFrames(Vector)}; not read by this class.
    public Vector frames;

    /// Playback flag: {@link #MODE_STOP} until {@link #advance()} runs, then
    /// {@link #MODE_ONCE}.
    public int playing = MODE_STOP;

    /// Creates a new animator with the specified type and column.
    /// Allocates a 10×5 frame matrix, sets the {@link #active} flag and faces
    /// right.
    ///
    /// @param type        the sprite type index
    /// @param sheetColumn the column value stored with the animator
    public Animator(int type, int sheetColumn) {
        this.typeId = type;
        this.sheetColumn = sheetColumn;
        // Ten rows until setSheet sizes the matrix to the selected sequence.
        frameRows = new int[10][5];
        // active is set so advance animates right away.
        active = true;
        facing = SIDE_RIGHT;
    }

    public void setFrames(Vector v) {
        frames = v;
    }

    /// Selects the animation sequence and allocates a frame matrix large enough
    /// for the frame with the most blocks in that sequence.
    ///
    /// @param ix     the sheet index into {@link LayoutTables#animFrames}
    /// @param fmt    the sequence index within the sheet
    public void setSheet(int ix, int fmt) {
        sheetIndex = ix;
        sheetRow = fmt;
        int cntmax = 0;
        // Sized to the largest frame, so loadFrames never drops a block of this sequence. An empty
        // sequence gives a zero-row matrix.
        for (int i = 0; i < LayoutTables.animFrames[ix][fmt].length; i++) {
            if (LayoutTables.frameData[ix][LayoutTables.animFrames[ix][fmt][i][0]].length > cntmax)
                cntmax = LayoutTables.frameData[ix][LayoutTables.animFrames[ix][fmt][i][0]].length;
        }
        frameRows = new int[cntmax][5];
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    /// Rewinds animation to the beginning without changing the sequence.
    public void rewind() {
        // frameTimer is left as is. A rewind in mid-frame therefore takes effect when the current
        // frame's time runs out.
        frameCursor = 0;
    }

    /// Advances the animation by one tick: on the first tick of a frame the
    /// frame's blocks are loaded and the cursor moves on, wrapping at the end
    /// of the sequence.
    public void advance() {
        // Set even when the animator is inactive.
        playing = MODE_ONCE;
        // Guards against a cursor left past the end after setSheet selects a shorter sequence.
        if (frameCursor >= LayoutTables.animFrames[sheetIndex][sheetRow].length) {
            frameCursor = 0;
        }
        if (active) {
            if (frameTimer == 0) {
                frameDuration = LayoutTables.animFrames[sheetIndex][sheetRow][frameCursor][1];
                frameCell = LayoutTables.animFrames[sheetIndex][sheetRow][frameCursor][0];
                // sheetRow is passed only as the ignored third argument. facing serves as the
                // orientation.
                loadFrames(0, sheetIndex, sheetRow, frameCell, facing);

                frameCursor++;
                if (frameCursor >= LayoutTables.animFrames[sheetIndex][sheetRow].length) {
                    frameCursor = 0;
                }
            }
            frameTimer++;
            // Durations of 0 or 1 show the cell for one tick.
            if (frameTimer >= frameDuration) {
                frameTimer = 0;
            }
        }
    }
}
