/*
 * Drives the main menu and the screens it opens in the shared emulator, each test returning to the
 * main menu for the next. It covers the menu box cursor, a new game's way to the board, right and
 * wrong moves, pausing, the rules and about pages, and the sound switch kept in the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3, 4, 9, 11, 12 and 15, played from the main menu. */
public class MenuTest extends Handset {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	/**
	 * With the box closed, LEFT starts a new game, as the next test needs, so a box left open is
	 * closed first.
	 */
	static void atClosedMainMenu() throws Exception {
		atMainMenu();
		if (field(menu(), "menuOpen").equals(true)) {
			key(LEFT);
		}
	}

	@Test
	public void mainMenuBoxMovesWithWrapAroundAndCloses() throws Exception {
		atClosedMainMenu();
		key(RIGHT);
		assertEquals(true, field(menu(), "menuOpen"));
		// Item 7 is the last: one more DOWN wraps to 0, and UP wraps back to 7.
		while (!field(menu(), "menuCursor").equals(7)) {
			key(DOWN);
		}
		key(DOWN);
		assertEquals(0, field(menu(), "menuCursor"));
		key(UP);
		assertEquals(7, field(menu(), "menuCursor"));
		key(LEFT);
		assertEquals(false, field(menu(), "menuOpen"));
		assertSame(menu(), current());
	}

	@Test
	public void newGameGoesFromHelpThroughTheIntroToTheBoard() throws Exception {
		atClosedMainMenu();
		// The new game opens in state 6; FIRE goes to 3, and once stepCount reaches 6 FIRE again
		// puts level 1 on the board in state 1.
		key(LEFT);
		GameCanvas2 game = game();
		assertSame(game, current());
		assertEquals(6, field(game, "state"));
		key(FIRE);
		assertEquals(3, field(game, "state"));
		until(() -> field(game, "stepCount").equals(6));
		assertEquals(1, field(game, "level"));
		key(FIRE);
		assertEquals(1, field(game, "state"));
		leaveGame();
	}

	@Test
	public void rightKeyMovesTheLionWrongKeyMakesItFallToTheFailPicture() throws Exception {
		choose(0);
		toBoard();
		GameCanvas2 game = game();
		Object board = field(game, "board");
		Object pair = field(board, "game");
		// The key classifyNext names puts the pair in that same state; once it rests again in 6,
		// the head stands on stub 2.
		int rule = (Integer) call(board, "classifyNext");
		key(BOARD_KEYS[rule]);
		assertEquals(rule, call(pair, "getState"));
		until(() -> call(pair, "getState").equals(6));
		assertEquals(2, field(board, "headIndex"));

		// (rule + 1) % 6 always names a wrong key, e.g. rule 5 gives index 0, key 3; the fall
		// leads to state 5, which FIRE leaves.
		key(BOARD_KEYS[((Integer) call(board, "classifyNext") + 1) % 6]);
		assertEquals(7, call(pair, "getState"));
		until(() -> field(game, "state").equals(5));
		key(FIRE);
		until(() -> current() == menu());
	}

	@Test
	public void inGameMenuPausesResumesAndLeavesForTheMainMenu() throws Exception {
		choose(0);
		toBoard();
		GameCanvas2 game = game();
		Object board = field(game, "board");
		key(RIGHT);
		assertEquals(true, field(game, "paused"));
		// timeLeft must stay the same for 2.5 seconds while paused and fall again once LEFT
		// resumes play.
		int timeLeft = (Integer) field(board, "timeLeft");
		Thread.sleep(2500);
		assertEquals(timeLeft, field(board, "timeLeft"));
		key(LEFT);
		assertEquals(false, field(game, "paused"));
		until(() -> (Integer) field(board, "timeLeft") < timeLeft);
		leaveGame();
		assertEquals(false, field(game, "running"));
	}

	@Test
	public void rulesScrollAndGoBackToTheScreenTheyCameFrom() throws Exception {
		choose(2);
		MessageCanvas page = (MessageCanvas) current();
		assertEquals("游戏规则", page.banner);
		assertEquals(field(menu(), "gameRules"), page.body);
		until(() -> field(page, "hasMoreText").equals(true));
		key(DOWN);
		assertEquals(1, field(page, "scrollOffset"));
		key(UP);
		assertEquals(0, field(page, "scrollOffset"));
		key(LEFT);
		assertSame(menu(), current());

		// The same page object is reached from the paused game with one DOWN, and LEFT goes back
		// to the game, still paused.
		choose(0);
		toBoard();
		key(LEFT);
		key(DOWN);
		key(RIGHT);
		assertSame(page, current());
		assertEquals("游戏规则", page.banner);
		key(LEFT);
		assertSame(game(), current());
		assertEquals(true, field(game(), "paused"));
		leaveGame();
	}

	@Test
	public void aboutShowsTheDeveloperText() throws Exception {
		choose(4);
		MessageCanvas page = (MessageCanvas) current();
		assertEquals("关于我们", page.banner);
		assertEquals(menu().developerInfo, page.body);
		key(LEFT);
		assertSame(menu(), current());
	}

	@Test
	public void soundFlipsAndTheSettingIsKept() throws Exception {
		// A new SaveData reads the record store again, so these checks show the flip is saved, not
		// only held by the menu.
		boolean before = menu().isSoundOn();
		choose(5);
		assertNotEquals(before, menu().isSoundOn());
		assertEquals(!before, new SaveData().isSoundOn());
		choose(5);
		assertEquals(before, menu().isSoundOn());
		assertEquals(before, new SaveData().isSoundOn());
	}
}
