package game.data;

/**
 * Layout tables. The static tables describe the images, sheets, animations and the world; the
 * instance tables (in {@link #instance}) describe the characters.
 *
 * Sheets (first index of frameData, animFrames, spriteBoxes and hitboxes): 0 room objects (room
 * type 0), 1 effects, 2 interface animators, from Globals.firstLayer the characters (0 hero, 1
 * enemy, 2 devil, 3 Anna).
 */
public class LayoutTables {

    public static LayoutTables instance;

    /// Image sizes {w, h} per image set: 0 title and ending pictures, 1 menu pictures (the last
    /// one is the menu background), 2 characters, 3 interface icons, 4 scene pictures, 5 objects
    /// and effects, 6-10 backdrop sets.
    public static int[][][] sizes = {
            cells(2, 120, 100),
            {{12, 12}, {12, 12}, {176, 220}},
            {{24, 48}, {28, 44}, {40, 60}, {20, 46}, {48, 16}, {44, 16}, {60, 20}, {46, 14}},
            icons(),
            cells(3, 48, 64),
            {{20, 24}, {14, 20}, {28, 24}, {10, 8}, {10, 6}, {8, 6}, {20, 20},
                    {10, 10}, {6, 3}, {6, 6}, {6, 8}, {30, 24}, {30, 16}},
            backdrop(65, 0x3e, 0x40),
            backdrop(37, 0x24, 0x23),
            backdrop(24, 0x17, 0x13),
            backdrop(28, 0x1b, 0x17),
            backdrop(84, 0x53, 0x52),
    };

    /// Blocks of each cell: {image, marker, x, y, image set}.
    public static int[][][][] frameData = {
            new int[14][][],
            {
                    {{7, 0, -5, -10, 5}}, {{7, 0, -4, -9, 5}}, {{8, 0, -3, -3, 5}},
                    {{9, 0, -3, -6, 5}}, {{10, 0, -3, -8, 5}}, {{11, 0, -15, -24, 5}}, {{12, 0, -15, -16, 5}},
            },
            {
                    {{44, 0, -4, -4, 3}}, {{44, 0, -6, -4, 3}},
                    {{43, 0, -4, -4, 3}}, {{43, 0, -2, -4, 3}},
                    {{45, 0, 0, 0, 3}},
                    {{0, 0, 0, 0, 1}}, {{1, 0, 0, 0, 1}},
            },
            new int[6][][], new int[6][][], new int[6][][], new int[6][][],
    };

    /// Animation sequences: {cell, duration} steps.
    public static byte[][][][] animFrames = {
            new byte[7][][],
            {{{0, 2}, {1, 2}}, {{3, 4}}, {{4, 4}}, {{5, 3}}, {{6, 3}}},
            {
                    {{0, 6}, {1, 6}},
                    {{2, 6}, {3, 6}},
                    {{4, 1}},
                    {{5, 5}, {6, 5}},
                    {{6, 5}, {5, 5}},
            },
    };

    /// Box of each cell {left, top, right, bottom}, relative to the sprite's position.
    public static int[][][] spriteBoxes = {new int[14][], new int[7][], {}};

    /// Hit box of each cell {left, top, right, bottom}.
    public static int[][][] hitboxes = {new int[14][], {
            new int[4], new int[4], new int[4], new int[4], new int[4], {-15, -10, 15, 10}, {-15, -8, 15, 8},
    }, {}};

    /// Actions per sprite kind and sub-kind: [0] sequences per state, [1][0] marker (1 shop).
    public static byte[][][][] actionData = {new byte[7][][]};

    /// Effect sequence per effect kind and type.
    public static int[][] variantTable = {{0}, {0}};

    /// Thrown and flying sprites: [0] sheet, [1] sequence, [2] width, [4]-[6] speeds, [7]/[8]
    /// hit box size, [12] successor type, [13] lifetime.
    public static int[][] entries = {
            {}, {}, {}, {}, {},
            {1, 1, 6, 0, 8, 0, 0, 8, 8, 0, 0, 0, 7, 40},
            {1, 2, 6, 0, 8, 0, 0, 8, 8, 0, 0, 0, 8, 40},
            {1, 3, 30, 0, 0, 0, 0, 30, 20, 0, 0, 0, -1, 12},
            {1, 4, 30, 0, 0, 0, 0, 30, 16, 0, 0, 0, -1, 30},
    };

    /// Speaker of each part of each dialogue: 0 the hero, otherwise the person's type.
    public static int[][] dialogueSpeakers = {{0, 11, 0, 11}};

