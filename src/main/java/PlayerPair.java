import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Pair of characters (tail and head) joined by a line of markers.
// It also advances its frame, flash and active animations on its own.
public class PlayerPair
{
	private static final int STATE_READY = 1;
	private static final int STATE_MOVE = 2;
	private static final int STATE_RETURN = 3;
	private static final int STATE_DONE = 4;
	private static final int STATE_NONE = 0;
	private static final int STATE_LIMIT = 5;
	private static final int STATE_MAX = 3;
	private static final int MARKER_COUNT = 4;
	
	// Images for the markers, the frames and the decorations
	private Image[] lionImages = null;

	// Avatar images drawn at the head
    private Image[] headImages = null;
    // Images drawn at the tail
    private Image[] tailImages = null;


	// Positions of the head, the tail and the markers
    protected Entity head = null;
    protected Entity tail = null;
    private Entity[] markers;
    private Entity[] anchors = null;

    // Indexes of the image sprites for each entity
    private int[] indexes = null;

    // Movement of the head
    protected int headDy = 0;
    protected int headDx = 0;
    // Movement of the tail
    protected int tailDy = 0;
    protected int tailDx = 0;

    private int flashTimer = 0;
    private int blinkTimer = 0;
    private int stepIndex = 0;
    private int delayTimer = 0;
    private int swapTimer = 0;
    protected int frame = 0;

    protected boolean active = true;
    protected boolean flash = false;
    private int state = 0;
    private Random random;

	// Construct the pair with images.
	public PlayerPair(Image[] lionImages, Image[] headImages, Image[] tailImages)
	{
		// Three markers form the line and the fourth sits on the head, so draw and layoutMarkers
		// rely on exactly four.
		markers = new Entity[MARKER_COUNT];
		anchors = new Entity[2];
		indexes = new int[2];

        random = new Random(System.currentTimeMillis());

	    this.lionImages = lionImages;
        this.headImages = headImages;
	    this.tailImages = tailImages;
        initSprites();
	}

	// Apply extra movement offsets.
	public void addOffset(int moveHeadY, int moveHeadX, int moveTailY, int moveTailX)
	{
	    headDy += moveHeadY;
	    headDx += moveHeadX;

	    tailDy += moveTailY;
	    tailDx += moveTailX;
	}

	// Place the markers in a straight line from the tail to the head.
	private void layoutMarkers()
	{
	    // Markers 0..2 start at the tail, 2/3 of the tail image up, and step a third of the way
	    // toward the head. Marker 3 is pinned to the head. For tail x 10, head x 70 and gap
	    // 2: dx = (70-2-10)/3+1 = 20, so markers sit at 10, 30 and 50.
	    int xm = tail.x;
	    int ym = tail.y - getTailHeight()*2/3;
	    int hx = head.x;

	    // A quarter of the width difference between the head marker image and the line marker
	    // image.
	    int gap = (lionImages[0].getWidth() - lionImages[1].getWidth())/4;
	    int hy = head.y - getAvatarHeight()*2/3;

	    int dx = (hx - gap - xm)/3+1;
		int dy = (hy - ym)/3;

		int tmpx = xm;
		int tmpy = ym;
		for (int i = 0; i < 3; i++)
		{
		    markers[i].x = tmpx;
		    markers[i].y = tmpy;
		    tmpx += dx;
		    tmpy += dy;
        }
        
        markers[3].x = head.x;
        markers[3].y = hy;
	}

	// Set the positions of the tail and the head
	public void setPositions(int posXTail, int posYTail, int posXHead, int posYHead)
	{
	    tail.x = posXTail;
	    tail.y = posYTail;
	    head.x = posXHead;
	    head.y = posYHead;

	    layoutMarkers();
	}

	// Draw the players and the pathway
	public void draw(Graphics g){
    	// Draw order sets the overlap: tail, line markers, avatar, head marker, then the flash,
    	// inactive and frame decorations. lionImages needs at least six entries.
    	final int BOTTOM = Graphics.BOTTOM;
    	final int LEFT = Graphics.LEFT;

    	int width;

	    Image img = null;
	    // Draw the tail image at the current index
	    img = tailImages[indexes[0]];
	    g.drawImage(img, tail.x - img.getWidth()/2, tail.y, BOTTOM|LEFT);

	    // Draw the markers
	    img = lionImages[1];
	    width = img.getWidth()/2;

	    for (int i = 0; i < 3; i++)
        {
		    g.drawImage(img, markers[i].x - width, markers[i].y, BOTTOM|LEFT);
        }

        // Draw the avatar at the index
	    img = headImages[indexes[1]];
	    g.drawImage(img, head.x - img.getWidth()/2, head.y, BOTTOM|LEFT);

        // Draw the marker at the head
        Entity e = markers[3];
        img = lionImages[0];
        width = img.getWidth()/2;
        
        g.drawImage(img, e.x - width, e.y, BOTTOM|LEFT);

        if (flash)
        {
            g.drawImage(lionImages[5], e.x - 16, e.y - 14, Graphics.TOP|Graphics.LEFT);
        }
        
       	if (!active) {
            g.drawImage(lionImages[4], e.x - 10, e.y - 46, Graphics.TOP|Graphics.LEFT);
       	}

        if (frame == 0) {
            g.drawImage(lionImages[2], e.x - 35, e.y - 42, BOTTOM|LEFT);
       	} else {
            g.drawImage(lionImages[3], e.x - 35, e.y - 42, BOTTOM|LEFT);
       	}
	}

