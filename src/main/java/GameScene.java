import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene
{
	// Animation counter for the fire
	private int frameIndex = 0;


	// Constants
	private static final int MAX_ROWS = 8;
	private static final int GRAVITY = 4;

	private static final int FIRST_INDEX = 1;
	private static final int SLOT_COUNT = 6;
	private static final int PANEL_OFFSET = 16 ;
	private static final int TILE_GAP = 10;
	private static final int NO_INDEX = 0;
	private static final int ROW_OFFSET = 12;


	private static final int LEVEL_STEP = 2;
	private static final int MAX_TIME = 120;
    private static final int MAX_STEP = 6;

    private Image background;
    private Image[] stubImages[];
    private Image panelImage;
    private Image[] numberImages;
    private Image[] player1Images;
    private Image[] player2Images;
	private Image[] lionImages;
	private Image[] hudImages;
	private Image[] fireImages;

    private Entity[] tokens;
  	private Entity[] markers;
  	private Entity flag;

    private int tailIndex;
    private int headIndex;
    private int focusIndex;
	private int level = 0;
    private int slotSpacing;
    private int maxCount;
    private int activeCount = 0;
    private PlayerPair game;
	private int startHeight;
	private int timeLeft;
	private int started;
	private boolean levelOver;
	private int moves = 0;
	private Random random;
	private int lastX = 0;
	private final int slotSpeeds[];
	private final int difficultyThresholds[];
	private static final int DIFFICULTY_STEPS[] = new int [] { 3, 2, 2};

	private final int screenWidth;
	private final int screenHeight;


  	public GameScene(int _screenWidth, int _screenHeight)
  	{
		maxCount = 0;
		focusIndex = -1;
	    frameIndex = 0;
	    headIndex = 0;
	    tailIndex = 0;
	    timeLeft = 0;
	    startHeight = MAX_ROWS;
	    slotSpacing = 0;
	    game = null;
	    markers = new Entity[SLOT_COUNT];
	    tokens = new Entity[MAX_STEP * 2];
	    flag = new Entity();


        background = null;
        stubImages = new Image[2][3];
        lionImages = null;
        hudImages = null;
        fireImages = null;
        
        player2Images = null;
        player1Images = null;
        panelImage = null;
        numberImages = null;

        slotSpeeds = new int [] {1, 3, 4, 5, 7, 9};
        difficultyThresholds = new int[] {0, 40, 50, 100};

        random = new Random(System.currentTimeMillis());
  	    screenWidth = _screenWidth;
        screenHeight = _screenHeight;
	    loadImages();
	}

	/**
	 * With 4 as the per-tick fall step and 10 as the horizontal step, this is the starting
	 * vertical speed that covers delta horizontally. For delta 50 and height 0:
	 * -(4*2500/2)/(10*50) = -10. For height 20: -(5000+2000)/500 = -14. Integer division truncates
	 * toward zero.
	 */
	private int computeArc(int delta, int height)
	{
		// The distance between stubs is fixed, so use known formula
		// to calculate the needed arc
		return - (GRAVITY*delta*delta/2 + height*TILE_GAP*TILE_GAP)/
		            (TILE_GAP*delta);
	}

	// Places new stubs after the last one until the level's count is reached.
	private void placeSprites(int screenX, int screenY)
	{
		// The call that places the last stub is the only one that sets the flag. Each call adds
		// at most MAX_STEP-1 = 5 stubs into the ring of 12 slots.
		if (activeCount >= maxCount) {
			return;
		}

		int stepX = slotSpacing;
		int mX = 0;
		int freeIndex = 0;
		int screenCenterY = 0;

		// Begin from the offset to the left of the screen
		if (focusIndex < 0) {
			mX = TILE_GAP + getSlotWidth()/2;
		} else {
			mX = tokens[focusIndex].x+stepX;
		}

		screenCenterY = background.getHeight() - 8;

		// Place the next stub according to the prescribed spacing
		freeIndex = focusIndex;

		for (int i = 0; (i < MAX_STEP - 1) && (activeCount < maxCount); i++)
		{
			// Becomes stickCount, the number of stick pieces, and so sets the stub height.
			int slotSpeed = Math.abs(random.nextInt() % 3);
			// Finds the next hidden slot in the ring. Coming back to focusIndex means every slot
			// is in use.
			do {
				freeIndex = (freeIndex+1)%(MAX_STEP*2);
			} while (tokens[freeIndex].visible && freeIndex!= focusIndex);

			if (freeIndex == focusIndex) {
				break;
			}

			// Make a crumbling stub with a level-based probability
			int tokenKind = NO_INDEX;
			int score = Math.abs(random.nextInt() % 100);
			// level must be 1..4 to index this table. Level 1 has threshold 0, so it has no
			// crumbling stubs. Level 2 gives a 40% chance.
			if (score < difficultyThresholds[level-1] && focusIndex >= 0)
			{
				// Up to level 3, two crumbling stubs (kind 1) never follow each other.
				if (level <= DIFFICULTY_STEPS[0])
				{
					if (tokens[focusIndex].kind != 1) {
						tokenKind = 1;
					}
				} else {
					tokenKind = 1;
				}
			}

			tokens[freeIndex].showAt(tokenKind, mX, screenCenterY);
			// A crumbling stub lasts 20 ticks under the tail.
			tokens[freeIndex].crumbleTimer = MAX_TIME/6;

			// Prepare for the next iteration
			activeCount++;
			tokens[freeIndex].stickCount = slotSpeed;
			mX += stepX;
			focusIndex = freeIndex;
		}

		// All stubs placed: put the flag after the last one
		if (activeCount == maxCount)
		{
			int lastIndex = freeIndex;
			mX = tokens[lastIndex].x + stepX;
			// The flag floats 60 pixels above the top of the last stub.
			int heightY = getStubTop(lastIndex) - 60;

			flag.showAt(2, mX, heightY);
		}
	}

	public void render(Graphics g)
	{
		drawWorld(g);
	}

	private void drawHud(Graphics g)
	{
		Image img;
		final int TOP = Graphics.TOP;
		final int LEFT = Graphics.LEFT;

	    int x = 0;
	    int y = 0;

		final int INDENT = 2;
		int dy = 18;

		int width;

		img = panelImage;
        // Draw the panel below the background
        y = background.getHeight();
        g.drawImage(img, x, y, TOP|LEFT);

        // The panel items are centered on this line
        y += dy;
        x += INDENT;
        img = hudImages[0];
        g.drawImage(img, x, y - img.getHeight()/2, TOP|LEFT);
        x += img.getWidth();

        img = hudImages[1];
        int top = y - img.getHeight()/2;
        width = img.getWidth();

        // One piece of the bar for every 12 ticks left
        int count = timeLeft/12;
        for (int i = 0; i < count; i++)
        {
            g.drawImage(img, x, top, TOP|LEFT);
            x += width;
		}
		
		// The fire alternates each tick with the parity of frameIndex.
		int frame = frameIndex%2;
        img = fireImages[frame];
        // Draw the fire based on the frame of animation
        g.drawImage(img, x, y - img.getHeight()/2, TOP|LEFT);
	}

	private void drawPlaceholder(Graphics g)
	{
	}

	private void drawWorld(Graphics g)
	{
		final int TOP = Graphics.TOP;
		final int LEFT = Graphics.LEFT;
		final int BOTTOM = Graphics.BOTTOM;
		Image img;

		int mx = 0;
		int my = 0;

        // Draw background first
        img = background;
        g.drawImage(img, 0, 0, TOP|LEFT);

		// Draw the stubs
		for (int i = 0; i < MAX_STEP*2; i++)
		{
		    if (tokens[i].visible)
			{
			    drawTower(g, tokens[i]);
            }
        }

        // Draw the flag when it is on the screen
        if (flag.visible)
        {
            int x = flag.x;
            int y = flag.y;
            
            // The flag is drawn only strictly inside the screen width.
            if (x > 0 && x < screenWidth)
            {
				img = hudImages[2];
                g.drawImage(img, x, y, BOTTOM|LEFT);
            }
        }
        game.draw(g);

		// Show the expected choice in the first level
		if (level == 1 && checkPlayerStatus() == NO_INDEX)
		{
			int index = NO_INDEX;
			if (moves > 0)
			{
				index = classifyCurrent();
			}
			else
			{
				index = 1;
			}

			if (index == 0 || index == 2 || index == 4)
			{
				mx = game.tail.x;
			}
			else
			{
				mx = game.head.x;
			}

			my = 40;
			Image picture = numberImages[index];
        	g.drawImage(picture, mx, my, BOTTOM|LEFT);
		}

        // Draw the panel, the time bar and the fire
        drawHud(g);
	}

	private void drawTower(Graphics g, Entity tower)
	{
		final int BOTTOM = Graphics.BOTTOM;
		final int LEFT = Graphics.LEFT;

		// kind selects the image set and must be 0 or 1. The stub is built from its bottom at
		// y: foot, then stickCount sticks, then the top.
		int count = tower.stickCount;
		int kind = tower.kind;

		int halfWidth = stubImages[kind][0].getWidth()/2;
		int heightFoot = stubImages[kind][2].getHeight();
		int heightStub = stubImages[kind][1].getHeight();

		Image img = null;
		int x = tower.x;
		int y = tower.y;
		int left = x - halfWidth;
		int top = y ;

		// Draw the bottom
		img = stubImages[kind][2];
        g.drawImage(img, left, top, BOTTOM|LEFT);

		top -= heightFoot;

		// Make as many stick as is requested
		for (int i = 0; i < count; i++)
		{
			img = stubImages[kind][1];
            g.drawImage(img, left, top, BOTTOM|LEFT);

            top -= heightStub;
		}

		// Draw a stub at the end
		img = stubImages[kind][0];
		g.drawImage(img, left, top, BOTTOM|LEFT);
    }

	/**
	 * The tail is checked first. 2 means the tail is still moving or off its stub top, 1 means the
	 * head is, and 0 means both rest.
	 */
	private final int checkPlayerStatus()
	{
		int targetY = getStubTop(tailIndex);

		// First check if the tail is at the final destination yet
		if (game.tailDy != 0 || game.tail.y != targetY) {
			return 2;
		}

		targetY = getStubTop(headIndex);
		if (game.headDy != 0 || game.head.y != targetY) {
			return 1;
		}

		return 0;
	}

	private int classifyCurrent()
	{
		// Check whether the tail's next stub is the head's stub
		if (findNextActive(tailIndex, 1) == headIndex)
		{
			int x1 = getStubTop(headIndex);
			int x2 = getStubTop(findNextActive(headIndex, 1));
			if (x1 == x2) {
				return 3;
			}
			else if (x1 < x2) {
				return 5;
			} else {
				return 1;
			}
		}
		else
		{
			int x1 = getStubTop(tailIndex);
			int x2 = getStubTop(findNextActive(tailIndex, 1));

			if (x1 == x2) {
				return 2;
			} else if (x1 < x2) {
				return 4;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Returns the offset-th visible slot after startIndex in the ring. If none is visible, it
	 * returns startIndex after one full turn.
	 */
	private int findNextActive(int startIndex, int offset)
	{
		int count = 1;
		int index = startIndex;

		while (count <= offset)
		{
			index = (index + 1)%(MAX_STEP*2);

			if (index == startIndex) {
				break;
			} else if (tokens[index].visible) {
				count++;
			}
		}

		return index;
	}

	/**
	 * Its result is compared with the player's control, and its numbering differs from
	 * classifyCurrent.
	 */
	private int classifyNext()
	{
		// Check whether the tail's next stub is the head's stub
		if (findNextActive(tailIndex, 1) == headIndex)
		{
			int x1 = getStubTop(headIndex);
			int x2 = getStubTop(findNextActive(headIndex, 1));
			if (x1 == x2) {
				return 4;
			} else if (x1 < x2) {
				return 3;
			} else {
				return 0;
			}
		}
		else
		{
			int x1 = getStubTop(tailIndex);
			int x2 = getStubTop(findNextActive(tailIndex, 1));

			if (x1 == x2) {
				return 2;
			} else if (x1 < x2) {
				return 5;
			} else {
				return 1;
			}
		}
	}

	private int getGapAhead(int currentIndex)
	{
		// Positive when the next stub top is higher (smaller y), which makes the arc steeper.
		int diffXZ = getStubTop(currentIndex) - getStubTop(findNextActive(currentIndex, 1));

		// The front of the stub is lower and back is more elevated
		return computeArc(slotSpacing, diffXZ);
	}

	private int getSlotWidth()
	{
	    return stubImages[0][0].getWidth();
	}

	// Height of the top of the stub
	private int getStubTop(int currentIndex)
	{
		// y of the stub top. For stickCount 0 it is y-18, and for stickCount 2 it is y-42.
		int stubIndent = tokens[currentIndex].y - (tokens[currentIndex].stickCount + 2)*ROW_OFFSET + 6;
		return stubIndent;
	
	}

	public int getRemainingTime()
	{
	    return MAX_TIME - timeLeft;
	}

  	protected void loadImages()
  	{
		try {
			player1Images = Resources.loadImages("player1", 2);
			player2Images = Resources.loadImages("player2", 2);
			lionImages = Resources.loadImages("lion", 6);
			 
	        panelImage = Resources.loadImage("panel.png");
	        numberImages = Resources.loadImages("num", 6);
			hudImages = Resources.loadImages("dec", 3);
			
			fireImages = Resources.loadImages("fire", 2);

			game = new PlayerPair(lionImages, player1Images, player2Images);
			
	        for (int i = 0; i < 2; i++)
	        {
	        	stubImages[i] = Resources.loadImages("stub"+(i+1),3);
	        }

			for (int i = 0; i < MAX_STEP*2; i++)
			{
				tokens[i] = new Entity();
			}
			// For a stub width of 30 this gives 50.
			slotSpacing = getSlotWidth()*5/3;
	      	  
		} catch (Exception e) {
			System.out.println("Error loading scene imags in game model");
		}
	}

	private void placeStart()
	{
		int tailX = 0;

		tailIndex = 0;
		headIndex = FIRST_INDEX;

	    tailX = tokens[tailIndex].x;
	    int tailY = getStubTop(tailIndex);

	    int headX = tokens[headIndex].x;
	    int headY = getStubTop(headIndex);
		
	    // The tail goes on the top of stub tailIndex and the head on stub FIRST_INDEX.
	    game.setPositions(tailX, tailY, headX, headY);

	    lastX = headX;
	}

	public boolean isReady()
	{
		return (started == 0 || timeLeft == 0 || levelOver);
	}

	public boolean isRunning()
	{
		return (timeLeft > 0 && levelOver);
	}

	protected void startLevel(int newLevel)
	{
		resetLevel();
		started = 1;
		timeLeft = MAX_TIME;
	    level = newLevel;

	    try {
	        activeCount = 0;
	        // Level 1 needs 20 stubs and level 3 needs 40. The tail must land maxCount-2 times
	        // before the final jump.
	        maxCount = 20 + TILE_GAP*(level - 1);
			moves = maxCount-2;

			int tmpLevel = level;
	        // Level 4 reuses a random background from 1..3.
	        if (level == DIFFICULTY_STEPS[0] + 1)
	        {
				tmpLevel = Math.abs(random.nextInt() % DIFFICULTY_STEPS[0]) + 1;
	     	}

		    background = Resources.loadImage("back"+tmpLevel+".png");
	      
	        // The two calls give up to 10 stubs at the start.
	        placeSprites(0, 0);
	        placeSprites(screenWidth, 0);
			placeStart();
	    } catch (Exception e) {
	        System.out.println("error loading the level image");
		}
	}

	protected void update(){

	    updateAI();
		updateCrumbling();
		frameIndex = (frameIndex+1)%16;
	}

	private void updateAI()
	{
		int offset = 0;
		int top = 0;

		// State 7: the pair falls until both are past the limit
		if (game.getState() == 7)
		{
			// The fall ends once both y values pass screenWidth + 90. The head accelerates only
			// while above the tail.
			if (game.head.y > screenWidth + 90 && game.tail.y > screenWidth + 90)
			{
				started = 0;
			}
			else
			{
				game.update();
				if (game.head.y < game.tail.y) {
					game.addOffset(GRAVITY, 0, GRAVITY, 0);
				} else {
					game.addOffset(0, 0, GRAVITY, 0);
				}
			}
		}
		else if (moves == 0 && game.headDx != 0)
		{
			game.update();

			// Last jump: the level is over when the head reaches the flag
			game.addOffset(GRAVITY, 0, 0, 0);
			if (Math.abs(game.head.x - flag.x) < 20)
			{
				game.active = true;
				game.flash = true;
				game.setState(6);
				levelOver = true;
			}
		}
		else
		{
		   game.update();
			// Gravity adds 4 per tick. With a horizontal step of 10, the ±5 snap window is always
			// crossed once.
			if (checkPlayerStatus() == 1)
			{
				game.addOffset(GRAVITY, 0, 0, 0);
				int nextIndex = findNextActive(headIndex, 1);
				int nextX = tokens[nextIndex].x;
				int gap = Math.abs(game.head.x-nextX);

				// Snap the head onto the next stub when close enough
				if (gap <= 5)
				{
					top = getStubTop(nextIndex);
					game.setHeadPosition(nextX, top);

					headIndex = nextIndex;
					game.setState(6);
				}
			}
			else if (checkPlayerStatus() == 2)
			{
				game.addOffset(0, 0, GRAVITY, 0);
				int nextIndex = findNextActive(tailIndex, 1);
				int nextX = tokens[nextIndex].x;
				int gap = Math.abs(game.tail.x-nextX);

				// Snap the tail onto the next stub when close enough
				if (gap <= 5)
				{
					top = getStubTop(nextIndex);
					game.setTailPosition(nextX, top);

					tailIndex = nextIndex;
					game.setState(6);

					// Count down the remaining moves
					moves--;
					if (moves < 0) {
						moves = 0;
					}
				}
			}

			// Scroll when the head passes the middle of the screen
            offset = game.head.x - screenWidth/2  - TILE_GAP;
            if (offset > 0) {
                scroll(-offset);
			}
		}
	}

	private void updateCrumbling()
	{
		// Only the stub under the tail crumbles. The pair falls only if the tail is still at that
		// stub's x.
		Entity token = tokens[tailIndex];
		
		// A crumbling stub under the tail disappears after a while
		if (token.visible && token.kind == 1)
		{
			token.crumbleTimer--;
			if (token.crumbleTimer <= 0)
			{
				token.visible = false;
				// The pair falls if the tail is still on it
				if (game.tail.x == token.x)
				{
				    game.setState(7);
				    game.setOffsets(0,0,4,0);
				}
			}
		}
	}

	private void resetLevel()
	{
		int i = 0;
	    lastX = 0;

	    moves = 0;
	    headIndex = 0;
	    tailIndex = 0;
	    focusIndex = -1;
	    levelOver = false;

		for (i = 0; i < MAX_STEP*2; i++)
		{
		    tokens[i].hide();
		}

		flag.hide();
		
        game.reset();
	}

	/**
	 * States 0, 3 and 4 launch the head and states 1, 2 and 5 launch the tail, each with an arc
	 * speed and a horizontal step of 10.
	 */
	private void applyChoice()
	{
		int currentState = game.getState();

		int exec = 0;
		int magnification = TILE_GAP;
		switch (currentState)
		{
		case 0:
			exec = getGapAhead(headIndex);
			game.setOffsets(exec, magnification, 0, 0);
			break;
		case 1:
			exec = getGapAhead(tailIndex);
			game.setOffsets(0, 0, exec, magnification);
			break;
		case 2:
			exec = getGapAhead(tailIndex);
			game.setOffsets(0, 0, exec, magnification);
			break;
		case 3:
			exec = getGapAhead(headIndex);
			game.setOffsets(exec, magnification, 0, 0);
			break;
		case 4:
			exec = getGapAhead(headIndex);
			game.setOffsets(exec, magnification, 0, 0);
			break;
		case 5:
			exec = getGapAhead(tailIndex);
			game.setOffsets(0, 0, exec, magnification);
			break;
		}
	}

	/**
	 * Input counts only at rest (state 6). The control becomes the state, and a mismatch with
	 * classifyNext makes the pair fall.
	 */
	public void onPlayerAction(int control)
	{
		if (game.getState() != 6) {
		    return;
		}

		// No moves left: jump to the flag
		if (moves == 0)
		{
			// The arc aims 20 pixels above the flag.
			game.setOffsets(computeArc(flag.x - game.head.x, -(flag.y - game.head.y - 20)),
					TILE_GAP, 0, 0);
			game.setState(0);
		}
		else
		{
			game.setState(control);

			// Apply correct control
			if (classifyNext() == control)
			{
				applyChoice();
			}
			// Wrong choice: fall
			else
			{
				game.setState(7);
			}
		}
	}

	private void scroll(int offsetX)
	{
        // More stubs are placed after every full screen width of scrolling.
        lastX += Math.abs(offsetX);
        if (lastX >= screenWidth)
        {
            lastX %= screenWidth;
            placeSprites(NO_INDEX, NO_INDEX);
        }

		Entity token = null;
		int i = 0;

		// Shift the stubs and the players to the left
        int boxWidth = getSlotWidth()/2;
	    for (i = 0; i < MAX_STEP*2; i++)
	    {
	        token = tokens[i];

	        if (token.visible)
	        {
	            token.x += offsetX;
	            // A stub is hidden once its right edge passes the left border.
	            if (token.x + boxWidth < 0) {
	                token.visible = false;
	            }
	        }
	    }

	    // Shift the flag, too
	    if (flag.visible)
	    {
	        flag.x += offsetX;
	    }

        game.head.x += offsetX;
        game.tail.x += offsetX;

        // Re-lays the markers after the direct shifts.
        game.setHeadPosition(game.head.x, game.head.y);
	}

	/**
	 * getRemainingTime reports MAX_TIME minus timeLeft, e.g. 120-90 = 30.
	 */
	public void decrementDelay()
	{
        if (timeLeft > 0){
            timeLeft--;
        }
	}
}
