/*
 * Starts LionDance once per JVM in a headless MicroEmulator and gives the tests ways to drive it.
 * key and command send events through the emulator's display access, then settle waits until what
 * they queued has run, and until polls a condition. field, setField and call reach private members
 * by reflection. The navigation helpers build on these: atMainMenu waits for the stopped game,
 * choose moves the menu box cursor, toBoard brings a level to the board and playLevel plays it.
 * All state is static, so the tests in one JVM share one MIDlet and its records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: LionDance started once per JVM in MicroEmulator with the handset, keys sent to the
 * current screen as the emulator sends them, and the game's fields read as the game holds them.
 */
public class Handset {
	/**
	 * Codes as passed to keyPressed; the board keys are instead sent as the digit characters' own
	 * codes, so key '3' sends 51.
	 */
	static final int LEFT = -21, RIGHT = -22, UP = -1, DOWN = -2, FIRE = -5;
	/** The key for each result of the board's own rule, GameScene.classifyNext. */
	static final char[] BOARD_KEYS = { '3', '1', '4', '9', '6', '7' };

	/**
	 * Set by launch and never cleared, which is what lets start launch only once per JVM.
	 */
	static MIDlet midlet;
	static Display screen;
	static DisplayAccess display;

	static void launch() {
		// The system class loader makes the MIDlet's classes the same ones the tests cast to and
		// read by reflection.
		Headless.main(new String[] { "--device", "org/microemu/device/default/liondance.xml",
				"--appclassloader", "system", "LionDance" });
		midlet = MIDletBridge.getCurrentMIDlet();
		screen = Display.getDisplay(midlet);
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static void start() throws Exception {
		if (midlet == null) {
			launch();
			until(() -> current() instanceof GameCanvas && field(current(), "phase").equals(2));
		}
	}

	/** The messages that the emulator shows, such as its answer to a platform request. */
	static List<String> messages() {
		// Copy-on-write since the listener may add from another thread while the test reads; the
		// listener is never removed, so only later messages are caught.
		List<String> shown = new CopyOnWriteArrayList<String>();
		Message.addListener((level, title, text, error) -> shown.add(text));
		return shown;
	}

	/** Waits until the MIDlet has ended, and a little more for what the emulator says of it. */
	static void untilEnded() throws Exception {
		until(() -> MIDletBridge.getMIDletContext(midlet) == null);
		Thread.sleep(500);
	}

	static Displayable current() {
		return screen.getCurrent();
	}

	/** Waits until the events queued so far, and those they queue, have run. */
	static void settle() throws Exception {
		// Two rounds: the first callback runs after the events already queued, the second after
		// those they queued in turn; an ended MIDlet also stops the wait.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			screen.callSerially(done::countDown);
			until(() -> done.getCount() == 0 || MIDletBridge.getMIDletContext(midlet) == null);
		}
	}

	static void key(int code) throws Exception {
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	static void command(Displayable screen, Command command) throws Exception {
		display.commandAction(command, screen);
		settle();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// The limit is 150 seconds; a condition that throws ends the wait with its own exception
		// rather than a timeout.
		long end = System.currentTimeMillis() + 150000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	static Object field(Object target, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass is not found.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	static void setField(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Calls the method of that name whose parameters are all int. */
	static Object call(Object target, String name, int... args) throws Exception {
		// Matches on name and parameter count only and takes the first fit; a primitive result
		// comes back boxed, such as getState's Integer.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = args[i];
				}
				return m.invoke(target, values);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static GameCanvas menu() throws Exception {
		return (GameCanvas) field(midlet, "canvas");
	}

	static GameCanvas2 game() throws Exception {
		return (GameCanvas2) field(menu(), "gameScreen");
	}

	/** Waits for the main menu, with the game thread ended. */
	static void atMainMenu() throws Exception {
		until(() -> current() == menu() && field(game(), "running").equals(false));
		Thread.sleep(300); // the game thread's last pass
	}

	/** Opens the main menu's box and runs item n, as a player does with UP/DOWN and 选择. */
	static void choose(int item) throws Exception {
		atMainMenu();
		// RIGHT opens the box only when closed; DOWN alone reaches items above the cursor by
		// wrapping past the last item.
		if (field(menu(), "menuOpen").equals(false)) {
			key(RIGHT);
		}
		while (!field(menu(), "menuCursor").equals(item)) {
			key(DOWN);
		}
		key(RIGHT);
	}

	/** From play, through the in-game menu's 主菜单, back to the main menu. */
	static void leaveGame() throws Exception {
		GameCanvas2 game = game();
		if (field(game, "paused").equals(false)) {
			key(LEFT);
		}
		while (!field(game, "selected").equals(0)) {
			key(UP);
		}
		key(RIGHT);
		until(() -> current() == menu());
	}

	/** From the help picture or the level intro to the board. */
	static void toBoard() throws Exception {
		GameCanvas2 game = game();
		until(() -> current() == game);
		if (field(game, "state").equals(6)) {
			key(FIRE);
		}
		until(() -> field(game, "stepCount").equals(6));
		key(FIRE);
		until(() -> field(game, "state").equals(1));
	}

	/** Plays the current level through, and answers the new-record form, if it opens, with a name. */
	static void passLevel(String name) throws Exception {
		playLevel();
		settle();
		if (current() instanceof ScoreForm) {
			ScoreForm form = (ScoreForm) current();
			form.nameField.setString(name);
			command(form, form.okButton);
		}
		assertSame(game(), current());
		assertEquals(2, field(game(), "state"));
	}

	/** Plays the current level with the right key at each rest, until the board is left. */
	static void playLevel() throws Exception {
		toBoard();
		GameCanvas2 game = game();
		Object board = field(game, "board");
		Object pair = field(board, "game");
		// A key goes only while the pair rests in state 6 and the level is not over; before the
		// first move rule 0, key 3, is used without asking classifyNext.
		while (field(game, "state").equals(1)) {
			if (call(pair, "getState").equals(6) && field(board, "levelOver").equals(false)) {
				int rule = field(board, "moves").equals(0) ? 0 : (Integer) call(board, "classifyNext");
				key(BOARD_KEYS[rule]);
			}
			Thread.sleep(20);
		}
	}
}
