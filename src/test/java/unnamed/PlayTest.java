package unnamed;

import org.junit.After;
import org.junit.Before;

/**
 * Tests that start each case in the first room of a new game.
 */
public abstract class PlayTest {

	GameDriver game;

	@Before
	public void start() throws Exception {
		game = GameDriver.start().toPlay();
	}

	@After
	public void stop() throws Exception {
		game.stop();
	}

	int[] state() {
		return game.screen.state;
	}
}
