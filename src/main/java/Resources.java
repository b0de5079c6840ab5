/*
 * Shared constants for the game: colours, step, unit and frame counts, and three system fonts.
 * Image loaders fetch PNG resources from the "/res/" folder packaged with the application.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class Resources {
    public static final int stateOn       = 1;
    public static final int modeNone      = 0;
    /**
     * Colours are packed as 0xRRGGBB, so 0xff is full blue and 0xff00 is full green.
     */
    public static final int blueColor     = 0xff;
    public static final int greenColor    = 0xff00;
    public static final int lightGreenColor = 0x80ff80;
    public static final int orangeColor   = 0xffa000;
    public static final int redColor      = 0xff0000;
    public static final int whiteColor    = 0xffffff;
    public static final int yellowColor   = 0xffff00;
    public static final int fiveUnits     = 5;
    public static final int fiveSteps     = 5;
    public static final int sixSteps      = 6;
    public static final int threeSteps    = 3;
    public static final int twoSteps      = 2;
    public static final int maxRecordSize = 888;
    public static final int oneStep       = 1;
    public static final int fourSteps     = 4;
    public static final int oneUnit       = 1;
    /**
     * The fonts are created once, when the class is first loaded.
     */
    public static final Font largeFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * All three fonts use the system face and plain style and differ only in size.
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font smallFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final int twentyUnits   = 20;
    public static final int threeUnits    = 3;
    public static final int twoUnits      = 2;
    public static final int twentyTwoUnits = 22;

    public static final int negativeTwentyTwo = -22;
    public static final int twentyOneUnits = 21;

    public static final int negativeTwentyOne = -21;
    public static final int sevenUnits = 7;

    public static final int threeFrames = 3;
    public static final int fourFrames   = 4;
    public static final int sixFrames    = 6;
    public static final int fiveFrames   = 5;
    public static final int twoFrames    = 2;
    public static final int zeroFrames   = 0;

    /**
     * This prefix is prepended to every path passed to the loaders.
     */
    private static final String resourcePathPrefix = "/res/";

    public static final int thirtyUnits = 30;
    public static final int sixUnits    = 6;

    /**
     * The path goes through unchanged after the prefix, so the caller supplies the file extension.
     * A missing resource raises IOException.
     */
    public static Image loadImage(String p_path) throws IOException {
        return Image.createImage(resourcePathPrefix + p_path);
    }

    /**
     * Frames are numbered from 1. For example, p_path "boom" with p_count 3 loads
     * "/res/boom1.png", "/res/boom2.png" and "/res/boom3.png". A count of zero returns an empty
     * array.
     */
    public static Image[] loadImages(String p_path, int p_count)
            throws IOException {
        Image[] l_images = new Image[p_count];
        int l_index = 1;
        for (int i = 0; i < p_count; i++) {
            l_images[i] = Image.createImage(resourcePathPrefix + p_path +
                    (l_index + i) + ".png");
        }
        return l_images;
    }
}
