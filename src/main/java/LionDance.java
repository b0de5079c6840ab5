/*
 * Entry point of the MIDlet. On the first `startApp` it builds the canvas, starts its thread,
 * shows it and then creates the other screens; later `startApp` calls do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏程序入口
 */
public class LionDance extends MIDlet {
	private GameCanvas canvas = null;
	private boolean firstStart = true;

	public LionDance() {
	}

	public void destroyApp(boolean flag) {
	}

	public void pauseApp() {

	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp() {
		if (firstStart) {
			Display display = Display.getDisplay(this);
			canvas = new GameCanvas(this, display);
			canvas.startThread();
			display.setCurrent(canvas);
			canvas.initScreens();
			firstStart = false;
		}
	}
}
