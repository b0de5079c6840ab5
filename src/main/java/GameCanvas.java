/*
 * Runs the start-up sequence and the main menu on a thread of its own, driven by `phase`.
 * `startThread` sets phase 0 and starts `run`. `run` shows the logo, loads the menu frames, and
 * fills a progress bar. It then switches to phase 2, starts the music if sound is on, and blinks
 * the menu overlay until stopped. `paint` draws whatever the current phase needs. Key presses are
 * handled only in phase 2, and menu choices go through `handleAction`, which opens the game
 * screen, the info screen or the sound toggle. `initScreens` must run before any menu action,
 * since those actions use `gameScreen` and `infoScreen`.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布
 * 
 */
public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Drawn during phase 0; in phase 2 `paint` overwrites it with `menuFrames[0]` on every
	 * repaint.
	 */
	private Image logoImage = null;
	/**
	 * Three frames loaded with the prefix "load": index 0 or 1 is the centred image chosen by
	 * `logoFrame`, and index 2 is a strip shown one third at a time through a clip. It is set to
	 * null once the progress bar is full.
	 */
	private Image[] logoFrames = null;

	/**
	 * Loaded by `run` during phase 0: `[0]` is the full menu background and `[1]` is the overlay
	 * that blinks. `paint` in phase 2 needs both.
	 */
	private Image[] menuFrames = null;
	private LionDance midlet = null;
	protected Display display = null;
	private GameCanvas2 gameScreen = null;
	private MessageCanvas infoScreen = null;
	private Navigator navigator = null;
	/**
	 * True while the option list is shown; keys then move the cursor, and `run` stops blinking the
	 * overlay.
	 */
	private boolean menuOpen = false;

	private boolean progressDone = false;
	private int logoFrame = 0;
	/**
	 * 进度条长度
	 */
	private int progress = 0;

	/**
	 * 进度条最大长度
	 */
	private final int progressMax = 80;

	/**
	 * 菜单动画帧
	 */
	private int animFrame = 0;

	/**
	 * Volatile because the event thread writes these (`setAnimating`, `stopAll`) while the `run`
	 * thread reads them.
	 */
	private volatile boolean paused = false;
	private volatile boolean stopped = false;
	private MusicPlayer music = null;

	/**
	 * 画面状态 0:初始 1.进度条 2.界面
	 */
	private int phase = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private String menuItems = "新游戏&继续游戏&游戏帮助&排行榜&产品信息&关于我们&退出游戏&";

	private int menuCursor = 0;

	public final String developerInfo = "开发商：& 示例网络软件开&  发工作室。&更多精彩请访问&  wap.mobilegames.example。";
	public final String versionInfo = "游戏名称：狮王争霸&版本号：1.0.0&程序大小：78K&占用内存：140K&资费：6元/次下载";
	private final String gameRules = "狮王争霸是一个很生动的舞狮游戏。小象阿蒙舞着狮头带领着小熊的狮尾一步步的跳上高低不一的木桩。&提示: 木桩不能站太久。&操作说明：&左右功能键--菜单&1键--控制狮尾上跳&4键--控制狮尾平跳&7键--控制狮尾下跳&3键--控制狮头上跳&6键--控制狮头平跳&9键--控制狮头下跳&5键/控制杆按钮--确定/开始";

	/**
	 * These values are menu row indexes: `menuCursor` is passed unchanged to `handleAction`, so
	 * row k of the list in `drawMenu` runs case k.
	 */
	private final static int ACTION_NEW_GAME = 0;
	private final static int ACTION_CONTINUE = 1;
	private final static int ACTION_RULES = 2;
	private final int menuItemCount = 4;

	private boolean soundOn = false;
	private SaveData settings = null;

	public GameCanvas(LionDance midlet, Display display)
	{
		setFullScreenMode(true);

		settings = new SaveData();
		// The sound flag is read from persisted settings, so the choice survives restarts.
		soundOn = settings.isSoundOn();

		this.midlet = midlet;
		this.display = display;
		// `getWidth`/`getHeight` are overridden below to return 176 and 208, so all layout uses
		// that size whatever the real screen is.
		screenWidth = getWidth();
		screenHeight = getHeight();

		navigator = new Navigator(this.display, this);

		music = new MusicPlayer();
		// The player is only opened here; it starts after the progress bar, and only if `soundOn`
		// is true.
		music.openPlayer("1.mid", "audio/midi");

		try
		{
			logoImage = Resources.loadImage("mocoo.png");
			logoFrames = Resources.loadImages("load", 3);
		} catch (Exception e)
		{
			System.out.println("error loading the logo");
		}
	}

	public void fillBackground(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 填充矩形
	 */
	public static void fillRectColor(Graphics g, int color, int x, int y,
			int w, int h)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	private void drawSplash(Graphics g)
	{
		int fcsW = 41;
		int fcsH = 29;
		fillBackground(g, 0x0);

		// Centres the 41x29 image: with the fixed 176x208 size, x=(176-41)/2=67 and
		// y=(208-29)/2=89.
		int fcsX = (screenWidth - fcsW) / 2;
		int fcsY = (screenHeight - fcsH) / 2;

		// `logoFrame` runs 0..3 in `run`, so this alternates between image 0 and image 1.
		int logo_frame = logoFrame % 2;

		if (logoFrame == 3)
		{
			g.drawImage(logoFrames[logo_frame], fcsX, fcsY, 20);
		} else
		{
			g.drawImage(logoFrames[logo_frame], fcsX, fcsY, 20);

			// For frames 0-2 the clip window rises 10 px per frame: frame 0 gives y=fcsY-10 and
			// frame 2 gives fcsY-30.
			int movePix = 10;
			int clipX = fcsX + fcsW;
			int clipY = fcsY - movePix - logoFrame * movePix;
			int clipW = logoFrames[2].getWidth() / 3;
			int clipH = logoFrames[2].getHeight();

			g.setClip(clipX, clipY, clipW, clipH);

			// Shifting the strip left by `logoFrame*clipW` puts its logoFrame-th third under the
			// clip window.
			g.drawImage(logoFrames[2], clipX - logoFrame * clipW, clipY, 20);
		}

		// The clip is reset to the whole screen, so the progress bar and later paints are not cut
		// to the strip window.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(Resources.whiteColor);

		// Bar x=(176-80)/2=48: a white track 80 px wide, with a green fill as wide as `progress`.
		int prgX = (screenWidth - progressMax) / 2;
		int prgY = 150;
		g.fillRect(prgX, prgY, progressMax, 10);

		g.setColor(Resources.greenColor);
		g.fillRect(prgX, prgY, progress, 10);
	}

	/**
	 * 显示菜单
	 * 
	 * @param g
	 */
	public void drawMenu(Graphics g)
	{
		g.setFont(Resources.defaultFont);
		if (menuOpen)
		{
			// Eight '&'-terminated entries that line up with `handleAction` cases 0-7; only entry
			// 5 changes, showing the current sound state.
			String itemString = "新游戏&继续游戏&游戏规则&排行榜&关于我们&音效: 关&更多游戏&退出游戏&";
			if (isSoundOn())
			{
				itemString = "新游戏&继续游戏&游戏规则&排行榜&关于我们&音效: 开&更多游戏&退出游戏&";
			}
			drawTextBox(g, itemString, Resources.greenColor,
					Resources.lightGreenColor, screenWidth, screenHeight, menuCursor);
			MessageCanvas.drawSoftKeys(g, Resources.greenColor, "返回", "选择",
					screenWidth, screenHeight);
		} else
		{
			MessageCanvas.drawSoftKeys(g, Resources.greenColor, "开始", "选项",
					screenWidth, screenHeight);
		}
	}

	/**
	 * 显示菜单
	 * 
	 * @param g
	 * @param menuItem
	 * @param borderColor1
	 * @param borderColor2
	 * @param SCREEN_WIDTH
	 * @param SCREEN_HEIGHT
	 * @param SELECTED_INDEX
	 */
	public static void drawTextBox(Graphics g, String menuItem,
			int borderColor1, int borderColor2, int SCREEN_WIDTH,
			int SCREEN_HEIGHT, int SELECTED_INDEX)
	{
		if (menuItem == null)
		{
			return;
		}
		String TEXT = menuItem;
		int gHeight = g.getFont().getHeight();
		int i = 0;
		int npos = 0;
		int lpos = 0;
		// The first pass counts '&' separators to get the row count; text after the last '&' is
		// never drawn.
		while ((npos = TEXT.indexOf("&", lpos)) != -1)
		{
			i++;
			lpos = npos + 1;
		}
		// With width 176 the box is 2*176/3+5=122 wide and starts at x=(176-122-6)/2=24.
		int TEXT_WIDTH = 2 * SCREEN_WIDTH / 3 + 5;
		int TEXT_HEIGHT = i * (gHeight + 1);
		int LEFT_BORDER = (SCREEN_WIDTH - TEXT_WIDTH - 6) / 2;
		int TOP_BORDER = (SCREEN_HEIGHT - TEXT_HEIGHT - gHeight - 6) / 2;

		// Three nested fills make the frame: an outer rectangle in the border colour, then a black
		// inset, then the white text area.
		fillRectColor(g, borderColor1, LEFT_BORDER, TOP_BORDER, TEXT_WIDTH + 6,
				TEXT_HEIGHT + 5);
		fillRectColor(g, 0x000000, LEFT_BORDER + 2, TOP_BORDER + 2,
				TEXT_WIDTH + 2, TEXT_HEIGHT + 2);
		fillRectColor(g, Resources.whiteColor, LEFT_BORDER + 3, TOP_BORDER + 3, TEXT_WIDTH,
				TEXT_HEIGHT - 1);
		lpos = 0;
		i = LEFT_BORDER + 6;
		int j = TOP_BORDER + 5;
		int k = 0;
		int textH = gHeight + 1;
		while ((npos = TEXT.indexOf("&", lpos)) != -1)
		{
			// The selected row gets a band in `borderColor2` and an orange dot at its left edge.
			if (k == SELECTED_INDEX)
			{
				fillRectColor(g, borderColor2, i - 3, j - 2, TEXT_WIDTH,
						gHeight + 1);
				g.setColor(Resources.orangeColor);
				g.fillArc(i + 1, j - 1, textH - 2, textH - 2, 0, 360);
			}
			g.setColor(0x00);
			// Text starts 25 px right of the row origin to leave room for the dot; anchor 20 is
			// TOP|LEFT.
			g.drawSubstring(TEXT, lpos, (npos - lpos), i + 25, j, 20);
			k++;
			j += textH;
			lpos = npos + 1;
		}
	}

	protected void setAnimating(boolean animating)
	{
		// startGame's setAnimating(false) holds the menu animation loop while the game screen is
		// shown.
		paused = !animating;
	}

	protected void exitGame()
	{
		midlet.exitGame();
	}

	public int getHeight()
	{
		return 208;
	}

	public int getWidth()
	{
		return 176;
	}

	public void initScreens()
	{
		infoScreen = new MessageCanvas(navigator);
		gameScreen = new GameCanvas2(this, infoScreen);
		gameScreen.loadImages();
		gameScreen.setNavigator(navigator);
	}

	public boolean isSoundOn()
	{
		return soundOn;
	}

	/**
	 * Dispatches on a menu row index; values outside 0-7 match no case and do nothing.
	 */
	public void handleAction(int action)
	{
		switch (action)
		{
			case ACTION_NEW_GAME:
				startGame();
				break;
			case ACTION_CONTINUE:
				continueGame();
				break;
			case ACTION_RULES:
				showRules();
				break;
			case 3:
				showRankingList();
				break;
			case 4:
				showAbout();
				break;
			case 5:
				toggleSound();
				// A repaint is needed so the sound label in `drawMenu` shows the new state.
				repaint(0, 0, screenWidth, screenHeight);
				break;
			case 6:
				try
				{
					// The link is handed to the platform and then the MIDlet ends itself; if
					// `ConnectionNotFoundException` is thrown, the MIDlet keeps running.
					midlet.platformRequest("http://wap.mobilegames.example");
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
				} catch (ConnectionNotFoundException cnfe)
				{
				}
				break;
			case 7:
				exitGame();
				break;
		}
	}

	public void keyPressed(int key)
	{
		// Keys are ignored until `run` has reached the menu phase.
		if (phase != 2)
		{
			return;
		}
		switch (key)
		{
			// The right soft key opens the menu or selects, and the left one closes it or starts a
			// game. They return before getGameAction is consulted.
			case GameCanvas2.KEY_MENU_SELECT:
			case GameCanvas2.KEY_MENU:
				if (!menuOpen)
				{
					menuOpen = true;
					repaint(0, 0, screenWidth, screenHeight);
				} else
				{
					handleAction(menuCursor);
				}
				return;
			case GameCanvas2.KEY_CLEAR:
			case GameCanvas2.KEY_SELECT:
				if (menuOpen)
				{
					menuOpen = false;
					repaint(0, 0, screenWidth, screenHeight);
				} else
				{
					handleAction(ACTION_NEW_GAME);
				}
				return;
		}
		// Keys that are not soft keys are mapped to game actions; only FIRE, UP and DOWN do
		// anything.
		switch (getGameAction(key))
		{
			case FIRE:
				if (menuOpen)
				{
					handleAction(menuCursor);
				} else
				{
					handleAction(ACTION_NEW_GAME);
				}
				break;
			case UP:
				if (menuOpen)
				{
					// Moving up wraps over eight rows: 0 becomes (0+7)%8=7.
					menuCursor = (menuCursor + 7) % 8;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
			case DOWN:
				if (menuOpen)
				{
					// Moving down wraps: 7 becomes (7+1)%8=0.
					menuCursor = (menuCursor + 1) % 8;
					repaint(0, 0, screenWidth, screenHeight);
				}
				break;
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			default:
				return;
		}
	}

	public void paint(Graphics g)
	{
		if (phase == 0)
		{
			g.drawImage(logoImage, 30, 50, 20);
		} else if (phase == 1)
		{
			drawSplash(g);
		} else if (phase == 2)
		{
			logoImage = menuFrames[0];
			g.drawImage(logoImage, 0, 0, 20);
			// The overlay is drawn only on even `animFrame` values, so it blinks with each 800 ms
			// tick of `run`.
			if (animFrame % 2 == 0)
			{
				g.drawImage(menuFrames[1], 32, 22, 20);
			}
			g.setFont(Resources.defaultFont);
			drawMenu(g);
		}
	}

	/**
	 * `paused` is cleared so that `run`'s pause wait exits and sees `stopped`.
	 */
	private void stopLoop()
	{
		paused = false;
		stopped = true;
	}

	public void stopAll()
	{
		stopLoop();
		if (gameScreen != null)
		{
			gameScreen.stopGame();
		}
		if (music != null)
		{
			music.release();
		}
	}

	public void run()
	{
		// Progress rises 8 per 200 ms tick, so 80 is reached after 10 ticks, about two seconds.
		int step = 8;

		try
		{
			if (phase == 0)
			{
				repaint(0, 0, screenWidth, screenHeight);
				menuFrames = Resources.loadImages("logo", 2);
				// The logo stays up for one second before the progress phase starts.
				Thread.sleep(1000);
				phase = 1;
			}

			logoFrame = 0;

			while (!progressDone || progress < progressMax)
			{
				logoFrame = (logoFrame + 1) % 4;
				progress += step;
				if (progress >= progressMax)
				{
					progress = progressMax;
					progressDone = true;
				}
				repaint(0, 0, screenWidth, screenHeight);
				Thread.sleep(200);
			}

			phase = 2;
			repaint(0, 0, screenWidth, screenHeight);
			// The splash frames are dropped and a collection is requested once the splash has been
			// shown.
			logoFrames = null;
			System.gc();

			if (soundOn)
			{
				music.play(-1);
			}

			while (!stopped)
			{
				// While paused, the thread polls once a second.
				while (paused)
				{
					Thread.sleep(1000);
				}
				// `stopped` is checked again after the wait because `stopAll` sets it while also
				// clearing `paused`.
				if (stopped)
				{
					return;
				}
				if (!menuOpen)
				{
					animFrame = (animFrame + 1) % 2;
					repaint(0, 0, screenWidth, screenHeight);
				}
				Thread.sleep(800);
			}
		} catch (Exception ie)
		{
		}
	}

	protected void showAbout()
	{
		infoScreen.setMessage("关于我们", developerInfo);
		infoScreen.returnToCanvas();
	}

	protected void showRules()
	{
		infoScreen.setMessage("游戏规则", gameRules);
		infoScreen.returnToCanvas();
	}

	protected void showProductInfo()
	{
		infoScreen.setMessage("产品信息", versionInfo);
		infoScreen.returnToCanvas();
	}

	protected void showRankingList()
	{
		infoScreen.showRankingList();
	}

	/**
	 * `phase` is reset to 0 before the thread starts so that `run` begins with the logo.
	 */
	public void startThread()
	{
		phase = 0;
		new Thread(this).start();
	}

	protected void startGame()
	{
		setAnimating(false);
		gameScreen.startGame();
		display.setCurrent(gameScreen);
	}

	protected void continueGame()
	{
		gameScreen.restartLevel();
		display.setCurrent(gameScreen);
	}

	protected void toggleSound()
	{
		if (music != null)
		{
			// The new value is persisted first and then mirrored in memory; nothing changes when
			// no player exists.
			settings.setSoundOn(!soundOn);
			soundOn = !soundOn;
			if (!soundOn)
			{
				music.stop();
			} else
			{
				music.play(-1);
			}
		}
	}
}
