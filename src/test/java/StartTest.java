/*
 * Launches the MIDlet itself and checks its first screen. The logo is drawn, the canvas passes
 * through phases 0, 1 and 2 in that order with progress at 80, and the main menu is then painted
 * on the same canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the host starts the MIDlet and it reaches the main menu. */
public class StartTest extends Handset {

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void logoThenProgressBarThenTheMainMenu() throws Exception {
		launch();
		GameCanvas canvas = menu();
		assertSame(canvas, current());
		Image screen = Image.createImage(176, 208);
		canvas.paint(screen.getGraphics());
		assertEquals(0xc81e1e, pixel(screen, 40, 60)); // mocoo.png at 30,50

		List<Object> phases = new ArrayList<Object>();
		phases.add(field(canvas, "phase"));
		// Records a phase only when it differs from the last, so a skipped phase would show in the
		// list.
		while (!phases.contains(2)) {
			Object phase = field(canvas, "phase");
			if (!phase.equals(phases.get(phases.size() - 1))) {
				phases.add(phase);
			}
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(0, 1, 2), phases);
		assertEquals(80, field(canvas, "progress"));

		assertSame(canvas, current());
		canvas.paint(screen.getGraphics());
		assertEquals(0x961414, pixel(screen, 5, 150)); // logo1.png, the menu picture
		assertEquals(0x00ff00, pixel(screen, 88, 206)); // the soft-key bar of 开始 / 选项
	}
}
