/*
 * Plays the last level from a save set to level 4, with SMS sending set to succeed. It checks that
 * passing it still raises level to 5 and that FIRE then returns to the main menu with the game
 * loop stopped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: level 4, the last, played through ends on the main menu. */
public class FinishGameTest extends Handset {

	@Test
	public void passingLevelFourEndsOnTheMainMenu() throws Exception {
		start();
		org.microemu.cldc.sms.Connection.accept = true;
		setField(game(), "reachedLevel", 4); // a saved game that has paid its way to level 4
		choose(1);
		assertEquals(4, field(game(), "level"));
		passLevel("狮王");
		assertEquals(5, field(game(), "level"));
		key(FIRE);
		until(() -> current() == menu());
		assertEquals(false, field(game(), "running"));
	}
}
