package game.sprite;

/**
 * Global game stage; added to the sheet index of fighters and effects.
 */
public class GameState {

    public static int stage = 0;
}
