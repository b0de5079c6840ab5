/*
 * Checks the record layouts of SaveData and HighScoreStore by writing through their methods and
 * reading back through fresh instances, which must load from the stores: named settings, the pay
 * record's int, the five best scores and a ten-character name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16 and the record layouts of SaveData and HighScoreStore. */
public class StoresTest extends Handset {

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Test
	public void storedSettingsReadBackAsWritten() throws Exception {
		assertEquals("", SaveData.getStringSetting("player"));
		assertEquals(0, SaveData.getIntSetting("stage"));
		assertFalse(SaveData.getBooleanSetting("vibrate"));

		SaveData.setStringSetting("player", "阿蒙");
		SaveData.setIntSetting("stage", 3);
		SaveData.setBooleanSetting("vibrate", true);
		// Setting player again replaces its record, so three names leave three records in
		// Settings.
		SaveData.setStringSetting("player", "小熊");
		assertEquals("小熊", SaveData.getStringSetting("player"));
		assertEquals(3, SaveData.getIntSetting("stage"));
		assertTrue(SaveData.getBooleanSetting("vibrate"));
		RecordStore settings = RecordStore.openRecordStore("Settings", false);
		assertEquals(3, settings.getNumRecords());
		settings.closeRecordStore();

		SaveData payRecord = new SaveData();
		// The pay record reads -1 before anything is saved; saving 2 then 4 leaves 4.
		assertEquals(-1, payRecord.loadStoredInt());
		payRecord.saveInt(2);
		payRecord.saveInt(4);
		assertEquals(4, new SaveData().loadStoredInt());
	}

	@Test
	public void insertScoreKeepsTheFiveBestInDescendingOrder() throws Exception {
		SaveData save = new SaveData();
		// The five highest, sorted down, keep both 40s; 10 and 0 are dropped.
		for (int score : new int[] { 30, 50, 40, 40, 10, 20, 0 }) {
			save.insertScore(score);
		}
		assertArrayEquals(new int[] { 50, 40, 40, 30, 20 }, save.scores);
		SaveData restarted = new SaveData();
		assertArrayEquals(save.scores, restarted.scores);
		assertEquals(5, restarted.scoreCount);
	}

	@Test
	public void aTenCharacterNameIsReadBackAfterARestart() throws Exception {
		HighScoreStore ranking = new HighScoreStore();
		// Slot 3 writes index 2, as the read-back arrays show; 42 beats that slot's 999, but ties
		// with the stored 42 do not count.
		ranking.setSlotAndScore(3, 42);
		assertTrue(ranking.isNewRecord());
		ranking.saveEntry("舞狮王者之王舞狮王者");

		HighScoreStore restarted = new HighScoreStore();
		assertArrayEquals(new String[] { "未知", "未知", "舞狮王者之王舞狮王者", "未知" }, restarted.names);
		assertArrayEquals(new int[] { 999, 999, 42, 999 }, restarted.scores);
		restarted.setSlotAndScore(3, 42);
		assertFalse(restarted.isNewRecord());
	}
}
