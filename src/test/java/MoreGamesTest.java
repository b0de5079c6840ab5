/*
 * Checks that main-menu item 6 makes the emulator report exactly one platform request, for the
 * game's WAP address, and that the MIDlet then ends.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 13: 更多游戏 asks the handset to open the WAP page, then the MIDlet ends. */
public class MoreGamesTest extends Handset {

	@Test
	public void moreGamesRequestsTheWapPageAndEndsTheMidlet() throws Exception {
		start();
		List<String> shown = messages();
		choose(6);
		untilEnded();
		assertEquals(Collections.singletonList(
				"MIDlet requests that the device handle the following URL: http://wap.mobilegames.example"), shown);
	}
}
