/*
 * Checks movement, rooms, map, notebook, menus, pause and saving by playing from the first room.
 * Tests move with GameDriver's holds and exits, then compare state() slots and engine fields, and
 * two of them read pixels from a snapshot. Holds whose condition cannot become true run for their
 * full 3 s, which is how staying put is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldTest extends PlayTest {

	@Test
	public void exitLeadsToTheTargetRoomBesideTheExitBack() throws Exception {
		assertEquals(0, state()[4]);
		assertEquals(0, game.engine.locationIndex);
		assertTrue("location title", game.engine.titleTicks > 0);
		game.go(0);
		assertEquals(1, state()[4]);
		// Entering room 1 sets rooms[1][11] to 1; the exit beside the hero there leads back to
		// room 0.
		assertEquals(1, game.engine.rooms[1][11]);
		assertEquals(0, game.engine.exits[1][game.engine.nearExit][4]);
		game.go(game.engine.nearExit);
		assertEquals(0, state()[4]);
	}

	@Test
	public void heroWalksAndStaysInsideTheRoom() throws Exception {
		int x = state()[23];
		game.hold(RIGHT, () -> state()[23] > x + 20);
		// frameRows[0][4] is 2 after walking right and -2 after walking left.
		assertEquals(2, game.engine.hero.frameRows[0][4]);
		game.hold(LEFT, () -> state()[23] <= 8);
		// The first hold stops at the wall; the second cannot be satisfied, so it runs its full
		// time and x must still be 8. The same pair checks z at 0 and at the floor's bottom,
		// (rooms[0][2] - rooms[0][3]) * 8.
		game.hold(LEFT, () -> state()[23] < 8);
		assertEquals(8, state()[23]);
		assertEquals(-2, game.engine.hero.frameRows[0][4]);
		game.hold(UP, () -> state()[24] <= 0);
		game.hold(UP, () -> state()[24] < 0);
		assertEquals(0, state()[24]);
		int bottom = (game.engine.rooms[0][2] - game.engine.rooms[0][3]) * 8;
		game.hold(DOWN, () -> state()[24] >= bottom);
		game.hold(DOWN, () -> state()[24] > bottom);
		assertEquals(bottom, state()[24]);
	}

	@Test
	public void examineShowsThePhraseAndFreezesPlayUntilClosed() throws Exception {
		game.press(Canvas.KEY_NUM3);
		assertTrue(game.engine.showMessage);
		// Key 3 with nothing near shows the room's phrase, rooms[0][10].
		assertEquals(game.engine.rooms[0][10], game.engine.messageIndex);
		int x = state()[23];
		// While the message is shown the hero must not move, so this hold runs its full time.
		game.hold(RIGHT, () -> state()[23] != x);
		assertEquals(x, state()[23]);
		game.press(FIRE);
		assertFalse(game.engine.showMessage);

		int[] bed = game.engine.roomObjects[0][0];
		game.walkTo(bed[0], bed[1] * 8 - 8);
		assertEquals(0, game.engine.nearObject);
		game.press(Canvas.KEY_NUM3);
		// Next to the bed, key 3 shows the bed's own message, bed[5].
		assertEquals(bed[5], game.engine.messageIndex);
	}

	@Test
	public void roomObjectsAreDrawnAtTheirPlace() throws Exception {
		Image img = game.snapshot();
		int[] column = new int[220];
		// The hero starts by the left wall, so the room is not scrolled: the bed's column on screen is its x.
		img.getRGB(column, 0, 1, game.engine.roomObjects[0][0][0], 0, 1, 220);
		boolean bed = false;
		for (int px : column) bed |= (px & 0xffffff) == 0x8C6E3C;
		assertTrue("bed in the colour of image set 5", bed);
	}

	@Test
	public void mapShowsVisitedRoomsScrollsAndClosed() throws Exception {
		game.press(Canvas.KEY_NUM1);
		assertEquals(11, game.engine.gameState);
		assertTrue(game.engine.canScrollDown);
		assertFalse(game.engine.canScrollUp);
		Image img = game.snapshot();
		int[] px = new int[1];
		// Room 0 (visited) at its map position, in the visited fill colour.
		img.getRGB(px, 0, 1, game.engine.mapOriginX + 40, game.engine.mapOriginY + 80 + 6, 1, 1);
		assertEquals(0x887C53, px[0] & 0xffffff);
		// Room 1 (not visited yet) in the other one.
		img.getRGB(px, 0, 1, game.engine.mapOriginX + 52 + 40, game.engine.mapOriginY + 80 + 6, 1, 1);
		assertEquals(0x332920, px[0] & 0xffffff);

		int y = game.engine.mapOriginY;
		game.press(DOWN);
		// DOWN scrolls the map 8 up and allows scrolling back up.
		assertEquals(y - 8, game.engine.mapOriginY);
		assertTrue(game.engine.canScrollUp);
		game.press(FIRE);
		assertTrue(game.engine.showMapMessage);
		game.press(SOFT_RIGHT);
		assertEquals(7, game.engine.gameState);
	}

	@Test
	public void notebookHoldsTheFirstStepAndTheStepsRowsAdd() throws Exception {
		game.press(Canvas.KEY_NUM7);
		assertEquals(12, game.engine.gameState);
		assertEquals(1, game.engine.notes.size());
		game.press(SOFT_RIGHT);
		// Bedroom → corridor → dining room → corridor → corridor → hall, whose chain adds step 2.
		game.go(0);
		game.go(1);
		game.go(3);
		game.go(3);
		game.go(3);
		assertEquals(8, state()[4]);
		int[] chain = game.engine.roomObjects[8][0];
		game.walkTo(chain[0], chain[1] * 8 - 8);
		// Key 3 examines the chain, FIRE closes the message, and key 3 again opens the notebook,
		// now holding step 2 second.
		game.press(Canvas.KEY_NUM3);
		game.press(FIRE);
		game.press(Canvas.KEY_NUM3);
		assertEquals(2, game.engine.notes.size());
		assertEquals(new Integer(2), game.engine.notes.elementAt(1));
	}

	@Test
	public void lockedExitSaysSoAndStaysShut() throws Exception {
		game.go(0);
		game.go(1);
		game.go(3);
		assertEquals(4, state()[4]);
		game.go(1);
		// The locked exit keeps the hero in room 4 and shows message 1.
		assertEquals(4, state()[4]);
		assertTrue(game.engine.showMessage);
		assertEquals(1, game.engine.messageIndex);
	}

	@Test
	public void systemMenuResumesOpensVolumeAndLeaves() throws Exception {
		game.press(SOFT_LEFT);
		assertEquals(6, game.engine.gameState);
		game.press(SOFT_RIGHT);
		assertEquals(7, game.engine.gameState);
		game.press(SOFT_LEFT);
		game.press(DOWN);
		// In the system menu the second entry opens the volume screen (menuScreen 1); the third
		// leaves to menu screen 0.
		game.press(SOFT_LEFT);
		assertEquals(3, game.engine.gameState);
		assertEquals(1, game.engine.menuScreen);
		game.press(SOFT_LEFT);
		assertEquals(6, game.engine.gameState);
		game.press(DOWN, 2);
		game.press(SOFT_LEFT);
		assertEquals(3, game.engine.gameState);
		assertEquals(0, game.engine.menuScreen);
	}

	@Test
	public void pauseWhenHiddenAndResumeWithRightSoft() throws Exception {
		game.screen.hideNotify();
		// Hiding the screen pauses the game in gameState 9.
		assertEquals(9, game.engine.gameState);
		game.press(SOFT_RIGHT);
		assertEquals(7, game.engine.gameState);
	}

	@Test
	public void saveAtTheSavePointAndContinueFromTheMenu() throws Exception {
		game.go(0);
		game.go(game.engine.nearExit);
		int[] point = game.engine.roomObjects[0][1];
		game.walkTo(point[0], point[1] * 8 - 8);
		game.press(FIRE);
		// FIRE at the save point opens gameState 14; left soft writes and saveState reaches 3.
		assertEquals(14, game.engine.gameState);
		assertEquals(0, game.engine.saveState);
		game.press(SOFT_LEFT);
		game.waitFor("written", () -> game.engine.saveState == 3);
		game.press(SOFT_RIGHT);
		int x = state()[23];
		// Leave to the main menu and continue.
		game.press(SOFT_LEFT);
		game.press(UP);
		game.press(SOFT_LEFT);
		assertEquals(3, game.engine.gameState);
		game.choose(1);
		game.inPlay();
		assertEquals(0, state()[4]);
		// Continue restores room 0, the hero's x and the visited flag of room 1.
		assertEquals(x, state()[23]);
		assertEquals(1, game.engine.rooms[1][11]);

		// A new game asks first; "no" keeps the save, "yes" deletes it.
		game.press(SOFT_LEFT);
		game.press(UP);
		game.press(SOFT_LEFT);
		game.choose(0);
		// With a save present, new game asks first in menuScreen 4; right soft answers no, left
		// soft yes, which starts the intro with room 1 no longer visited.
		assertEquals(4, game.engine.menuScreen);
		game.press(SOFT_RIGHT);
		assertEquals(0, game.engine.menuScreen);
		game.choose(0);
		game.press(SOFT_LEFT);
		game.waitFor("intro", () -> game.engine.gameState == 4);
		assertEquals(0, game.engine.rooms[1][11]);
	}
}
