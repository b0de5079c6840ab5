/*
 * Shows a scrollable text page with a banner, '&'-separated lines and two soft-key labels, and
 * fronts a high-score store: addScore, isNewRecord and addEntry pass through to it, and
 * showRankingList turns its names and scores into a page. paint draws only in MODE_READY; setMode
 * and returnToCanvas reset scrolling before showing. Line widths come from four sample character
 * widths measured once, and each paint sets hasMoreText, which decides whether down scrolls.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MessageCanvas extends Canvas {
	/**
	 * Widths of one sample character per class, used to estimate line widths in drawText.
	 */
	private int[] cellWidths;
	public static final int MODE_READY = 5;

	protected String banner = "";

	protected int screenHeight;
	protected int screenWidth;

	protected String body;

	protected String leftLabel;
	protected String rightLabel;

	private ScoreForm popup;
	private int scrollOffset;
	private boolean hasMoreText;
	private HighScoreStore rankings;
	private int mode;
	protected Navigator navigator = null;

	public MessageCanvas(Navigator navigator) {
		this.body = "";
		this.navigator = null;
		this.rankings = null;
		this.popup = null;
		this.scrollOffset = 0;
		this.hasMoreText = false;
		this.cellWidths = new int[4];

		setFullScreenMode(true);

		this.navigator = navigator;
		this.screenWidth = getWidth();
		this.screenHeight = 208;
		this.mode = MODE_READY;

		// Samples, in order: the digits and punctuation class, lowercase, uppercase, and every
		// other character such as CJK.
		cellWidths[0] = Resources.defaultFont.stringWidth("2");
		cellWidths[1] = Resources.defaultFont.stringWidth("e");
		cellWidths[2] = Resources.defaultFont.stringWidth("M");
		cellWidths[3] = Resources.defaultFont.stringWidth("人");

		this.setLabels("返回", "");

		this.rankings = new HighScoreStore();
	}

	/**
	 * Shows whatever screen the navigator last recorded.
	 */
	protected void goBack() {
		this.navigator.showCurrent();
	}

	public void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	public static void fillArea(Graphics g, int color, int x, int y, int w,
			int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	protected void drawBanner(Graphics g) {
		int color = Resources.whiteColor;

		// Draws 11 strips from right to left, each darker by a fixed step; strips further left are
		// drawn over earlier ones.
		for (int i = 10; i >= 0; --i) {
			g.setColor(color);
			color -= 1638425;
			g.fillRect(i * (this.screenWidth / 10),
					Resources.smallFont.getHeight(),
					(i + 1) * (this.screenWidth / 10), 7);
		}

		g.setColor(Resources.redColor);
		g.setFont(Resources.smallFont);
		g.drawString(this.banner, this.screenWidth / 2, 0, 17);
	}

	protected void drawText(Graphics g) {
		if (body != null && body != "") {
			int length;
			int lineHeight;
			int lineCount;
			int x;
			int y;
			int pos;
			int lineStart;
			int column;
			int rowLimit;
			g.setFont(Resources.defaultFont);
			g.setColor(0);
			length = this.body.length();
			lineHeight = Resources.defaultFont.getHeight();
			lineCount = 0;
			x = 2;
			// Text starts at y 30, below the banner.
			y = 30;
			pos = 0;
			lineStart = 0;
			column = 0;
			rowLimit = 48;

			// '&' forces a line break; character widths are estimated by character class
			do {
				int forcedBreak = 0;
				int lineWidth = 0;

				// Measures until '&' or until the estimate exceeds screenWidth-2; the overflowing
				// character then starts the next line.
				do {
					char ch = this.body.charAt(pos);
					if (ch == '&') {
						forcedBreak = 1;
						break;
					}

					// In ASCII this range holds space, digits and most punctuation.
					if (ch >= ' ' && ch <= '?') {
						lineWidth += this.cellWidths[0];
					} else if (ch <= 'z' && ch >= 'a') {
						lineWidth += this.cellWidths[1];
					} else if (ch <= 'Z' && ch >= 'A') {
						lineWidth += this.cellWidths[2];
					} else {
						lineWidth += this.cellWidths[3];
					}

					if (lineWidth > this.screenWidth - 2) {
						break;
					}
				} while (++pos < length);

				++lineCount;
				// Lines up to scrollOffset are counted but not drawn; with offset 2 the third line
				// is drawn at y 30.
				if (lineCount > this.scrollOffset) {
					if (y >= 0 && y < this.screenHeight) {
						g.drawSubstring(this.body, lineStart, pos - lineStart, x,
								y, 20);
					}

					y += lineHeight;
				}

				if (forcedBreak == 1) {
					// Skips the '&' so it is not drawn.
					lineStart = pos + 1;
				} else {
					lineStart = pos;
				}

				pos = lineStart;
			} while (lineStart < length);

			// Text reaching past 208-14 = 194 px lets down scroll one more line.
			if (y > this.screenHeight - 14) {
				this.hasMoreText = true;
			} else {
				this.hasMoreText = false;
			}

		}
	}

	protected void drawFooter(Graphics g) {
		g.setFont(Resources.defaultFont);
		drawSoftKeys(g, Resources.greenColor, this.leftLabel, this.rightLabel,
				this.screenWidth, this.screenHeight);
	}

	/**
	 * Shared with GameCanvas2: fills a bar one font height plus 2 px tall at the bottom, left
	 * label at x 1, right label ending 4 px from the edge.
	 */
	public static void drawSoftKeys(Graphics g, int color, String leftLabel,
			String rightLabel, int screenWidth, int screenHeight) {
		int height = g.getFont().getHeight();
		int widthRight = g.getFont().stringWidth(rightLabel);
		g.setColor(color);
		g.fillRect(0, screenHeight - height - 2, screenWidth, height + 2);
		g.setColor(0);
		g.drawString(leftLabel, 1, screenHeight - height - 1, 20);
		g.drawString(rightLabel, screenWidth - widthRight - 4, screenHeight
				- height - 1, 20);
	}

	public int getHeight() {
		return 208;
	}

	public int getWidth() {
		return 176;
	}

	public void showPopup() {
		// The form is created once and reused, then shows the store's current score.
		if (this.popup == null) {
			this.popup = new ScoreForm(this.navigator.display, this);
		}
		this.popup.showScore(this.rankings.currentScore);

		this.navigator.display.setCurrent(this.popup);
	}

	public boolean isNewRecord() {
		return this.rankings.isNewRecord();
	}

	public void keyPressed(int keyCode) {
		int action = 0;

		// Either code of the back soft-key pair leaves the page.
		if (keyCode == GameCanvas2.KEY_CLEAR || keyCode == GameCanvas2.KEY_SELECT) {
			this.goBack();
		} else {
			action = this.getGameAction(keyCode);
			// Down only scrolls if the last paint found hidden text.
			switch (action) {
			case UP:
				if (this.scrollOffset > 0) {
					--this.scrollOffset;
					this.repaint(0, 0, this.screenWidth, this.screenHeight);
				}
				break;
			case DOWN:
				if (this.hasMoreText) {
					++this.scrollOffset;
					this.repaint(0, 0, this.screenWidth, this.screenHeight);
				}
			}

		}
	}

	protected void paint(Graphics g) {
		this.fillBackground(g, Resources.whiteColor);
		// Only MODE_READY draws content, so any other mode shows a blank white screen.
		if (this.mode == MODE_READY) {
			this.drawText(g);
			this.drawBanner(g);
			this.drawFooter(g);
		}

	}

	public void addEntry(String player) {
		rankings.saveEntry(player);
	}

	public void setMessage(String banner, String body) {
		this.banner = banner;
		this.body = body;
	}

	public void addScore(int level, int score) {
		// Hands the level and score to the store; GameCanvas2 asks isNewRecord right after.
		rankings.setSlotAndScore(level, score);
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Scroll state is reset so a new page starts at its top.
		this.hasMoreText = false;
		this.scrollOffset = 0;
	}

	public void setLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public void returnToCanvas() {
		this.setMode(MODE_READY);
		navigator.display.setCurrent(this);
	}

	public void showRankingList() {
		String[] names = rankings.names;
		int[] scores = rankings.scores;
		StringBuffer info = new StringBuffer(80);
		// Builds one line per level, e.g. "第1关    name    30秒", joined by '&' with none after the
		// last.
		for (int i = 0; i < scores.length; i++) {
			info.append("第").append(i + 1).append("关").append("    ")
					.append(names[i]).append("    ").append(scores[i]+"秒");
			if (i != scores.length - 1) {
				info.append("&");
			}

		}
		this.setMessage("排行榜", info.toString());
		returnToCanvas();
	}
}
