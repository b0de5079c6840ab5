/*
 * Runs GameCanvas2.wrapText on an off-screen image. Each '^' ends a line, so two in a row give an
 * empty line, and a long text without carets splits into more than four lines, each narrower than
 * 60 pixels, that join back to the whole text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The line breaks of the SMS page: '^' and the width. */
public class TextWrapTest extends Handset {

	@Test
	public void linesBreakAtCaretsAndBeforeTheWidthIsReached() throws Exception {
		start();
		GameCanvas2 page = new GameCanvas2(null, null);
		Graphics g = Image.createImage(176, 208).getGraphics();
		page.wrapText(g, "发送^^下一关", 10, 25, 150, 200);
		assertArrayEquals(new String[] { "发送", "", "下一关" }, page.lines);

		String text = "您可以按发送软键发送短信后进入下一关也可以按右软键回到主菜单从头开始游戏";
		page.wrapText(g, text, 10, 25, 60, 200);
		StringBuffer joined = new StringBuffer();
		for (String line : page.lines) {
			assertTrue(line, g.getFont().stringWidth(line) < 60);
			joined.append(line);
		}
		assertEquals(text, joined.toString());
		assertTrue(page.lines.length > 4);
	}
}
