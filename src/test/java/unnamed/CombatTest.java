/*
 * Plays fights through GameDriver on a fresh game that PlayTest opens in the first room and stops
 * after each test. The helpers reach the room behind exit 1 of the outskirts, step away from its
 * exit, then approach one enemy, turn toward it and press FIRE until its actorHealth entry
 * changes. Each assertion on engine fields or state() follows a waitFor or a sleep, because the
 * game loop changes them on its own thread between frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import game.sprite.Fighter2;

import org.junit.Test;

public class CombatTest extends PlayTest {

	Fighter2 enemy(int i) {
		return game.engine.actors[i];
	}

	/** Into zone 15 (two enemies), its timer put off. */
	void toZone15() throws Exception {
		game.toOutskirts();
		game.go(1);
		// A large count here keeps the room timer from running out during the test; ItemsTest sets
		// 3 in the same slot and waits for gameState 16.
		state()[35] = 100000;
		stepIn();
	}

	/** Away from the exit, so that 5 attacks. */
	void stepIn() throws Exception {
		// Only x is set to 60; the current state()[24] is passed back as z, and walkTo clamps 60
		// into the room's width.
		game.walkTo(60, state()[24]);
	}

	int dx(int i) {
		return enemy(i).posX - game.engine.hero.posX;
	}

	/** Waits for enemy i to come within reach, turns to it and attacks. */
	void faceAndAttack(int i) throws Exception {
		int health = game.engine.actorHealth[i];
		// At most five rounds, and it stops as soon as the health differs from the value read
		// before, so one landed hit is enough; callers still wait for the hit themselves.
		for (int tries = 0; tries < 5 && game.engine.actorHealth[i] == health; tries++) {
			// dx is the enemy's x minus the hero's, so a positive value means the enemy is to the
			// right; the wait needs 32 in x and 4 in z, then the hold below closes to 16.
			game.waitFor("enemy close", () -> Math.abs(dx(i)) <= 32 && Math.abs(enemy(i).posZ - game.engine.hero.posZ) <= 4);
			turn(dx(i) > 0 ? RIGHT : LEFT);
			game.hold(dx(i) > 0 ? RIGHT : LEFT, () -> Math.abs(dx(i)) <= 16);
			game.press(FIRE);
			Thread.sleep(200);
		}
	}

	void turn(int key) throws Exception {
		// A 60 ms tap, shorter than press's 150 ms hold, so the arrow changes facing with less
		// walking.
		game.screen.keyPressed(key);
		Thread.sleep(60);
		game.screen.keyReleased(key);
		Thread.sleep(60);
	}

	@Test
	public void enemiesComeAndHurtTheHeroWhoBlinksAndIsSpared() throws Exception {
		toZone15();
		assertEquals(200, game.engine.actorHealth[0]);
		game.waitFor("hero hurt", () -> state()[26] < 1500);
		int health = state()[26];
		assertTrue(game.engine.alertTicks > 0);
		assertTrue(state()[29] > 600);
		// After the first drop, state()[29] is above 600 and state()[26] must not move for 300 ms.
		Thread.sleep(300);
		assertEquals(health, state()[26]);
	}

	@Test
	public void meleeHitsOnlyWhatIsInFront() throws Exception {
		toZone15();
		game.waitFor("enemy beside the hero", () -> Math.abs(dx(0)) <= 18 && Math.abs(enemy(0).posZ - game.engine.hero.posZ) <= 4);
		// Facing away from enemy 0: LEFT when it is on the right, RIGHT otherwise.
		turn(dx(0) > 0 ? LEFT : RIGHT);
		int before = game.engine.actorHealth[0] + game.engine.actorHealth[1];
		game.press(FIRE);
		Thread.sleep(200);
		// Enemy 1 is only checked when it is more than 40 px away; a closer one could be hit
		// legitimately.
		if (Math.abs(dx(1)) > 40) assertEquals(before, game.engine.actorHealth[0] + game.engine.actorHealth[1]);
		faceAndAttack(0);
		game.waitFor("enemy hit", () -> game.engine.actorHealth[0] < 200);
	}

	@Test
	public void gunSpendsRoundsReloadsAndShoots() throws Exception {
		game.toOutskirts();
		game.use(1);
		game.use(2);
		// use(1) and use(2) leave 12 in itemCounts[14]; after the reload below those 12 are in
		// ammo and the count is 0.
		assertEquals(12, game.engine.itemCounts[14]);
		game.press(SOFT_RIGHT);
		game.press(FIRE);
		game.press(SOFT_RIGHT);
		// Menu open, FIRE on the first entry, menu closed equips weapon 1.
		assertEquals(1, game.engine.weaponIndex);
		game.press(FIRE);
		assertTrue(game.engine.reloadTicks > 0);
		game.waitFor("reloaded", () -> game.engine.ammo == 12);
		assertEquals(0, game.engine.itemCounts[14]);
		game.go(1);
		state()[35] = 100000;
		game.waitFor("enemy in range", () -> dx(0) > 0 && dx(0) < 60 && Math.abs(enemy(0).posZ - game.engine.hero.posZ) <= 4);
		turn(RIGHT);
		game.press(FIRE);
		// One shot: ammo goes from 12 to 11.
		assertEquals(11, game.engine.ammo);
		game.waitFor("bullet hit", () -> game.engine.actorHealth[0] < 200);
		assertTrue(game.engine.itemCounts[111] > 0);
	}

	@Test
	public void thrownMolotovLandsAndItsFireBurns() throws Exception {
		game.toOutskirts();
		game.route(1, 1);
		state()[35] = 100000;
		game.use(0);
		game.press(SOFT_RIGHT);
		game.press(FIRE);
		game.press(SOFT_RIGHT);
		assertEquals(4, game.engine.weaponIndex);
		game.waitFor("enemy ahead", () -> dx(0) <= 60 && Math.abs(enemy(0).posZ - game.engine.hero.posZ) <= 4);
		game.press(FIRE);
		assertEquals(0, game.engine.itemCounts[4]);
		// Throwing the only item 4 leaves its count at 0 and weaponIndex at -1.
		assertEquals(-1, game.engine.weaponIndex);
		game.waitFor("burnt", () -> game.engine.actorHealth[0] < 250);
	}

	@Test
	public void poisonDrainsHealthUntilTheAntidote() throws Exception {
		game.toOutskirts();
		game.route(1, 1);
		stepIn();
		game.waitFor("poisoned", () -> state()[37] > 0);
		int health = state()[26];
		game.waitFor("poison drains", () -> state()[26] < health);
		// One of item 19 is given so that the menu's second tab has it; RIGHT, DOWN and FIRE below
		// reach and use it.
		game.engine.itemCounts[19] = 1;
		game.use(1);
		game.press(SOFT_RIGHT);
		game.press(RIGHT);
		game.press(DOWN);
		game.press(FIRE);
		assertEquals(0, state()[37]);
	}

	@Test
	public void bossBarFollowsTheDevilsHealth() throws Exception {
		game.toOutskirts();
		game.route(1, 1, 1);
		stepIn();
		// Both slots start at 1200; after a hit state()[31] equals actor 0's health, while
		// state()[33] keeps the starting value.
		assertEquals(1200, state()[33]);
		assertEquals(1200, state()[31]);
		faceAndAttack(0);
		game.waitFor("devil hit", () -> state()[31] < 1200);
		assertEquals(game.engine.actorHealth[0], state()[31]);
	}

	@Test
	public void heroDiesWhenHealthRunsOut() throws Exception {
		toZone15();
		// With 1 left, the next hit or tick of damage ends play in gameState 16.
		state()[26] = 1;
		game.waitFor("game over", () -> game.engine.gameState == 16);
	}
}
