package unnamed;

import game.sprite.GameEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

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
		// Frames run faster than on a phone, so the tests take less time.
		d.screen.frameDelay = 20;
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

	/** From the start into play in the first room, the intro skipped. */
	public GameDriver toPlay() throws InterruptedException {
		toMenu();
		choose(0);
		waitFor("intro", () -> engine.gameState == 4);
		press(SOFT_RIGHT);
		return inPlay();
	}

	public GameDriver inPlay() throws InterruptedException {
		waitFor("play", () -> engine.gameState == 7 && screen.state[0] > 8);
		return this;
	}

	/** Holds the arrows until the hero stands at x and z (floor-relative, state[23]/[24]). */
	public void walkTo(int toX, int toZ) throws InterruptedException {
		byte[] room = engine.rooms[screen.state[4]];
		int x = Math.max(8, Math.min(room[1] * 8 - 8, toX));
		int z = Math.max(0, Math.min((room[2] - room[3]) * 8, toZ));
		hold(x < screen.state[23] ? LEFT : RIGHT, () -> Math.abs(screen.state[23] - x) <= 2);
		hold(z < screen.state[24] ? UP : DOWN, () -> Math.abs(screen.state[24] - z) <= 1);
	}

	public void hold(int keyCode, Condition until) throws InterruptedException {
		screen.keyPressed(keyCode);
		long end = System.currentTimeMillis() + 3000;
		while (!until.holds() && System.currentTimeMillis() < end) Thread.sleep(5);
		screen.keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Walks to exit i of the current room and takes it. */
	public void go(int i) throws InterruptedException {
		int room = screen.state[4];
		byte[] exit = engine.exits[room][i];
		walkTo(exit[0] * 8, exit[1] * 8 - engine.rooms[room][3] * 8);
		boolean open = exit[2] == 0;
		press(FIRE);
		if (open) {
			waitFor("room " + exit[4], () -> screen.state[4] == exit[4]);
			inPlay();
		}
	}

	/** Takes exits by their indices, one room after another. */
	public void route(int... exits) throws InterruptedException {
		for (int i = 0; i < exits.length; i++) go(exits[i]);
	}

	/** Walks to object i of the current room and presses 5, closing the message it shows. */
	public void use(int i) throws InterruptedException {
		int[] row = engine.roomObjects[screen.state[4]][i];
		walkTo(row[0], row[1] * 8 - engine.rooms[screen.state[4]][3] * 8);
		press(FIRE);
		if (engine.showMessage) press(FIRE);
	}

	/** Presses 5 when the chain puzzle's cursor has just come onto the link. */
	public void cutLink(int link) throws InterruptedException {
		waitFor("cursor on link " + link, () -> engine.puzzleData[0] == link * engine.puzzleData[9] + 2);
		press(FIRE);
	}

	/** From the bedroom to the hall, through the chain puzzle to the outskirts. */
	public void toOutskirts() throws InterruptedException {
		route(0, 1, 3, 3, 3);
		go(2);
		for (int j = 0; j < engine.puzzleData[5]; j++) cutLink(engine.puzzleData[10 + j * 3] / engine.puzzleData[9]);
		press(FIRE);
		go(2);
	}

	/** Paints the current screen into an image while the game loop sleeps. */
	public Image snapshot() throws InterruptedException {
		screen.frameDelay = 400;
		Thread.sleep(150);
		Image img = Image.createImage(176, 220);
		screen.paint(img.getGraphics());
		screen.frameDelay = 20;
		// The loop's last long sleep ends before the test goes on.
		Thread.sleep(450);
		return img;
	}

	public void stop() throws InterruptedException {
		engine.stopped = true;
		// The loop ends after its frame and quits this MIDlet before the next test starts another.
		waitFor("game loop ended", () -> !loopRunning());
	}

	static boolean loopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(GameScreen.class.getName()) && frame.getMethodName().equals("run")) return true;
			}
		}
		return false;
	}
}