	// Current height of the avatar image
	private int getAvatarHeight()
	{
		return headImages[indexes[1]].getHeight();
	}

	// Current width of the avatar image
	private int getAvatarWidth()
	{
		return headImages[indexes[1]].getWidth();
	}

	// State flag of the pair
	public int getState()
	{
		return state;
	}

	private int getTailHeight()
	{
		return tailImages[indexes[0]].getHeight();
	}

	private int getTailWidth()
	{
		return tailImages[indexes[0]].getWidth();
	}

	// Initialization of objects
    private void initSprites(){
		head = new Entity();
		tail = new Entity();
		
		for(int i = 0; i < MARKER_COUNT; i++)
		{
		    markers[i] = new Entity();
		}
		reset();
    }

	// Main update function; state 7 stops the timers, state 6 bounces the markers
	public void update()
	{
	    // State 7 freezes the blink, flash and active timers.
	    if (state != 7)
        {
		    tickTimers();
        }

        // In state 6 the offsets are zero (setState clears them), so the pair stays still and a
        // marker bounces every 3 ticks.
        if (state != 6)
		{
		    head.x += headDx;
		    head.y += headDy;

		    tail.x += tailDx;
		    tail.y += tailDy;
		    
		    layoutMarkers();
		}
		else
		{
		  	delayTimer--;
		  	if (delayTimer <= 0)
			{
			  delayTimer = 3;
			  bounceMarker();
			}
		}

	}

	private void tickTimers()
	{
		blinkTimer--;
		if (blinkTimer <= 0)
		{
			// The remainder of nextInt() % 4 lies in -3..3, so its absolute value gives 4..7
			// ticks.
			blinkTimer = 4 + Math.abs(random.nextInt() % 4);
			toggleFrame();
		}

		flashTimer--;
		if (flashTimer <= 0)
		{
			flashTimer = 4 + Math.abs(random.nextInt() % 10);
			toggleFlash();
		}

		swapTimer--;
		if (swapTimer <= 0)
		{
			// The new timer sets how long the toggled state will last. Active phases last 6..11
			// ticks and inactive ones 1..2.
			if (!active)
			{
			  	swapTimer = 6 + Math.abs(random.nextInt() % 6);
			}
			else
			{
			  	swapTimer = 1 + Math.abs(random.nextInt() % 2);
			}
			toggleActive();
		}
	}

	// Put everything to normal state
	public void reset()
	{
		active = true;
		flash = false;
		frame = 0;
		headDy = 0;
		headDx = 0;
		tailDy = 0;
		tailDx = 0;
		// State 6 also zeroes the offsets, so a reset pair is at rest and accepts input.
		setState(6);
	}

	// Move the head to a new position.
	public void setHeadPosition(int x, int y)
	{
		head.x = x;
		head.y = y;

		layoutMarkers();
	}

	public void setIndex(int value, int index)
	{
	    indexes[value] = index;
	}

	// Set the movement offsets.
	public void setOffsets(int moveHeadY, int moveHeadX, int moveTailY, int moveTailX)
	{
	    headDy = moveHeadY;
	    headDx = moveHeadX;

	    tailDy = moveTailY;
	    tailDx = moveTailX;
	}

	public void setState(int _state)
	{
		state = _state;
		// A new state restarts the bounce cycle from marker 0.
		stepIndex = 0;
		if (state == 6)
		{
		    setOffsets(0,0,0,0);
		}
	}

	// Move the tail to a new position.
	public void setTailPosition(int x,int y)
	{
	    tail.x = x;
	    tail.y = y;
		layoutMarkers();
	}

	public void toggleFrame()
	{
		frame = (frame + 1)%2;
	}

	public void toggleActive()
	{
		active = !active;
	}

	public void toggleFlash()
	{
		flash = !flash;
	}

	// Lift one of the markers while waiting.
	private void bounceMarker()
	{
	    // Cycles 0→2→1→0. layoutMarkers first drops the previously lifted marker back onto
	    // the line before the next one rises 5 pixels.
	    stepIndex = (stepIndex + 2) % 3;
	    layoutMarkers();
		markers[stepIndex].y -= 5;
	}
}
