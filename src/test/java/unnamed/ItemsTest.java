/*
 * Checks items, puzzles, the shop and the room timer by playing from the first room through
 * GameDriver. Each test moves between rooms by exit index, uses objects by index in roomObjects,
 * and presses keys, then asserts engine fields and state() slots. Puzzles are driven by cutLink,
 * which waits for the cursor position stored in puzzleData before pressing FIRE, and by number
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemsTest extends PlayTest {

	@Test
	public void pickUpLeavesTheRoomForGood() throws Exception {
		game.use(2);
		// Object 2 gives one of item 25 and sets roomFlags[0] to 4.
		assertEquals(1, game.engine.itemCounts[25]);
		assertEquals(4, game.engine.roomFlags[0]);
		game.go(0);
		// nearExit is the exit the hero arrived beside, so this goes back to room 0.
		game.go(game.engine.nearExit);
		game.walkTo(game.engine.roomObjects[0][2][0], 40);
		// The used object no longer counts as near, so the FIRE below gives nothing and the count
		// stays 1.
		assertEquals(-1, game.engine.nearObject);
		game.press(FIRE);
		assertEquals(1, game.engine.itemCounts[25]);
	}

	@Test
	public void heroMenuEquipsWeaponsAndUsesMedicines() throws Exception {
		game.route(0, 1, 2);
		// The medicines whose effects are checked below, beside the glucose found here.
		game.engine.itemCounts[18] = 1;
		game.engine.itemCounts[19] = 1;
		game.use(0);
		game.use(1);
		game.press(SOFT_RIGHT);
		// Right soft opens the hero menu, gameState 8, whose first tab lists weapon 5 first.
		assertEquals(8, game.engine.gameState);
		assertEquals(new Integer(5), game.engine.inventoryItems[0].elementAt(0));
		game.press(FIRE);
		assertEquals(5, game.engine.weaponIndex);
		assertEquals(0, game.engine.selectedItems[0]);

		game.press(RIGHT);
		assertEquals(1, game.engine.inventoryTab);
		assertEquals(3, game.engine.inventoryItems[1].size());
		// Health 1000 goes to 1300 with the first medicine, then a FIRE closes its message and
		// removes it from the tab (3 to 2).
		state()[26] = 1000;
		game.press(FIRE);
		assertEquals(1300, state()[26]);
		assertTrue(game.engine.showItemMessage);
		game.press(FIRE);
		assertEquals(2, game.engine.inventoryItems[1].size());
		state()[29] = 1500;
		// Each medicine takes two FIREs, one to use it and one to close its message: 1500 becomes
		// 600 here.
		game.press(FIRE);
		game.press(FIRE);
		assertEquals(600, state()[29]);
		state()[37] = 5;
		game.press(FIRE);
		assertEquals(0, state()[37]);
		game.press(FIRE);
		assertEquals(0, game.engine.inventoryItems[1].size());
		// -1 is the cursor of a tab left empty.
		assertEquals(-1, game.engine.inventoryCursors[1]);
		game.press(SOFT_RIGHT);
		assertEquals(7, game.engine.gameState);
	}

	@Test
	public void documentOpensScrollsAndGoesBackToTheHeroMenu() throws Exception {
		game.use(2);
		game.press(SOFT_RIGHT);
		// Two RIGHTs reach the third tab, where FIRE opens the document in gameState 15.
		game.press(RIGHT, 2);
		game.press(FIRE);
		assertEquals(15, game.engine.gameState);
		assertEquals(0, state()[66]);
		game.waitFor("text fades in", () -> game.engine.textFrame > 3);
		// The condition is never true, so DOWN is held for hold's full 3 s.
		game.hold(DOWN, () -> false);
		assertTrue(game.engine.textFrame > 3);
		game.press(SOFT_RIGHT);
		assertEquals(8, game.engine.gameState);
	}

	@Test
	public void keyOpensTheStoreRoomForGood() throws Exception {
		game.route(0, 2);
		// Using the object while the room's scene still runs would not work, hence the wait for
		// state()[3] to drop to 0.
		game.waitFor("guest bedroom's scene over", () -> state()[3] == 0);
		game.use(0);
		assertEquals(1, game.engine.itemCounts[47]);
		game.route(0, 1, 3);
		// The exit is shut at first, so go returns after FIRE without waiting; the key sets exit
		// state 0 and shows message 4.
		game.go(1);
		assertEquals(4, game.engine.messageIndex);
		assertEquals(0, game.engine.exits[4][1][2]);
		game.press(FIRE);
		// Now open, the same exit leads into room 10.
		game.go(1);
		assertEquals(10, state()[4]);
		game.use(0);
		assertTrue(game.engine.notes.contains(new Integer(3)));
	}

	@Test
	public void chainPuzzleMissesOnASoundLinkAndOpensWhenAllWeakLinksAreCut() throws Exception {
		game.route(0, 1, 3, 3, 3);
		game.go(2);
		assertEquals(10, game.engine.gameState);
		assertEquals(0, game.engine.puzzleType);
		// A cut link is found at link times puzzleData[9] plus 2; link 2 sets puzzleData[12] to 1
		// and leaves the result 0, while link 5 gives result 2 and FIRE leaves with the exit still
		// -1.
		game.cutLink(2);
		assertEquals(1, game.engine.puzzleData[12]);
		assertEquals(0, game.engine.puzzleResult);
		game.cutLink(5);
		assertEquals(2, game.engine.puzzleResult);
		game.press(FIRE);
		assertEquals(7, game.engine.gameState);
		assertEquals(-1, game.engine.exits[8][2][2]);

		game.go(2);
		game.cutLink(2);
		// Links 2, 11 and 19 together give result 1, after which the hall's exit 2 state becomes
		// 0.
		game.cutLink(11);
		game.cutLink(19);
		assertEquals(1, game.engine.puzzleResult);
		game.press(FIRE);
		assertEquals(0, game.engine.exits[8][2][2]);
		game.go(2);
		assertEquals(14, state()[4]);
		assertEquals(1, game.engine.locationIndex);
	}

	@Test
	public void passwordWrongRetriesAndRightOpens() throws Exception {
		game.route(0, 1, 3);
		game.go(2);
		assertEquals(10, game.engine.gameState);
		assertEquals(2, game.engine.puzzleType);
		int[] wrong = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4};
		for (int i = 0; i < 4; i++) game.press(wrong[i]);
		// Four wrong digits give result 2; left soft resets it to 0 and puzzleData[1] to -1 for a
		// new try.
		assertEquals(2, game.engine.puzzleResult);
		game.press(SOFT_LEFT);
		assertEquals(0, game.engine.puzzleResult);
		assertEquals(-1, game.engine.puzzleData[1]);
		int[] right = {Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM8};
		for (int i = 0; i < 4; i++) game.press(right[i]);
		assertEquals(1, game.engine.puzzleResult);
		game.press(SOFT_LEFT);
		assertEquals(7, game.engine.gameState);
		game.go(2);
		assertEquals(6, state()[4]);
	}

	@Test
	public void shopSellsWhatFitsAndWarnsOtherwise() throws Exception {
		game.toOutskirts();
		game.use(0);
		assertEquals(13, game.engine.gameState);
		// -1 in slot 4 means nothing in the shop can be bought yet, so left soft only raises the
		// warning.
		assertEquals(-1, game.engine.shopItems[0][4]);
		game.press(SOFT_LEFT);
		assertTrue(game.engine.showShopWarning);
		game.press(SOFT_RIGHT);

		game.go(1);
		game.use(0);
		// The object here adds 50 money.
		assertEquals(50, game.engine.money);
		game.go(0);
		game.use(0);
		assertEquals(1, game.engine.shopItems[0][4]);
		game.press(SOFT_LEFT);
		// Buying costs 30 (50 to 20) and adds 12 to itemCounts[14].
		assertEquals(20, game.engine.money);
		assertEquals(12, game.engine.itemCounts[14]);
		assertFalse(game.engine.showShopWarning);

		game.engine.itemCounts[14] = 55;
		game.engine.money = 100;
		game.press(DOWN);
		game.press(UP);
		// With 55 already held, DOWN then UP makes slot 4 read 0 and buying is refused: the
		// warning shows and the count stays 55.
		assertEquals(0, game.engine.shopItems[0][4]);
		game.press(SOFT_LEFT);
		assertTrue(game.engine.showShopWarning);
		assertEquals(55, game.engine.itemCounts[14]);
	}

	@Test
	public void roomTimerRunningOutEndsTheGame() throws Exception {
		game.toOutskirts();
		game.go(1);
		assertTrue(state()[36] > 0);
		state()[35] = 3;
		// With 3 left in state()[35] the game soon reaches gameState 16, and left soft there
		// returns to the menu, gameState 3.
		game.waitFor("game over", () -> game.engine.gameState == 16);
		game.press(SOFT_LEFT);
		assertEquals(3, game.engine.gameState);
	}
}
