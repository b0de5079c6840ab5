/*
 * Runs a four-level game screen on its own thread and layers a pause menu, level intros, pass and
 * fail images and an SMS unlock page over a GameScene board. The int state picks what paint draws,
 * what keys do and what each pass of run does; setState changes it and restarts the intro
 * counters. keyPressed and run share state, level and paused: run advances the board and switches
 * to pass or fail once the board is ready, while keys move between help, intro, play and pass.
 * setNavigator and loadImages must be called before startGame, because the thread and key paths
 * use navigator and board.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas2 extends Canvas implements Runnable {
	
	
	
	/**
	 * Indexed by level-1 in the intro, so level must be 1 to 4 whenever LEVEL_STATE is drawn.
	 */
	private static final String[] levelNames = { "一", "二", "三", "四" };
	/**
	 * Serves both as the number of pause-menu items and as the number of intro animation steps.
	 */
	private static final int MAX_ITEMS = 6;
	private static final int LAST_LEVEL = 4;
	/**
	 * Target length of one play frame in ms; the intro and lose states also sleep this long per
	 * pass.
	 */
	private static final int FRAME_MS = 150; 


	/**
	 * Cycles 0,1 while in LOSE_STATE; setState resets it.
	 */
	private int animFrame;   
	private int screenHeight;
	private int screenWidth;

	private MessageCanvas rankingCanvas;
	private Navigator navigator;
	private Image failImage;
	private GameScene board;
	/**
	 * Holds one of the state constants below or 888, the SMS unlock page.
	 */
	private int state;
	private Image helpImage;
	/**
	 * Level that restartLevel resumes from; setLevel keeps it equal to level, and leaving the SMS
	 * page lowers both.
	 */
	private int reachedLevel;
	private int level;  
	/**
	 * Intro animation step from 0 to 6; at 6 the box fills the screen and the text appears.
	 */
	private int stepCount;

	/**
	 * Written by the key thread and read by the run thread, hence volatile; the loop also exits
	 * when thread no longer names it.
	 */
	private volatile boolean running ;
	private volatile Thread thread;

	private GameCanvas menu;
	private Image passImage;

	private int selected;
	/**
	 * While set, paint overlays the menu, keys go to handleMenuKey, and run takes its idle branch,
	 * so the board and timer stop.
	 */
	private volatile boolean paused;
	/**
	 * Its stored int is read at each pass to decide whether the SMS page comes first.
	 */
	private SaveData progress;

	public GameCanvas2(GameCanvas menuCanvas, MessageCanvas msgCanvas) {
		this.paused = false;
		this.running = false;
		this.selected = 0;
		this.animFrame = 0;
		this.stepCount = 0;
		this.level = 1;
		this.reachedLevel = 1;
		this.state = 1; 
		this.failImage = null;
		this.passImage = null;
		this.helpImage = null;
		this.rankingCanvas = null;
		this.board = null;
		this.menu = null;
		this.navigator = null; 		
 
		// Starts non-null so the first compareTo in wrapText works.
		this.lastText = "";

		this.setFullScreenMode(true);  
		this.progress = new SaveData();
		
		this.screenWidth = this.getWidth();
		// Fixed to match getHeight, as the width matches getWidth.
		this.screenHeight = 208;  
		this.menu = menuCanvas;
		this.rankingCanvas = msgCanvas;
 
	}  
	 

	/**
	 * Cached state for the wrapped text page.
	 */
	int lineCount;
	/**
	 * Lines from the last wrap; null until wrapText first runs, so the scroll checks need a prior
	 * paint of the SMS page.
	 */
	String[] lines;  
	/**
	 * Whole lines that fit in the wrap height.
	 */
	int visibleLines;  
	boolean wrapped; 
	String lastText; 
	int wrapHeight; 
	int lineWidth; 
	/**
	 * Index of the first line drawn.
	 */
	int scrollTop; 
 
	public boolean canScrollDown() { 
		if (this.scrollTop + this.visibleLines < this.lines.length)
			return true;
		return false;
	}
	
	public boolean canScrollUp() {
		if (this.scrollTop > 0) {
			return true;
		}
		return false;
	}

	public void scrollDown() {
		if (this.scrollTop + this.visibleLines < this.lines.length)
			this.scrollTop++;
	}

	/**
	 * Wraps the text and draws the visible lines inside the given area.
	 * 
	 * @param g
	 * @param text
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 */
	public void drawScrollText(Graphics g, String text, int left, int top,
			int width, int height) { 
		// Returns at once when the text is unchanged, so the scroll position survives repaints.
		wrapText(g, text, left, top, width, height);
		
		g.setClip(left, top, width, height);
		// Draws one line beyond visibleLines so a partly visible bottom line shows, cut off by the
		// clip.
		for (int i = scrollTop; i < lines.length && i < (scrollTop
				+ visibleLines + 1); ++i) {
			g.drawString(lines[i], left, top, Graphics.TOP
					| Graphics.LEFT);
			// Same line pitch (font height + 2) that visibleLines is computed with.
			top += g.getFont().getHeight() + 2;
		} 
		// Restores a fixed 220 square clip, which covers the whole 176x208 screen.
		g.setClip(0, 0, 220, 220);
	}

	public void resetScroll() {
		wrapped = true;
		scrollTop = 0;
		lineCount = 0;
	}

	public void wrapText(Graphics g, String text, int left, int top, int width,
			int height) {

		// The space is needed because the last-character branch emits text only up to index i; for
		// "ab" the text becomes "ab ", i reaches 2 and the line is "ab".
		if (text == null)
			text = " ";
		else
			text = text + " ";

		if (lastText.compareTo(text) == 0) {
			return;  
		} else { 
			lastText = text;
			resetScroll();
			lineWidth = width;
			wrapHeight = height;

			// At most 100 lines fit: the loop enters only while count <= 98 and one pass adds at
			// most two; further text is dropped.
			String[] temp = new String[100];
			int i = 0, j = 0;
			int count = 0;

			// For example a 200 px area with a 12 px font gives 200 / 14 = 14 visible lines.
			visibleLines = height / (g.getFont().getHeight() + 2);

			// '^' forces a line break; other lines break when they reach the width
			while (i < text.length() && count <= 98) {
				// Emits the text since j and restarts after the marker, so consecutive '^' give
				// empty lines.
				if (text.charAt(i) == '^') {
					String sub = text.substring(j, i);
					j = i + 1;
					temp[count++] = sub;
				} else if (i == text.length() - 1) {
					String sub = text.substring(j, i);
					if (g.getFont().stringWidth(sub) >= width) {
						// If the text including the last real character is too wide, that
						// character goes on its own line.
						sub = text.substring(j, i - 1);
						temp[count++] = sub;
						sub = text.substring(i - 1, i);
						temp[count++] = sub;
					} else
						temp[count++] = sub;
					break;
				} else {
					String sub = text.substring(j, i);
					// Character i-1 made the line too wide, so the line ends before it and the
					// next line starts at it.
					if (g.getFont().stringWidth(sub) >= width) {
						sub = text.substring(j, i - 1);
						j = i - 1;
						temp[count++] = sub; 
					} 
				} 
				i++;
			}

			// Old arrays are cleared and collection requested before allocating, so a new array
			// sized exactly count replaces them.
			if (lines != null) {
				int loop = 0;
				for (loop = 0; loop < lines.length; loop++)
					lines[loop] = null;
				lines = null;

				System.gc();
			}

			if (lines == null) {
				lines = new String[count];
				for (int j1 = 0; j1 < lines.length; j1++)  
					lines[j1] = temp[j1];
			}
			
 
			lineCount = count;

			if (temp != null) {
				int loop = 0;

				for (loop = 0; loop < temp.length; loop++)
					temp[loop] = null;

				temp = null;
				
				System.gc();

			}
		}
	}
 

	 
	
	public void scrollUp() {
		if (scrollTop > 0)
			scrollTop--;
	}
	
	/**
	 * Stops the loop after its current pass, restarts the menu animation, records the menu as
	 * navigator's screen and shows it.
	 */
	private void returnToMenu() {		
		stopThread();
		menu.setAnimating(true); 		
		navigator.setScreen(this.menu);
		navigator.display.setCurrent(this.menu);
	}

	private void drawState(Graphics g) {

		// Exactly one state is drawn per paint; the pause menu is then drawn on top of it.
		if (state == GRAPHICS_STATE) { 
			board.render(g);
		}
		else if(state==LEVEL_STATE) {   
			drawLevelIntro(g); 
		} 
		else if(state==HELP_STATE) { 
			// Anchor 20 is TOP|LEFT.
			g.drawImage(helpImage, 0, 0, 20);  
		} 
		else if(state==PASS_STATE) { 
			g.drawImage(passImage, 0, 0, 20); 
			
		}
		else if(state==LOSE_STATE) {
			drawFailImage(g);
		}
		else if(state==888) { 
			drawHelp(g); 
		}
		
		if(paused)
			drawMainMenu(g);
		
	}
	
	
	
	private void drawFailImage(Graphics g)
	{
		g.drawImage(failImage, 0, 0, 20);
	}

	 
	
	private void drawLevelIntro(Graphics g) { 
		
		// Box grows with stepCount: at step 3 it is 3*176/6 = 88 by 3*208/6 = 104, centred at (44,
		// 52); at step 6 it covers the screen.
		int boxWidth = stepCount * screenWidth / MAX_ITEMS; 

		int boxHeight = stepCount * screenHeight / MAX_ITEMS;
		int startX = (screenWidth - boxWidth) / 2;
		int startY = (screenHeight - boxHeight) / 2;
		

		g.setColor(0);
		g.fillRect(startX, startY, boxWidth, boxHeight); 
		if(stepCount>=6) {
			g.setColor(Resources.whiteColor);
			// Anchor 17 is TOP|HCENTER, centring the text on screenWidth/2.
			g.drawString("第 " + levelNames[level-1] + " 关", screenWidth / 2,
					screenHeight / 2, 17); 
			g.drawString("请按控制杆键或5键开始", screenWidth / 2,
					screenHeight / 2+50, 17);
		}
	} 
	
	public void drawMainMenu(Graphics g)
	{
		g.setFont(Resources.defaultFont);
		MessageCanvas.drawSoftKeys(g, Resources.greenColor, "返回", "选择", screenWidth, screenHeight);
		// Items are '&'-separated for drawTextBox; only the sound label differs between the two
		// strings, following menu.isSoundOn().
		String soundString="主菜单&"
			   + "游戏规则&"+"排行榜&" + "关于我们&"+"音效: 关&"+"退出游戏&";
		 if(menu.isSoundOn())
		 soundString="主菜单&"
			   + "游戏规则&"+"排行榜&" + "关于我们&"+"音效: 开&"+"退出游戏&";
		 GameCanvas.drawTextBox(g, soundString,  Resources.greenColor,
			Resources.lightGreenColor, screenWidth, screenHeight, selected);
	}
	
	
	private void drawHelp(Graphics g) { 
		g.setColor(Resources.whiteColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawString("系统提示", 80, 5, 20);
		// '^' breaks lines; the run of trailing markers adds empty lines below the text, extending
		// how far it can scroll.
		this.drawScrollText(g,"        您可以按 \"发送\" 软键发送短信(收费一元)后，进入下一关,也可以按右软键回到主菜单，从头开始游戏." +
				"^" + "欢迎加入示例工作室玩家群：10000000。" +
				"^^^^^^^" ,
				10, 25, 150, 200);
		MessageCanvas.drawSoftKeys(g, Resources.greenColor, "返回", "发送", screenWidth, screenHeight);
	}

	
	/**
	 * Fixed screen size used in place of the device's, here and in the constructor.
	 */
	public int getHeight() {
		return 208;
	}

	public int getWidth() { 
		return 176;
	}

	
	/**
	 * Maps fixed keypad digits to board action codes; any other key is ignored.
	 */
	private void handleBoardKey(int key) {
		switch (key) {
		
		case '1':
			board.onPlayerAction(1);
			break;

		case '3':
			board.onPlayerAction(0);
			break;

		case '4':
			board.onPlayerAction(2);
			break;

		case '6':
			board.onPlayerAction(4);
			break;

		case '7':
			board.onPlayerAction(5);
			break;

		case '9':
			board.onPlayerAction(3);
			break;
		}
	}

	/**
	 * board is created here, so this must run before startLevel, whose setLevel calls
	 * board.startLevel; a failure is only printed.
	 */
	public void loadImages() {
		try { 
			board = new GameScene(screenWidth, screenHeight);
			passImage=Resources.loadImage("pass.png");
			helpImage=Resources.loadImage("help.png");
		} catch (Exception e) {
			System.out.println("error loading the scene images in maincanvas");
		}
	}
	
	
	public void handleMenuKey(int key) {  
		// Either soft key of this pair just closes the menu.
		if (key == KEY_SELECT || key == KEY_CLEAR) { 
			unpause();
			return ;
		}
		int action = this.getGameAction(key);
		
		// The other soft-key pair acts like FIRE on the highlighted item.
		if(key==KEY_MENU || key==KEY_MENU_SELECT ) { 
			action=Canvas.FIRE;   
		}
		
		switch (action) {
		case Canvas.FIRE: 
			// Item 0 leaves for the main menu. Items 1-4 go to the menu canvas as selected+1 and
			// item 5 as action 7 (退出游戏, past 更多游戏), with this canvas as the return screen.
			// Item 4 repaints to refresh the sound label.
			if(selected==0)
				this.returnToMenu(); 
			else {

				navigator.setScreen(this);
				// Item 4 changes the sound setting, hence the repaint.
				menu.handleAction(selected == 5 ? 7 : selected + 1);
				if(selected==4)
				{					
					this.repaint();
				}
			} 
			break;
		case Canvas.DOWN:
			// Wraps around: from item 5 down goes to 0, and from 0 up gives (0+5)%6 = 5.
			selected = (selected + 1) % MAX_ITEMS;
			this.repaint(0,0,screenWidth,screenHeight);
			break;
		case Canvas.UP: 
			selected = (selected+ MAX_ITEMS-1) % MAX_ITEMS;
			this.repaint(0,0,screenWidth,screenHeight);
			break;
		}
	}
	/**
	 * Soft key codes; each positive value and its negative are handled alike throughout.
	 */
	static final int KEY_MENU =22;
	static final int KEY_MENU_SELECT =-22;
	static final int KEY_SELECT =21;
	static final int KEY_CLEAR = -21;

	/**
	 * Order matters: an open menu takes every key, then soft keys open it, except on the SMS page
	 * where they send or leave.
	 */
	public void keyPressed(int keyCode) {
		 
		if(paused) {			
			handleMenuKey(keyCode);
			return;
		}
		else if (keyCode == KEY_MENU
				|| keyCode == KEY_MENU_SELECT
				|| keyCode == KEY_CLEAR
				|| keyCode == KEY_SELECT
				) {
			if(state!=888)
			{
				pause();
				
				return;
			}
		}
		int action = this.getGameAction(keyCode); 
		
		if(state==GRAPHICS_STATE) { 
			handleBoardKey(keyCode);
		}	 
		else if(state==888) { 
			// mapKeyCode folds each soft-key pair into KEY_MENU or KEY_SELECT, so those two cases
			// receive all four codes.
			switch(this.mapKeyCode(keyCode))
			{
			case Canvas.UP: 
				if(canScrollUp())
					this.scrollUp();
				repaint();
				break;
			case Canvas.DOWN:
				if(canScrollDown())
					this.scrollDown();
				repaint();
				break; 
			case KEY_CLEAR: 
			case KEY_SELECT:
				// level was already advanced when the level was passed, so stepping back makes
				// restartLevel replay the level just cleared.
				this.returnToMenu();
				this.level--;
				this.reachedLevel=level;			
				repaint();
				break;
			case KEY_MENU_SELECT:
			case KEY_MENU:
				SmsSender dispatcher=new SmsSender();
				// A result of 0 counts as sent: the level is saved and its intro starts; otherwise
				// the page returns to the menu as on back.
				if(0==dispatcher.sendDefault())
				{	
					progress.saveInt(this.level);
					if(level <= LAST_LEVEL)
					{ 
						this.setState(LEVEL_STATE); 
						repaint();
						return;
					} 
					this.returnToMenu(); 
					this.level--;
					this.reachedLevel=level;
					repaint();
					return;
				}else {
					this.returnToMenu();
					this.level--;
					this.reachedLevel=level;
				}
				
				repaint();
				break;
			} 
		
		}
		else if(action == Canvas.FIRE){
			if(state==HELP_STATE) 
				this.setState(LEVEL_STATE);  
			
			else if(state==LEVEL_STATE) {
				this.setState(GRAPHICS_STATE);   
			}
			else if(state==PASS_STATE) { 				
				// Trace: passing level 1 leaves level 2 and, with nothing stored above 0, shows
				// the SMS page; sending saves 2, which at level 4 shows the page again, and
				// sending there saves 4.
				int old=progress.loadStoredInt();
				switch(level) {
				case 2:
					if(old<=0)
					{
						this.setState(888);
						repaint();						
						return;
					}
					break;
				case LAST_LEVEL:
					if(old>0)
					{
						if(old==2)  
						{	
							this.setState(888);
							repaint();
							
							return;
							
						}
					}
					break;
				}
				// Level 5 means the last level was passed; stopping the thread lets run, which set
				// show, return to the menu.
				if( level<=LAST_LEVEL)
				{ 
					this.setState(LEVEL_STATE);
				} 
				else  
					stopThread(); 
			} 
			else if(state==LOSE_STATE) 
				stopThread(); 
			
		}  
		
	}
	
	
	public void keyReleased(int keyCode) {
		if(state == 1) {
		}
	}

	private void loadFailImage() {
		try {
			failImage = Resources.loadImage("fail.png");
		}
		 catch (Exception e) {
			 System.out.println("error loading end picture");
		 }
	}

	private void setLevel( int toLevel) {
		this.level=toLevel;		
		reachedLevel=level;
		// Keeps reachedLevel in step and loads the level into the board.
		this.board.startLevel(toLevel);// 设置关数.
	}

	/**
	 * Returns KEY_MENU or KEY_SELECT for the soft keys and the game action for any other key.
	 */
	public int mapKeyCode(int keyCode) {
		if (keyCode != KEY_MENU && keyCode != KEY_MENU_SELECT) {
			if (keyCode != KEY_SELECT && keyCode != KEY_CLEAR) {
				return getGameAction(keyCode);
			}
			return KEY_SELECT;
		}
		return KEY_MENU;
	}

	protected void paint(Graphics g) {
		drawState(g);
	}
	
	
	public synchronized void pause() { 
		// Only sets the flag and repaints; run keeps looping in its idle branch until unpause.
		paused = true;//桌面保持pause，菜单界面显示repaint.
		repaint(0, 0, screenWidth, screenHeight);
	}

	public void stopGame() {
		stopThread();
	}

	private void resetGame() {
		// running is set before the thread starts so the loop condition holds on its first check.
		running = true;
		paused = false;
		animFrame=0; 
		level=1;
	}

	public synchronized void unpause() {
		paused = false; 
		this.repaint(0, 0, screenWidth, screenHeight);
	}

	private static final int LOSE_STATE =5;
	private static final int PASS_STATE =2;
	private static final int GRAPHICS_STATE =1;
	private static final int LEVEL_STATE =3; 
	private static final int HELP_STATE =6;

	public void run() {

		int firstIdle = 1;
		long lastTick = System.currentTimeMillis();
		
		// The board's delay is counted down once per second of play time.
		long tickMs = 1000;
		long idleOffset = 0;
		boolean show = false;
		try {
			while (running && thread == Thread.currentThread()) { 
				
				 if(state==GRAPHICS_STATE && !paused) 
				{
					firstIdle = 1;
					long frameStart = System.currentTimeMillis();
					// A 1 ms slack lets a tick fire on a wakeup a little short of a full second.
					if (System.currentTimeMillis() - lastTick >= tickMs - 1) {
						lastTick = System.currentTimeMillis();

						if (!this.board.isReady()) {
							this.board.decrementDelay();
						}
					}
					
					this.advanceFrame();
					this.repaint(0, 0, screenWidth, screenHeight);
					// Forces the frame onto the screen before readiness is checked.
					this.serviceRepaints();
			
					if(board.isReady())
					{
						// Holds the last frame for 1.5 s, then isRunning decides between win and
						// loss.
						Thread.sleep(1500);
						
						if(board.isRunning()) {
								if( level<LAST_LEVEL)
								{  
									int time=this.board.getRemainingTime(); 
									// The remaining time is the score for that level; a new record
									// opens the score form with this canvas as return screen.
									rankingCanvas.addScore(level,time);
									if(rankingCanvas.isNewRecord()) {  
										navigator.setScreen(this); 
										rankingCanvas.showPopup(); 
									} 
								 
									// The board moves to the next level before the pass image, so
									// restartLevel and the next intro use it.
									setLevel(++level);
									this.setState(PASS_STATE);
									
									repaint(0,0,screenWidth,screenHeight);
								} 
								else { 
									int time=this.board.getRemainingTime(); 
									rankingCanvas.addScore(level,time);
									if(rankingCanvas.isNewRecord()) {  
										navigator.setScreen(this); 
										rankingCanvas.showPopup(); 
									} 	
									// One past the last level marks the game as finished for the
									// pass handling in keyPressed.
									level=LAST_LEVEL+1;
									this.setState(PASS_STATE);
									repaint(0,0,screenWidth,screenHeight);
									show = true;
								}
						}
						else  {			
							loadFailImage();
							setState(LOSE_STATE);
							show = true;
						}  
					}

					long elapsed = System.currentTimeMillis() - frameStart;

					// For example an update taking 40 ms is followed by a 110 ms sleep; a frame
					// over 150 ms only yields.
					if (elapsed < FRAME_MS) {
						Thread.sleep(FRAME_MS - elapsed);
					} 
					else 
					{ 
						Thread.yield(); 
					}
				} 
				else if(state==LEVEL_STATE) { 
					
					// Steps the intro until step 6, then only sleeps while waiting for FIRE.
					if( stepCount<MAX_ITEMS ) {
						this.advanceFrame();
						this.repaint(0, 0, screenWidth, screenHeight);
					} 
					Thread.sleep(FRAME_MS);
				}
				else if(state==LOSE_STATE) {
					this.advanceFrame(); 
					Thread.sleep(FRAME_MS);
					repaint(0,0,screenWidth,screenHeight);
					
				}
				else {
					// The first pass of each idle spell records how far into the current second the
					// timer was. lastTick then trails the clock by that amount, so idle time does not
					// count toward the one-second tick.
					if (firstIdle == 1) {
						idleOffset = System.currentTimeMillis() - lastTick;
						firstIdle = 0;
					}

					lastTick = System.currentTimeMillis() - idleOffset;
					Thread.sleep(50);
				}

			}
			// A finished game returns to the menu once the loop has stopped
			if (show) {
				menu.setAnimating(true);
				navigator.setScreen(this.menu);
				navigator.display.setCurrent(this.menu);
			}
		} catch (InterruptedException e) {
		}

	}

	public void setNavigator(Navigator n) {
		this.navigator = n;

	}
 
	
	private void setState(int state) {
		this.state=state;   
		// Every state change restarts both counters, so each intro animates from an empty box.
		this.animFrame=0;
		this.stepCount=0;
	}
	
 

	/***
	 * Starts a new game from the first level.
	 */
	public void startGame() { 
		startLevel(1);
	} 
	
	public void restartLevel() { 
		startLevel(reachedLevel);
	} 

	private void startLevel( int toLevel) { 
		// Ignores levels outside 1 to 4, and any start while the loop still runs; stopThread must
		// clear running first.
		if (toLevel < 1 || toLevel > LAST_LEVEL)
			return;

		if (running) {
			return;
		}
		
		resetGame();  		
		setLevel(toLevel);
		// Level 1 opens with the help image, later levels go straight to the intro.
		if(level==1)
			this.setState(HELP_STATE);
		else
			this.setState(LEVEL_STATE);
		
		(thread = new Thread(this)).start(); 
	}

	public void stopThread() {
		// Only clears the flag, so the loop exits after its current pass and sleep. A thread that a
		// new game has replaced exits then too.
		running = false;
	}

	/**
	 * Called once per pass of run; what it advances depends on state.
	 */
	public void advanceFrame() { 
		if (this.state == GRAPHICS_STATE) { 
			board.update();
		} 
		else if(state==LOSE_STATE) {
			animFrame=(animFrame+1)%2; 
		}else if(state==LEVEL_STATE) {
			// The guard stops stepCount at 6, so the modulo never wraps it back to 0.
			if(stepCount<MAX_ITEMS)
			stepCount=(stepCount+1)%7;
		}
	}

   
}
