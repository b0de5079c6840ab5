/*
 * Goes from the main menu to the board, opens the in-game menu, where one UP lands on item 5, runs
 * it, and checks the MIDlet ends while the emulator shows no message.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 14 from the in-game menu: its last item, 退出游戏, ends the MIDlet and opens no WAP page. */
public class InGameExitTest extends Handset {

	@Test
	public void inGameExitEndsTheMidletWithNoPlatformRequest() throws Exception {
		start();
		List<String> shown = messages();
		choose(0);
		toBoard();
		key(LEFT);
		key(UP);
		assertEquals(5, field(game(), "selected"));
		key(RIGHT);
		untilEnded();
		assertEquals(Collections.emptyList(), shown);
	}
}
