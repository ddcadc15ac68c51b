/*
 * Starts the game without entering play and checks the opening screens and the main menu.
 * GameDriver.start runs the real MIDlet in the headless emulator before each test and stop ends
 * its loop after it. The tests move through the menu with arrows and soft keys, read gameState,
 * menuItem, menuScreen and volume, and read pixels from a snapshot of the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.data.Palette;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static unnamed.GameDriver.*;

public class MenuTest {

	GameDriver game;

	@Before
	public void start() throws Exception {
		game = GameDriver.start();
	}

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void startShowsSplashLoadingTitleSoundQuestionAndMenu() throws Exception {
		game.waitFor("splash stage 1", () -> game.screen.state[1] == 1);
		game.waitFor("loading", () -> game.engine.gameState == 1);
		game.waitFor("title", () -> game.engine.gameState == 0 && game.screen.state[1] == 2);
		// The title screen follows splash stage 1 and loading, in that order, and comes with
		// loadProgress at 20.
		assertEquals(20, game.engine.loadProgress);
		game.press(FIRE);
		game.waitFor("sound question", () -> game.engine.gameState == 2);
		// Right soft answers the sound question: volume 0, where toMenu's left soft gives 3.
		game.press(SOFT_RIGHT);
		game.waitFor("menu", () -> game.engine.gameState == 3);
		assertEquals(0, game.engine.volume);

		// The menu label is drawn in the highlight colour on the 176x220 screen.
		Image img = game.snapshot();
		int[] row = new int[176 * 12];
		// A strip 176 wide and 12 high from y 180 is scanned for any pixel in Palette.highlight.
		img.getRGB(row, 0, 176, 0, 180, 176, 12);
		boolean label = false;
		for (int i = 0; i < row.length; i++) {
			label |= (row[i] & 0xffffff) == Palette.highlight;
		}
		assertTrue("menu label drawn", label);
	}

	@Test
	public void soundYesTurnsMusicOn() throws Exception {
		game.toMenu();
		assertEquals(3, game.engine.volume);
	}

	@Test
	public void menuWrapsAndEachItemOpensItsScreenAndComesBack() throws Exception {
		game.toMenu();
		// LEFT from item 0 wraps to the last item, 5, and RIGHT wraps back to 0.
		game.press(LEFT);
		assertEquals(5, game.engine.menuItem);
		game.press(RIGHT);
		assertEquals(0, game.engine.menuItem);

		// Each row holds the item, the menuScreen it opens and the key that returns to screen 0.
		int[][] screens = {{2, 1, SOFT_LEFT}, {3, 2, SOFT_RIGHT}, {4, 3, SOFT_RIGHT}};
		for (int i = 0; i < screens.length; i++) {
			game.choose(screens[i][0]);
			assertEquals(screens[i][1], game.engine.menuScreen);
			game.press(screens[i][2]);
			assertEquals(0, game.engine.menuScreen);
		}
		// Without a save, "continue" stays in the menu.
		game.choose(1);
		assertEquals(3, game.engine.gameState);
	}

	@Test
	public void volumeChangesWithinZeroToFive() throws Exception {
		game.toMenu();
		game.choose(2);
		game.press(RIGHT, 4);
		// From 3, four RIGHTs stop at the top, 5; seven LEFTs stop at 0, and one RIGHT gives 1.
		assertEquals(5, game.engine.volume);
		game.press(LEFT, 7);
		assertEquals(0, game.engine.volume);
		game.press(RIGHT);
		assertEquals(1, game.engine.volume);
	}

	@Test
	public void newGameRunsIntroIntoPlay() throws Exception {
		game.toMenu();
		game.choose(0);
		game.waitFor("intro", () -> game.engine.gameState == 4);
		// storyTick at 60 or more is taken as the second line; right soft then skips to the clock,
		// gameState 5, and play, 7.
		game.waitFor("second intro line", () -> game.engine.storyTick >= 60);
		game.press(SOFT_RIGHT);
		game.waitFor("clock", () -> game.engine.gameState == 5);
		game.waitFor("play", () -> game.engine.gameState == 7);
	}

	@Test
	public void exitStopsTheGame() throws Exception {
		game.toMenu();
		game.choose(5);
		assertTrue(game.engine.stopped);
	}
}
