/*
 * Checks that main-menu item 7 ends the MIDlet while the emulator shows no message, with the
 * listener registered before the choice.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 14 from the main menu: 退出游戏 ends the MIDlet. */
public class ExitTest extends Handset {

	@Test
	public void exitEndsTheMidletWithNoPlatformRequest() throws Exception {
		start();
		List<String> shown = messages();
		choose(7);
		untilEnded();
		assertEquals(Collections.emptyList(), shown);
	}
}
