package unnamed;

import game.sprite.GameEngine;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in the headless emulator and presses its keys.
 */
public class GameDriver {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public GameScreen screen;
	public GameEngine engine;

	public static GameDriver start() throws Exception {
		GameMIDlet.instance = null;
		Headless.main(new String[]{"--appclassloader", "system", "unnamed.GameMIDlet"});
		GameDriver d = new GameDriver();
		long end = System.currentTimeMillis() + 10000;
		while (GameMIDlet.instance == null || GameMIDlet.instance.screen == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("MIDlet did not start");
			Thread.sleep(20);
		}
		d.screen = GameMIDlet.instance.screen;
		d.engine = d.screen.engine;
		return d;
	}

	public interface Condition {
		boolean holds();
	}

	public void waitFor(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Presses and releases a key, each held for a few frames. */
	public void press(int keyCode) throws InterruptedException {
		screen.keyPressed(keyCode);
		Thread.sleep(150);
		screen.keyReleased(keyCode);
		Thread.sleep(150);
	}

	public void press(int keyCode, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) press(keyCode);
	}

	/** From the start to the main menu, sound on. */
	public GameDriver toMenu() throws InterruptedException {
		waitFor("title picture", () -> engine.gameState == 0 && screen.state[1] == 2);
		press(Canvas.KEY_NUM5);
		waitFor("sound question", () -> engine.gameState == 2);
		press(SOFT_LEFT);
		waitFor("main menu", () -> engine.gameState == 3);
		return this;
	}

	/** Menu item by right presses from the first one, then left soft. */
	public void choose(int item) throws InterruptedException {
		while (engine.menuItem != item) press(RIGHT);
		press(SOFT_LEFT);
	}

	public void stop() throws InterruptedException {
		engine.stopped = true;
		// The loop ends after its frame and quits this MIDlet before the next test starts another.
		Thread.sleep(300);
	}
}
