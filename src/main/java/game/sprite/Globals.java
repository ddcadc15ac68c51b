package game.sprite;

/**
 * Shared constants of the sprite tables.
 */
public class Globals {

    /// First index of the character sheets in the layout tables.
    public static int firstLayer = 3;
}
