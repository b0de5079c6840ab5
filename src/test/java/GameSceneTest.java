/*
 * Drives a GameScene directly on an off-screen 176 by 208 image, with a fresh scene on level 1 for
 * each test. It checks which key each arrangement of stub heights needs and which hint colour is
 * drawn above the end that must jump. It also checks that a wrong key or a crumbled stub leaves
 * the pair in state 7 and ends the level, and that the 120th decrementDelay call fails it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules: the right key for each stub height, the hint, the fall, crumbling stubs, time. */
public class GameSceneTest extends Handset {
	/** The colours of num1.png to num6.png, the hints for keys 1, 3, 4, 6, 7 and 9. */
	static final int[] HINT_COLOURS = { 0xff0000, 0x00a000, 0x0000ff, 0xff00ff, 0x00c8c8, 0xc8c800 };
	/**
	 * Position i here matches HINT_COLOURS[i], so for key '6' indexOf gives 4 and the colour
	 * 0x00c8c8.
	 */
	static final String HINT_KEYS = "134679";

	GameScene scene;
	PlayerPair pair;
	Entity[] stubs;

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Before
	public void newScene() throws Exception {
		scene = new GameScene(176, 208);
		scene.startLevel(1);
		pair = (PlayerPair) field(scene, "game");
		stubs = (Entity[]) field(scene, "tokens");
	}

	/**
	 * Sets the stick count of the tail's stub, the next one and the one after it. With the head
	 * on the next stub the head is to jump; with the head one further on, the tail.
	 */
	void expectKey(int tail, int next, int after, boolean headJumps, char key) throws Exception {
		// The level is restarted before the counts are set, and placeStart then puts the pair over
		// these chosen heights.
		scene.startLevel(1);
		stubs[0].stickCount = tail;
		stubs[1].stickCount = next;
		stubs[2].stickCount = after;
		call(scene, "placeStart");
		if (!headJumps) {
			// For a tail jump the head is stood on stub 2's top, so the tail becomes the end that
			// has to move.
			setField(scene, "headIndex", 2);
			pair.setHeadPosition(stubs[2].x, (Integer) call(scene, "getStubTop", 2));
		}
		Image screen = Image.createImage(176, 208);
		scene.render(screen.getGraphics());
		int[] hint = new int[1];
		// One pixel, 8 right of the moving end and 32 down, with the alpha byte masked off before
		// comparing.
		screen.getRGB(hint, 0, 1, (headJumps ? pair.head : pair.tail).x + 8, 32, 1, 1);
		assertEquals("hint for " + key, HINT_COLOURS[HINT_KEYS.indexOf(key)], hint[0] & 0xffffff);

		int control = new String(BOARD_KEYS).indexOf(key);
		scene.onPlayerAction(control);
		assertEquals("key " + key, control, pair.getState());
		assertEquals(10, headJumps ? pair.headDx : pair.tailDx);
	}

	@Test
	public void theRightKeyFollowsTheNextStubAndTheLevelOneHintShowsIt() throws Exception {
		// With the head jumping, only the stub after next changes: equal gives 6, lower 9, higher
		// 3. With the tail jumping, only the next stub changes: equal gives 4, lower 7, higher 1.
		expectKey(1, 1, 1, true, '6');
		expectKey(1, 1, 0, true, '9');
		expectKey(1, 1, 2, true, '3');
		expectKey(1, 1, 1, false, '4');
		expectKey(1, 0, 1, false, '7');
		expectKey(1, 2, 1, false, '1');
	}

	@Test
	public void aWrongKeyMakesThePairFallAndFailTheLevel() throws Exception {
		stubs[1].stickCount = stubs[2].stickCount;
		call(scene, "placeStart");
		scene.onPlayerAction(2); // key 4 moves the tail, but the head is to jump
		assertEquals(7, pair.getState());
		for (int i = 0; i < 200 && !scene.isReady(); i++) {
			scene.update();
		}
		assertTrue(scene.isReady());
		assertFalse(scene.isRunning());
	}

	@Test
	public void aCrumblingStubGivesWayUnderTheTail() throws Exception {
		for (Entity stub : stubs) {
			assertTrue(!stub.visible || stub.kind == 0); // level 1 has none
		}
		scene.startLevel(2);
		stubs[0].kind = 1;
		stubs[0].crumbleTimer = 20;
		// Stub 0 was forced to crumble after 20 ticks: 19 updates leave it standing with the pair
		// at rest in 6, and the 20th drops it and the pair into 7.
		for (int i = 0; i < 19; i++) {
			scene.update();
		}
		assertTrue(stubs[0].visible);
		assertEquals(6, pair.getState());
		scene.update();
		assertFalse(stubs[0].visible);
		assertEquals(7, pair.getState());
	}

	@Test
	public void theLevelFailsWhenTheTimeRunsOut() throws Exception {
		for (int i = 0; i < 119; i++) {
			scene.decrementDelay();
		}
		assertFalse(scene.isReady());
		scene.decrementDelay();
		assertTrue(scene.isReady());
		assertFalse(scene.isRunning());
		assertEquals(120, scene.getRemainingTime());
	}
}