    /// People and enemies: {type, x px, y units, health, money, dialogue (-1 none), quest step}.
    public static int[][][] roomActors = {
            {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
            {{11, 120, 3, 1, 0, 0, 4}},
            {}, {}, {},
            {{1, 150, 4, 200, 30, -1, 0}, {1, 230, 6, 200, 30, -1, 0}},
            {{2, 230, 5, 250, 40, -1, 0}},
            {{4, 140, 4, 1200, 0, -1, 0}},
    };

    // ── World: rooms 0-13 the house (location 0), 14-17 the outskirts (location 1) ──────────

    /// Rooms: [0] backdrop set, [1] width, [2] floor bottom, [3] floor top (8-px units), [8]
    /// room type, [9] location (floor of the map), [10] description phrase, [11] visited, [12]
    /// timer in seconds (0 none).
    public static byte[][] rooms = {
            {0, 24, 8, 1, 0, 0, 0, 0, 0, 0, 5, 0, 0},
            {1, 24, 8, 1, 0, 0, 0, 0, 0, 0, 6, 0, 0},
            {2, 24, 8, 1, 0, 0, 0, 0, 0, 0, 7, 0, 0},
            {2, 24, 8, 1, 0, 0, 0, 0, 0, 0, 8, 0, 0},
            {1, 24, 8, 1, 0, 0, 0, 0, 0, 0, 9, 0, 0},
            {3, 24, 8, 1, 0, 0, 0, 0, 0, 0, 10, 0, 0},
            {0, 24, 8, 1, 0, 0, 0, 0, 0, 0, 11, 0, 0},
            {3, 24, 8, 1, 0, 0, 0, 0, 0, 0, 12, 0, 0},
            {2, 28, 8, 1, 0, 0, 0, 0, 0, 0, 13, 0, 0},
            {1, 24, 8, 1, 0, 0, 0, 0, 0, 0, 14, 0, 0},
            {3, 24, 8, 1, 0, 0, 0, 0, 0, 0, 15, 0, 0},
            {0, 28, 8, 1, 0, 0, 0, 0, 0, 0, 16, 0, 0},
            {0, 24, 8, 1, 0, 0, 0, 0, 0, 0, 17, 0, 0},
            {2, 24, 8, 1, 0, 0, 0, 0, 0, 0, 18, 0, 0},
            {4, 32, 8, 1, 0, 0, 0, 0, 0, 1, 19, 0, 0},
            {4, 32, 8, 1, 0, 0, 0, 0, 0, 1, 20, 0, 60},
            {4, 32, 8, 1, 0, 0, 0, 0, 0, 1, 21, 0, 0},
            {4, 32, 8, 1, 0, 0, 0, 0, 0, 1, 22, 0, 0},
    };

    /// Position of each room on its floor's map, in floor-map pixels (map pixels x 4).
    public static int[][] roomPositions = {
            {0, 320}, {208, 320}, {208, 240}, {416, 240}, {208, 160}, {0, 240}, {416, 160},
            {0, 80}, {208, 0}, {208, 80}, {0, 160}, {416, 80}, {416, 320}, {0, 0},
            {0, 0}, {272, 0}, {544, 0}, {816, 0},
    };

    /// Origin of each floor on the map, in floor-map pixels.
    public static int[][] floorOrigins = {{0, 0}, {0, 0}};

    /// Exits: {x, y (units), lock, direction (0 back wall, 1 front, 2 left, 3 right), target
    /// room}. Lock 0 open, an item id for a key, -1 the chain puzzle, -2 the password puzzle
    /// (followed by the number of digits and the digits).
    public static byte[][][] exits = {
            {{24, 4, 0, 3, 1}},
            {{0, 4, 0, 2, 0}, {12, 0, 0, 0, 2}, {24, 4, 0, 3, 12}},
            {{12, 8, 0, 1, 1}, {0, 4, 0, 2, 5}, {24, 4, 0, 3, 3}, {12, 0, 0, 0, 4}},
            {{0, 4, 0, 2, 2}},
            {{12, 8, 0, 1, 2}, {0, 4, 47, 2, 10}, {24, 4, -2, 3, 6, 4, 1, 9, 9, 8}, {12, 0, 0, 0, 9}},
            {{24, 4, 0, 3, 2}},
            {{0, 4, 0, 2, 4}},
            {{24, 4, 0, 3, 9}},
            {{14, 8, 0, 1, 9}, {0, 4, 0, 2, 13}, {28, 4, -1, 3, 14}},
            {{12, 8, 0, 1, 4}, {0, 4, 0, 2, 7}, {24, 4, 0, 3, 11}, {12, 0, 0, 0, 8}},
            {{24, 4, 0, 3, 4}},
            {{0, 4, 0, 2, 9}},
            {{0, 4, 0, 2, 1}},
            {{24, 4, 0, 3, 8}},
            {{0, 4, 0, 2, 8}, {32, 4, 0, 3, 15}},
            {{0, 4, 0, 2, 14}, {32, 4, 0, 3, 16}},
            {{0, 4, 0, 2, 15}, {32, 4, 0, 3, 17}},
            {{0, 4, 0, 2, 16}},
    };

    /// Shop: {item, price, max, pack, available, 0, description}.
    public static int[][] shopRows = {
            {14, 30, 60, 12, 0, 0, 6},
            {13, 50, 35, 7, 0, 0, 5},
            {15, 20, 10, 1, 0, 0, 0},
            {16, 40, 5, 1, 0, 0, 1},
            {17, 60, 10, 1, 0, 0, 2},
            {18, 30, 5, 1, 0, 0, 3},
            {19, 30, 20, 1, 0, 0, 4},
            {3, 80, 5, 1, 0, 0, 7},
    };

    /// Room objects: {x px, y units, action, param, kind, phrase, quest step}. Actions: 0 phrase
    /// only, 1 pick up item param, 2 save point, 3 shop, 4 money param, 5 ending, 6 scene.
    public static int[][][] roomObjects = {
            {{80, 2, 0, 0, 0, 23, 0}, {120, 2, 2, 0, 1, 24, 0}, {150, 6, 1, 25, 4, 25, 0}},
            {},
            {{96, 2, 0, 0, 0, 26, 0}},
            {{60, 5, 1, 5, 3, 27, 0}, {140, 6, 1, 15, 3, 28, 0}, {180, 3, 1, 44, 3, 49, 0}},
            {},
            {{96, 1, 0, 0, 0, 45, 0}},
            {{60, 5, 1, 7, 3, 32, 0}, {100, 6, 1, 13, 3, 33, 0}, {150, 3, 1, 36, 4, 34, 0}},
            {},
            {{170, 3, 0, 0, 0, 36, 2}},
            {},
            {{60, 5, 1, 8, 3, 30, 3}, {140, 5, 1, 45, 3, 31, 0}},
            {{180, 6, 1, 38, 4, 35, 0}},
            {{120, 5, 1, 47, 3, 29, 0}, {60, 2, 6, 4, 0, 50, 0}},
            {{96, 1, 0, 0, 0, 37, 5}},
            {{100, 2, 3, 0, 2, 38, 0}, {180, 5, 1, 1, 3, 39, 0}, {220, 6, 1, 14, 3, 40, 0}},
            {{128, 6, 4, 50, 5, 41, 0}},
            {{40, 5, 1, 4, 3, 42, 0}, {200, 6, 1, 19, 3, 43, 0}},
            {{200, 2, 5, 0, 6, 44, 0}},
    };

    // ── Character tables, by type (0 hero, 1 enemy, 2 poisoner, 4 devil, 11 Anna) ─────────

    public int[] typeParams = new int[TYPES];
    public int[] layoutIds = new int[TYPES];
    public int[] charIds = new int[TYPES];
    public int[] spriteBases = new int[TYPES];
    public int[] animGroups = new int[TYPES];
    public byte[] palettes = new byte[TYPES];
    public byte[][][][] hitboxTables = new byte[TYPES][0][][];
    public int[] frameSets = new int[TYPES];
    /// Action while a state lasts: 0 idle, 1 walk, 2 attack, 3 hit, 4 dead.
    public byte[] holdActions = {0, 1, -1, -1, -1};
    /// Action on a change of state [from][to].
    public byte[][] transitionActions = new byte[5][];
    public byte[][][] stageActionOffsets = new byte[TYPES][0][];
    /// By type and stage: reach of the attack actions 2-5.
    public int[][][] hitRanges = new int[TYPES][][];
    public int[] halfDepths = new int[TYPES];
    /// Bullets: {character, pose, ticks to live, life frames}.
    public int[][] projectileInfo = {{1, 0, 20, 20}};

    // By character sheet: poses {length, velocity x/y/z on, acceleration x/y/z on}, their
    // {frame, duration} sequences and speed factors, and each frame's bounds.
    public int[][][] poseInfo = new int[SHEETS][][];
    public byte[][][][] frameSequences = new byte[SHEETS][][][];
    public int[][][] poseSpeeds = new int[SHEETS][][];
    public int[][][] spriteBounds = new int[SHEETS][][];
    public int[][][] hitBounds = new int[SHEETS][][];

    static final int TYPES = 12;
    static final int SHEETS = 7;

    public LayoutTables() {
        byte[] to = {0, 1, 2, 12, 17};
        for (int i = 0; i < 5; i++) {
            transitionActions[i] = to;
        }
        int[] reach = {20, 20, 20, 20, 34, 20, 20, 20, 20, 20, 20, 20};
        for (int t = 0; t < TYPES; t++) {
            charIds[t] = t == 0 ? 0 : t == 4 ? 2 : t == 11 ? 3 : 1;
            layoutIds[t] = charIds[t];
            halfDepths[t] = 4;
            hitRanges[t] = new int[][]{{reach[t], reach[t], reach[t] + 4, reach[t] + 8}};
        }
        frameSequences[1] = new byte[][][]{{{2, 1}}};
        byte[][] attack = {{3, 4}, {0, 4}};
        for (int c = 3; c < SHEETS; c++) {
            poseInfo[c] = new int[18][7];
            poseSpeeds[c] = new int[18][];
            frameSequences[c] = new byte[18][][];
            for (int p = 0; p < 18; p++) {
                poseSpeeds[c][p] = new int[]{0, 0, 0, 0, 2, 2, 2};
                frameSequences[c][p] = new byte[][]{{0, 8}};
            }
            pose(c, 0, 8, new byte[][]{{0, 8}});
            pose(c, 1, 6, new byte[][]{{1, 1}, {1, 1}, {1, 1}, {2, 1}, {2, 1}, {2, 1}});
            for (int p = 2; p <= 5; p++) {
                pose(c, p, 8, attack);
            }
            pose(c, 12, 8, new byte[][]{{4, 8}});
            pose(c, 17, 30, new byte[][]{{5, 30}});
            int w = sizes[2][c - 3][0] / 2;
            spriteBounds[c] = new int[][]{{-w, 0, w, 0}, {-w, 0, w, 0}, {-w, 0, w, 0}, {-w, 0, w, 0}, {-w, 0, w, 0}, {-w, 0, w, 0}};
            hitBounds[c] = new int[6][4];
            hitBounds[c][3] = new int[]{w, 0, w + 16, 0};
        }
    }

    // Pose p of sheet c moves along x and z at the set speed.
    void pose(int c, int p, int length, byte[][] sequence) {
        poseInfo[c][p] = new int[]{length, 1, 0, 1, 0, 0, 0};
        frameSequences[c][p] = sequence;
    }

    /// Positions of the main menu animators, 20 per animator.
    public static int[][][] menuPositions = new int[2][20][];

    static {
        // Room objects: kind k (set 5, image k) bobs between cells 2k and 2k+1; kind 2 is the shop.
        for (int k = 0; k < 7; k++) {
            int w = sizes[5][k][0];
            int h = sizes[5][k][1];
            frameData[0][2 * k] = new int[][]{{k, 0, -w / 2, -h, 5}};
            frameData[0][2 * k + 1] = new int[][]{{k, 0, -w / 2, -h - 1, 5}};
            spriteBoxes[0][2 * k] = spriteBoxes[0][2 * k + 1] = new int[]{-w / 2, -4, w / 2, 4};
            hitboxes[0][2 * k] = hitboxes[0][2 * k + 1] = new int[4];
            animFrames[0][k] = new byte[][]{{(byte) (2 * k), 12}, {(byte) (2 * k + 1), 12}};
            actionData[0][k] = new byte[][]{{(byte) k}, {(byte) (k == 2 ? 1 : 0)}};
        }
        for (int i = 0; i < 7; i++) {
            spriteBoxes[1][i] = new int[]{-5, -4, 5, 4};
        }
        // Characters: 0 stand, 1-2 walk, 3 attack, 4 hit, 5 down.
        for (int c = 0; c < 4; c++) {
            int w = sizes[2][c][0];
            int h = sizes[2][c][1];
            int[][][] f = frameData[3 + c];
            f[0] = new int[][]{{c, 0, -w / 2, -h, 2}};
            f[1] = new int[][]{{c, 0, -w / 2, -h - 1, 2}};
            f[2] = new int[][]{{c, 0, -w / 2 + 1, -h, 2}};
            f[3] = new int[][]{{c, 0, -w / 2 + 4, -h, 2}};
            f[4] = new int[][]{{c, 0, -w / 2 - 3, -h, 2}};
            f[5] = new int[][]{{4 + c, 0, -sizes[2][4 + c][0] / 2, -sizes[2][4 + c][1], 2}};
        }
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
        // Chain links: cut, weak and sound ones differ in height; the cursor sticks out of a row.
        c[15] = new int[]{12, 4};
        c[16] = new int[]{12, 18};
        c[17] = new int[]{12, 10};
        c[67] = new int[]{3, 26};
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
