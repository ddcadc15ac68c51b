package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows GameScreen, which runs the game.
 */
public class GameMIDlet extends MIDlet {

	static GameMIDlet instance;
	GameScreen screen;

	public GameMIDlet() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// Завершение MIDlet после окончания игрового цикла.
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
