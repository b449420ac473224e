/*
 * Drives real matches tick by tick through the emulator, with the game thread stopped, setting the
 * puck's position and velocity directly to force each case. The canvas and its static state carry
 * over between tests, so each test starts its own match through Emulator.match. The power-up tests
 * run their helpers in order: appear makes the striker show a chosen slot, strike hits it with the
 * puck, and runOut lets the effect expire.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class MatchTest {

	/**
	 * The same value as the rink's LENGTH.
	 */
	static final int TOP = 1392640;
	static final int MIDLINE = 696320;

	HockeyGameCanvas canvas;
	Entity puck;

	@Before
	public void start() throws Exception {
		canvas = Emulator.start();
		puck = HockeyGameCanvas.entities[0];
	}

	void putPuck(int x, int y, int velX, int velY) {
		puck.curX = x;
		puck.curY = y;
		puck.velX = velX;
		puck.velY = velY;
	}

	@Test
	public void heldFireLungesTheBottomMalletAtThePuckUntilReleased() {
		Emulator.match(HockeyGameCanvas.ONE_PLAYER);
		Entity mallet = HockeyGameCanvas.entities[2];
		// The puck is placed at rest in the bottom half, below MIDLINE.
		putPuck(100000, 560000, 0, 0);
		canvas.tick();
		assertEquals("no lunge without the key", 0, mallet.state);

		canvas.keyPressed(Emulator.fire());
		canvas.tick();
		assertTrue(mallet.state != 0);
		// A positive dot product of the gap to the puck and the mallet's velocity means the mallet
		// moves toward it.
		long towardPuck = (long)(puck.curX - mallet.curX) * mallet.velX + (long)(puck.curY - mallet.curY) * mallet.velY;
		assertTrue(towardPuck > 0);
		canvas.tick();
		assertTrue("still lunging while held", mallet.state != 0);

		canvas.keyReleased(Emulator.fire());
		canvas.tick();
		assertEquals(0, mallet.state);
		assertEquals("the CPU plays the top mallet", 1, HockeyGameCanvas.entities[1].controlMode);
	}

	@Test
	public void aDemoMatchPlaysItselfToAGoal() {
		Emulator.match(HockeyGameCanvas.DEMO);
		assertEquals(1, HockeyGameCanvas.getCurrentLevel());
		// Ticks until the first goal, capped at 5000.
		for (int i = 0; i < 5000 && HockeyGameCanvas.score[0] + HockeyGameCanvas.score[1] == 0; i++) {
			canvas.tick();
		}
		assertEquals(1, HockeyGameCanvas.score[0] + HockeyGameCanvas.score[1]);
		assertEquals("the puck is out of play during the goal pause", 0, puck.flags);
		// 60 ticks outlast the 25-tick goal pause, after which the puck is back in play.
		Emulator.tick(60);
		assertEquals("back at centre after the pause and countdown", 1, puck.flags);
	}

	@Test
	public void theSeventhGoalEndsTheMatchAndReturnsToTheMenu() {
		Emulator.match(HockeyGameCanvas.TWO_PLAYERS);
		assertEquals(0, HockeyGameCanvas.entities[1].controlMode);
		assertEquals(0, HockeyGameCanvas.entities[2].controlMode);
		HockeyGameCanvas.score[1] = 6;
		// Starts 1000 short of the top end at x 0, moving up, so one tick reaches the end line
		// inside the mouth.
		putPuck(0, TOP - puck.height - 1000, 0, 40000);
		canvas.tick();
		assertEquals(7, HockeyGameCanvas.score[1]);
		// The win sets 50 ticks: after 49 more the match still shows, and the 50th returns to the
		// menu.
		Emulator.tick(49);
		assertEquals(HockeyGameCanvas.GAME, HockeyGameCanvas.screen);
		canvas.tick();
		assertEquals(HockeyGameCanvas.MENU, HockeyGameCanvas.screen);
	}

	@Test
	public void thePuckScoresInsideAMouthAndBouncesOutsideIt() {
		Emulator.match(HockeyGameCanvas.ONE_PLAYER);
		// The right edge of the bottom mouth.
		int halfMouth = HockeyGameCanvas.defenders[1].sides[1].edgeX;
		// One radius right of the mouth edge, so the puck meets the end wall instead of the goal.
		putPuck(halfMouth + puck.height, puck.height + 1000, 0, -40000);
		canvas.tick();
		assertEquals(0, HockeyGameCanvas.score[0]);
		assertTrue("bounced off the end wall", puck.velY > 0);

		// Just inside the left wall and moving left.
		putPuck(-393216 + puck.height + 1000, MIDLINE - 100000, -30000, 0);
		canvas.tick();
		assertTrue("bounced off the side wall", puck.velX > 0);

		// 1000 inside the mouth edge, so the same move now scores.
		putPuck(halfMouth - 1000, puck.height + 1000, 0, -40000);
		canvas.tick();
		assertEquals("the top mallet scores in the bottom mouth", 1, HockeyGameCanvas.score[0]);
		assertEquals(0, HockeyGameCanvas.score[1]);
	}

	// Rolls the power-up to this slot and lets it appear, with the mallets out of play
	Striker appear(final int slot) {
		Striker striker = HockeyGameCanvas.striker;
		for (int i = 0; i < 3; i++) {
			HockeyGameCanvas.entities[i].flags = 1;
		}
		HockeyGameCanvas.pauseTimer = 0;
		HockeyGameCanvas.eventTimer = 0;
		striker.reset();
		striker.controller.reset();
		// Every nextInt returns slot, so each roll the striker makes picks this slot.
		HockeyGameCanvas.random = new Random() {
			public int nextInt(int n) {
				return slot;
			}
		};
		for (int i = 0; i < 128; i++) {
			striker.update(60);
		}
		// Ordinary rolls are restored before the ticks.
		HockeyGameCanvas.random = new Random();
		HockeyGameCanvas.entities[1].flags = 0;
		HockeyGameCanvas.entities[2].flags = 0;
		Emulator.tick(2);
		return striker;
	}

	// Lets the puck, last hit by the top mallet, touch the power-up of this slot
	Striker strike(int slot) {
		Striker striker = appear(slot);
		putPuck(striker.curX, striker.curY, 0, 0);
		puck.frame = 1;
		canvas.tick();
		return striker;
	}

	// Runs the effect out with the objects at rest
	void runOut() {
		for (int i = 0; i < 3; i++) {
			HockeyGameCanvas.entities[i].flags = 0;
		}
		// 560 ticks are 33.6 s of play.
		Emulator.tick(560);
	}

	// The top mallet meets the still puck: true when the puck stops dead
	boolean followStopsThePuck() {
		Entity top = HockeyGameCanvas.entities[1];
		top.flags = 1;
		puck.flags = 1;
		putPuck(0, 900000, 0, 0);
		top.curX = 0;
		// The top mallet starts 1000 inside contact distance above the puck and moving down at it.
		top.curY = 900000 + puck.height + top.height - 1000;
		top.velX = 0;
		top.velY = -30000;
		puck.collide(top);
		return puck.velY == 0;
	}

	@Test
	public void eachPowerUpAppliesOnAPuckHitAndIsUndoneAfterItsTime() {
		Emulator.match(HockeyGameCanvas.ONE_PLAYER);
		// The right edges of both mouths before any power-up, to check each is restored.
		int[] mouth = { HockeyGameCanvas.defenders[0].sides[1].edgeX, HockeyGameCanvas.defenders[1].sides[1].edgeX };
		Entity bottom = HockeyGameCanvas.entities[2];

		Striker striker = strike(0);
		assertEquals("Sin roce", striker.name);
		assertTrue(puck.noFriction);
		runOut();
		assertFalse(puck.noFriction);

		strike(1);
		// A few ticks let the mouth change show.
		Emulator.tick(5);
		assertEquals("the hitter's own mouth closes", 0, HockeyGameCanvas.defenders[0].sides[1].edgeX);
		runOut();
		assertEquals(mouth[0], HockeyGameCanvas.defenders[0].sides[1].edgeX);

		strike(2);
		Emulator.tick(5);
		assertTrue(HockeyGameCanvas.defenders[1].sides[1].edgeX != mouth[1]);
		runOut();
		assertEquals(mouth[1], HockeyGameCanvas.defenders[1].sides[1].edgeX);

		strike(3);
		assertSame("the rival mallet turns ghost", HockeyGameCanvas.puckSprite, bottom.sprite);
		runOut();
		assertNotSame(HockeyGameCanvas.puckSprite, bottom.sprite);

		strike(4);
		Emulator.tick(5);
		assertTrue("the rival mouth widens", HockeyGameCanvas.defenders[1].sides[1].edgeX > mouth[1]);
		runOut();
		assertEquals(mouth[1], HockeyGameCanvas.defenders[1].sides[1].edgeX);

		strike(5);
		assertTrue("the magnet's particles", puck.controller.active);
		assertEquals(8, puck.controller.preset);
		runOut();
		assertFalse(puck.controller.active);

		strike(6);
		assertTrue(bottom.halfGrip);
		runOut();
		assertFalse(bottom.halfGrip);

		strike(7);
		assertTrue(followStopsThePuck());
		runOut();
		assertFalse(followStopsThePuck());

		strike(8);
		putPuck(50000, MIDLINE - 4096, 0, 0);
		puck.updateKart(0, 0);
		assertEquals("the mirror flips the puck as it crosses the midline", -50000, puck.curX);
		runOut();
		// Crossing from above the midline to below once the mirror has expired should leave x as
		// it is.
		putPuck(50000, MIDLINE + 4096, 0, 0);
		puck.updateKart(0, 0);
		putPuck(50000, MIDLINE - 4096, 0, 0);
		puck.updateKart(0, 0);
		assertEquals(50000, puck.curX);
	}

	@Test
	public void aMalletTouchingThePowerUpJustRemovesIt() {
		Emulator.match(HockeyGameCanvas.ONE_PLAYER);
		Striker striker = appear(6);
		Entity bottom = HockeyGameCanvas.entities[2];
		bottom.flags = 1;
		bottom.frame = 0;
		bottom.curX = striker.curX;
		bottom.curY = striker.curY;
		striker.onContact(bottom);
		assertFalse(bottom.halfGrip || puck.noFriction);
		// Touching with a mallet removes the power-up with burst preset 4 and applies no effect.
		assertEquals("the remove burst", 4, striker.controller.preset);
	}
}
