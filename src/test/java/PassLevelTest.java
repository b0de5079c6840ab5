/*
 * Plays level 1 once in setup and then works, on the same game, through the screens that follow.
 * These are the new-record form, the empty-name alert, a saved name read back and shown on the
 * ranking page, and the SMS page, where a refusal returns to the main menu and a success saves
 * level 2. The tests run in name order and each starts from what the one before left on screen and
 * in the stores, so they cannot run alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5, 6, 8 and 10: level 1 played through, the new-record form, the ranking, and the SMS
 * page that gates level 2. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PassLevelTest extends Handset {

	static int storedTime;

	@BeforeClass
	public static void playLevelOne() throws Exception {
		start();
		choose(0);
		playLevel();
		settle();
		// The time is read right after play, before the form is answered, and every later check
		// compares against it.
		storedTime = (Integer) field(field(pages(), "rankings"), "currentScore");
	}

	/** Plays level 1 again after 继续游戏, to the SMS page. */
	static void playAgain() throws Exception {
		// Naming the form returns to the game in state 2, and FIRE from there opens the SMS page,
		// state 888.
		passLevel("狮尾");
		key(FIRE);
		assertEquals(888, field(game(), "state"));
	}

	static MessageCanvas pages() throws Exception {
		return (MessageCanvas) field(menu(), "infoScreen");
	}

	@Test
	public void a1_passingWithABetterTimeOpensTheFormWithThatTime() throws Exception {
		assertEquals(2, field(game(), "state"));
		ScoreForm form = (ScoreForm) current();
		assertEquals("破纪录了!", form.getTitle());
		assertEquals("你的成绩是：" + storedTime + "秒", form.promptItem.getText());
		assertTrue(storedTime > 0 && storedTime < 120);
	}

	@Test
	public void a2_okWithAnEmptyNameShowsTheAlertAndStoresNothing() throws Exception {
		ScoreForm form = (ScoreForm) current();
		// OK with an empty name must show the alert and store nothing, so slot 0 keeps 未知;
		// dismissing returns to the form for a3.
		command(form, form.okButton);
		Alert alert = (Alert) current();
		assertEquals("请输入姓名!", alert.getString());
		assertEquals("未知", new HighScoreStore().names[0]);
		command(alert, Alert.DISMISS_COMMAND);
		assertSame(form, current());
	}

	@Test
	public void a3_okWithANameStoresItAndTheRankingListsIt() throws Exception {
		ScoreForm form = (ScoreForm) current();
		form.nameField.setString("阿蒙");
		command(form, form.okButton);
		assertSame(game(), current());
		// A fresh store reads the records again, so the name and time shown are the saved ones.
		HighScoreStore restarted = new HighScoreStore();
		assertEquals("阿蒙", restarted.names[0]);
		assertEquals(storedTime, restarted.scores[0]);

		key(LEFT);
		key(DOWN);
		key(DOWN);
		key(RIGHT);
		assertSame(pages(), current());
		assertEquals("排行榜", pages().banner);
		// Entries are joined by '&' as level, name and seconds; level 2 still holds the default 未知
		// with 999.
		assertTrue(pages().body.startsWith("第1关    阿蒙    " + storedTime + "秒&第2关    未知    999秒"));
		key(LEFT);
		key(LEFT);
		assertSame(game(), current());
		assertEquals(false, field(game(), "paused"));
	}

	@Test
	public void b1_theSmsPageScrollsOnlyAsFarAsItsTextAndBackGoesToTheMainMenu() throws Exception {
		GameCanvas2 game = game();
		key(FIRE);
		assertEquals(888, field(game, "state"));
		until(() -> field(game, "lines") != null);
		// hidden counts the lines below the visible ones. One press more than that must stop at
		// hidden, and likewise at 0 going up: 12 lines with 8 visible gives 5 DOWNs leaving
		// scrollTop at 4.
		int hidden = ((String[]) field(game, "lines")).length - (Integer) field(game, "visibleLines");
		assertTrue(hidden > 0);
		for (int i = 0; i <= hidden; i++) {
			key(DOWN);
		}
		assertEquals(hidden, field(game, "scrollTop"));
		for (int i = 0; i <= hidden; i++) {
			key(UP);
		}
		assertEquals(0, field(game, "scrollTop"));
		key(LEFT);
		assertSame(menu(), current());
		assertEquals(-1, new SaveData().loadStoredInt());
	}

	@Test
	public void b2_aRefusedSmsGoesToTheMainMenuAndContinueRestartsLevelOne() throws Exception {
		choose(1);
		assertEquals(1, field(game(), "level"));
		assertEquals(6, field(game(), "state"));
		playAgain();
		// While accept is false the stub refuses the SMS; the game goes to the main menu and saves
		// nothing, so 继续游戏 starts level 1 again.
		key(RIGHT);
		assertSame(menu(), current());
		assertEquals(-1, new SaveData().loadStoredInt());
		choose(1);
		assertEquals(1, field(game(), "level"));
		assertEquals(6, field(game(), "state"));
	}

	@Test
	public void b3_aSentSmsStoresTheProgressAndOpensLevelTwo() throws Exception {
		playAgain();
		// accept is never reset, so it stays set for every later test in this JVM.
		org.microemu.cldc.sms.Connection.accept = true;
		key(RIGHT);
		// The text is SU followed by SmsSender's token; success saves 2 and opens level 2's intro,
		// state 3, which 继续游戏 also reaches after leaving.
		assertEquals("sms://900000", org.microemu.cldc.sms.Connection.sentAddress);
		assertEquals("SU" + field(new SmsSender(), "token"), org.microemu.cldc.sms.Connection.sentText);
		assertEquals(2, new SaveData().loadStoredInt());
		assertEquals(3, field(game(), "state"));
		assertEquals(2, field(game(), "level"));

		leaveGame();
		choose(1);
		assertEquals(2, field(game(), "level"));
		assertEquals(3, field(game(), "state"));
	}
}
