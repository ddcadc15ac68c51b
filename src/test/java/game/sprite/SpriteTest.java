package game.sprite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sprites on the game's own tables, without the emulator.
 */
public class SpriteTest {

    @Test
    public void secondaryCycleKeepsThePrimaryRowsOnTicksWithoutAFrameLoad() {
        Fighter object = new Fighter();
        // Room object kind 3 with the secondary cycle on, placed 5 right and 7 up.
        object.reset(0, 3, 50, 40, 1, 0, 0, 1, 1, 5, 7);
        object.updateState();
        object.updateState();
        assertEquals(3, object.frameRows[0][1]);
        assertEquals(0, object.frameRows[1][1]);
        assertEquals(object.minBound + 5, object.frameRows[1][2]);
        assertEquals(-7, object.frameRows[1][3]);
    }

    @Test
    public void hitEffectResetAgainPlaysTheSameFrames() {
        Projectile spark = new Projectile();
        spark.reset(1, 0, 40, 30, 1, 0, 8);
        spark.reset(1, 0, 40, 30, 1, 0, 8);
        spark.animate();
        // Effects sheet, cell 0: image 7 of image set 5.
        assertEquals(5, spark.frameRows[0][0]);
        assertEquals(7, spark.frameRows[0][1]);
    }
}
