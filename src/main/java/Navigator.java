/*
 * Keeps the Display and one remembered screen: setScreen records where to go back to and
 * showCurrent makes that screen current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class Navigator {
	protected Display display = null;
	private Displayable current = null;

	public Navigator(Display display, Displayable startupScreen) {
		this.display = display;
		this.current = startupScreen;
	}

	public void showCurrent() {
		display.setCurrent(this.current);
	}

	public void setScreen(Displayable current) {
		this.current = current;
	}

}
