package game.data;

/**
 * Layout tables. The static tables describe the images, sheets, animations and the world; the
 * instance tables (in {@link #instance}) describe the characters.
 *
 * Sheets (first index of frameData, animFrames, spriteBoxes and hitboxes): 0 room objects (room
 * type 0), 1 effects, 2 interface animators, from Globals.firstLayer the characters.
 */
public class LayoutTables {

    public static LayoutTables instance;

    /// Image sizes {w, h} per image set: 0 title and ending pictures, 1 menu pictures (the last
    /// one is the menu background), 2 characters, 3 interface icons, 4 scene pictures, 5 objects
    /// and effects, 6-10 backdrop sets.
    public static int[][][] sizes = {
            cells(2, 120, 100),
            {{12, 12}, {12, 12}, {176, 220}},
            cells(8, 24, 48),
            icons(),
            cells(3, 48, 64),
            cells(8, 20, 24),
            backdrop(65, 0x3e, 0x40),
            backdrop(37, 0x24, 0x23),
            backdrop(24, 0x17, 0x13),
            backdrop(28, 0x1b, 0x17),
            backdrop(84, 0x53, 0x52),
    };

    /// Blocks of each cell: {image, marker, x, y, image set}.
    public static int[][][][] frameData = {
            {},
            {},
            {
                    {{44, 0, -4, -4, 3}}, {{44, 0, -6, -4, 3}},
                    {{43, 0, -4, -4, 3}}, {{43, 0, -2, -4, 3}},
                    {{45, 0, 0, 0, 3}},
                    {{0, 0, 0, 0, 1}}, {{1, 0, 0, 0, 1}},
            },
    };

    /// Animation sequences: {cell, duration} steps.
    public static byte[][][][] animFrames = {
            {},
            {},
            {
                    {{0, 6}, {1, 6}},
                    {{2, 6}, {3, 6}},
                    {{4, 1}},
                    {{5, 5}, {6, 5}},
                    {{6, 5}, {5, 5}},
            },
    };

    /// Box of each cell {left, top, right, bottom}, relative to the sprite's position.
    public static int[][][] spriteBoxes = {{}, {}, {}};

    /// Hit box of each cell {left, top, right, bottom}.
    public static int[][][] hitboxes = {{}, {}, {}};

    /// Actions per sprite kind and sub-kind: [0] sequences per state, [1][0] marker (1 shop).
    public static byte[][][][] actionData = {{}};

    /// Effect sequence per effect kind and type.
    public static int[][] variantTable = {{}};

    /// Thrown and flying sprites: [0] sheet, [1] sequence, [2] width, [4]-[6] speeds, [7]/[8]
    /// hit box size, [12] successor type, [13] lifetime.
    public static int[][] entries = {{}};

    /// Origin of each floor on the map, in floor-map pixels.
    public static int[][] floorOrigins = {{0, 0}};

    // ── Character tables ────────────────────────────────────────────────────

    public int[] typeParams = {};
    public int[] layoutIds = {};
    public int[] charIds = {};
    public int[] spriteBases = {};
    public int[] animGroups = {};
    public byte[] palettes = {};
    public byte[][][][] hitboxTables = {};
    public int[] frameSets = {};
    public byte[] holdActions = {};
    public byte[][] transitionActions = {};
    public byte[][][] stageActionOffsets = {};
    public int[][][] poseInfo = {};
    public int[][][] hitRanges = {};
    public byte[][][][] frameSequences = {};
    public int[][][] poseSpeeds = {};
    public int[][][] spriteBounds = {};
    public int[][][] hitBounds = {};
    public int[] halfDepths = {};
    public int[][] projectileInfo = {};

    /// Positions of the main menu animators, 20 per animator.
    public static int[][][] menuPositions = new int[2][20][];

    static {
        for (int i = 0; i < 20; i++) {
            menuPositions[0][i] = new int[]{20 + i * 6, 60};
            menuPositions[1][i] = new int[]{150, 170 - i * 5};
        }
    }

    static int[][] cells(int count, int w, int h) {
        int[][] c = new int[count][];
        for (int i = 0; i < count; i++) {
            c[i] = new int[]{w, h};
        }
        return c;
    }

    // Interface icons: prompt, map marks, chain links, digits, arrows, soft keys, money.
    static int[][] icons() {
        int[][] c = cells(68, 8, 8);
        c[9] = c[10] = new int[]{10, 10};
        c[15] = c[16] = c[17] = new int[]{12, 12};
        c[19] = new int[]{14, 14};
        for (int i = 20; i < 30; i++) {
            c[i] = new int[]{5, 7};
            c[i + 10] = new int[]{7, 9};
        }
        c[41] = c[42] = c[43] = c[44] = new int[]{7, 7};
        c[45] = new int[]{24, 22};
        c[46] = c[48] = new int[]{24, 12};
        c[64] = new int[]{10, 10};
        return c;
    }

    // Backdrop set: upper wall strip, lower floor strip, exit images.
    static int[][] backdrop(int count, int top, int bottom) {
        int[][] c = cells(count, 24, 48);
        c[top] = new int[]{32, 80};
        c[bottom] = new int[]{32, 120};
        return c;
    }
}
