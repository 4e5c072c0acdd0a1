/**
 * One screen of the game. GameView draws and feeds keys to the current one; ScreenManager loads
 * imagePaths into the view's bank, in order, before loadImages takes them back out.
 */
public abstract class GameScreen {

    public static final int screenWidth = 240;
    public static final int screenHeight = 320;

    public int state;
    public int frame;
    public String[] imagePaths;

    public abstract void drawFrame();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased();

    /** Entry: the screen takes its images from the view's bank. */
    public abstract void loadImages();

    /** Leave: the screen lets go of what it loaded. */
    public abstract void releaseImages();
}
