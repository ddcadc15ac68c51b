/*
 * Checks conversations, scripted scenes and the endings by playing from the first room. Tests go
 * through exits by index, use objects and press FIRE, then read state() slots and engine fields
 * such as endingIndex. toEnding takes the route to the ending trigger, after which the held items
 * set earlier decide endingIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class PeopleTest extends PlayTest {

	@Test
	public void annaTalksLineByLineAndTheBarsClose() throws Exception {
		// Bedroom → corridor → dining room → corridor → corridor → living room.
		game.route(0, 1, 3, 3, 2);
		assertEquals(11, state()[4]);
		// Standing 16 left of and 8 above actor 0 makes it the near actor for FIRE.
		game.walkTo(game.engine.actors[0].posX - 16, game.engine.actors[0].posZ - 8);
		assertEquals(0, game.engine.nearActor);
		game.press(FIRE);
		// The talk starts with state()[22] at 1 and continues once state()[13] has reached
		// state()[15].
		game.waitFor("first line", () -> state()[22] == 1 && state()[13] == state()[15]);
		assertEquals(0, state()[21]);
		game.press(FIRE);
		// One FIRE moves state()[21] from 0 to 11; the loop then presses until state()[22] is no
		// longer 1.
		assertEquals(11, state()[21]);
		while (state()[22] == 1) game.press(FIRE);
		game.waitFor("bars closed", () -> state()[13] == 0);
		game.inPlay();
		assertTrue(game.engine.notes.contains(new Integer(4)));
	}

	@Test
	public void guestBedroomPlaysItsSceneTheFirstTimeOnly() throws Exception {
		game.route(0, 2);
		assertEquals(1, state()[3]);
		assertEquals(4, state()[2]);
		// The second visit finds state()[3] already 0, so the scene does not run again.
		game.waitFor("scene over", () -> state()[3] == 0);
		game.route(0, 2);
		assertEquals(0, state()[3]);
	}

	/** To the ending trigger in zone 17 and use it: scene 0, then the ending screens. */
	void toEnding() throws Exception {
		game.toOutskirts();
		game.route(1, 1, 1);
		game.use(0);
		// Using the trigger sets state()[3] to 1, state()[2] to 0 and state()[65] to 1 before
		// gameState 17.
		assertEquals(1, state()[3]);
		assertEquals(0, state()[2]);
		assertEquals(1, state()[65]);
		game.waitFor("ending", () -> game.engine.gameState == 17);
	}

	@Test
	public void endingTriggerWithoutDocumentsGivesEndingThreeAndItsStages() throws Exception {
		toEnding();
		assertEquals(3, game.engine.endingIndex);
		for (int stage = 1; stage <= 2; stage++) {
			// Each right soft raises endingStage by one; the third returns to the menu, gameState
			// 3.
			game.press(SOFT_RIGHT);
			assertEquals(stage, game.engine.endingStage);
		}
		game.press(SOFT_RIGHT);
		assertEquals(3, game.engine.gameState);
	}

	@Test
	public void annasLetterGivesEndingTwo() throws Exception {
		game.engine.itemCounts[38] = 1;
		// Items 38 and 36 give ending 2, item 36 alone ending 1, neither ending 3.
		game.engine.itemCounts[36] = 1;
		toEnding();
		assertEquals(2, game.engine.endingIndex);
	}

	@Test
	public void herbertsDiaryGivesEndingOne() throws Exception {
		game.engine.itemCounts[36] = 1;
		toEnding();
		assertEquals(1, game.engine.endingIndex);
	}
}
