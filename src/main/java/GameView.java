/*
 * Serves as the full-screen canvas that owns the game's subsystems and drives them: the
 * constructor builds the tables, screens and screen manager and shows the splash screen, and
 * startTimer then calls requestRepaint every 100 ms. Each repaint stores the Graphics in a field
 * and hands drawing to currentScreen.drawFrame, so the drawing helpers below only have a target
 * once paint has run. Key events go to the same current screen. Images live in a fixed 31-slot
 * pool that loadImage fills in order, nextImage reads back in a cycle and clearImages empties.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends FullCanvas {
    
    public GameView(GameAppBase app) {
        super();
        // Kept static so the static exitApp can reach the MIDlet without a GameView instance.
        GameView.app = app;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.tables = new GameTables(this);
        this.splash = new SplashScreen(this);
        this.mainScreen = new ImageBank(this);
        this.screenManager = new ScreenManager(this);
        this.cityScreen = new CityGameScreen(this);
        this.images = new Image[31];
        this.random = new Random();
        // Passes null as the outgoing screen because nothing is shown yet, unlike screen-to-screen
        // switches that pass the current screen.
        this.screenManager.showScreen(null, this.splash, false);
    }
    
    public GameScreen currentScreen;
    public SplashScreen splash;
    public ScreenManager screenManager;
    public ImageBank mainScreen;
    public CityGameScreen cityScreen;
    public BattleScreen battleScreen;
    public GameTables tables;
    public Graphics graphics;
    public Image[] images;
    /**
     * Number of pool slots filled since the last clearImages, including slots whose load failed.
     */
    public int imageCount;
    /**
     * One-based position of the image most recently returned by nextImage; 0 means none returned
     * since the last clear.
     */
    public int imageIndex;
    public Font font;
    public static GameAppBase app;
    /**
     * Set before a repaint is requested and cleared at the end of paint, so timer ticks do not
     * stack requests while a frame is drawing.
     */
    public boolean repainting;
    public Random random;
    public TimerTask task;
    public static Timer timer;
    
    /**
     * Maps a non-negative random int into the inclusive range min..max, e.g. min 1, max 6 gives a
     * span of 6, and a raw value of 17 yields 17 % 6 + 1 = 6.
     */
    public final int randomInt(int min, int max) {
    	int nextInt;
        if ((nextInt = this.random.nextInt()) < 0) {
            nextInt = -nextInt;
        }
        return nextInt % (max + 1 - min) + min;
    }
    
    public final void paint(Graphics g) {
        g.setFont(this.font);

        // Stored for the draw helpers, which draw through this field rather than taking a Graphics
        // argument.
        this.graphics = g;
        currentScreen.drawFrame();
        
        this.repainting = false;
    }
    
    public final void requestRepaint() {
        // graphics is assigned only in paint, so this does nothing until the system has painted
        // the canvas once; serviceRepaints then blocks until that paint has finished.
        if (this.currentScreen != null && this.graphics != null && !this.repainting) {
            this.repainting = true;
            this.repaint();
            this.serviceRepaints();
        }
    }
    
    /**
     * Empties every slot and resets both counters so the next loadImage writes slot 0 and the next
     * nextImage returns slot 0.
     */
    public final void clearImages() {
        for (int i = this.images.length - 1; i >= 0; --i) {
            this.images[i] = null;
        }
        imageCount = 0;
        imageIndex = 0;
    }
    
    public final Image loadImage(String path) {
        try {
            // At most 31 loads fit between clears; a further load runs past the array.
            this.images[imageCount] = Image.createImage(path);
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("[GameViewBase.java]loadSurface error:").append(e).toString());
        }
        // Incremented even when loading failed, leaving that slot null so later images keep their
        // load-order positions.
        imageCount++;
        return this.images[imageCount - 1];
    }
    
    public final Image nextImage() {
        // Wraps after the last filled slot, e.g. with three images loaded the calls return slots
        // 0, 1, 2, then 0 again.
        if (++imageIndex > imageCount) {
            imageIndex = 1;
        }
        return this.images[imageIndex - 1];
    }
    
    public final void drawImageClipped(int x, int y, int width, int height, int srcX, int srcY, Image image) {
        if (image != null && graphics != null) {
        	// Clips to the destination and shifts the image so pixel (srcX, srcY) lands at (x, y).
        	graphics.setClip(x, y, width, height);
        	graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        	// Restores a full-canvas clip so later drawing is not confined to this rectangle.
        	graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
    public final void drawImageTransformed(int x, int y, int width, int height, int srcX, int srcY, Image image, int transform) {
        if (image != null && graphics != null) {
            graphics.setClip(x, y, width, height);
            // Same clipping as drawImageClipped, but draws through the Nokia DirectGraphics so the
            // given transform is applied to the image.
            DirectUtils.getDirectGraphics(graphics).drawImage(image, x - srcX, y - srcY, 0, transform);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        }
    }
    
   
    public final void drawRoundButton(String text, int x, int y, int width, int height, int a, int b) {
        // The fill uses a fixed ARGB value set through DirectGraphics; the text color is then
        // switched to white.
        DirectUtils.getDirectGraphics(graphics).setARGBColor(0xbb183246);
        graphics.fillRoundRect(x, y, width, height, a, b);
        graphics.setColor(0xffffff);
        graphics.setFont(this.font);
        if (text != null) {
            graphics.drawString(text, x + 1, y + 1, 0);
        }
    }
    
    public final void drawPolygonLabel(String text, int x, int y, int width, int height) {
        // Corners run top-left, bottom-left, bottom-right, top-right, so the polygon covers the
        // same area as a width-by-height rectangle.
        int[] px = new int[] {x, x, x + width, x + width};
        int[] py = new int[] {y, y + height, y + height, y};
        DirectUtils.getDirectGraphics(graphics).fillPolygon(px, 0, py, 0, 4, 0xbb183246);
        graphics.setColor(0xffffff);
        graphics.setFont(this.font);
        if (text != null) {
            graphics.drawString(text, x + 1, y + 1, 0);
        }
    }
    
    public final void drawPolygonButton(String text, int x, int y, int width, int height, int color) {
        int[] px = new int[] {x, x, x + width, x + width};
        int[] py = new int[] {y, y + height, y + height, y};
        DirectUtils.getDirectGraphics(graphics).fillPolygon(px, 0, py, 0, 4, color);
        graphics.setColor(0xffffff);
        graphics.setFont(this.font);
        if (text != null) {
            graphics.drawString(text, x + 1, y + 1, 0);
        }
    }
    
    public final void drawRoundButtonArgb(String text, int x, int y, int width, int height, int a, int b, int color) {
        DirectUtils.getDirectGraphics(graphics).setARGBColor(color);
        graphics.fillRoundRect(x, y, width, height, a, b);
        graphics.setColor(0xffffff);
        graphics.setFont(this.font);
        if (text != null) {
            graphics.drawString(text, x + 1, y + 1, 0);
        }
    }
    
    /**
     * Counts delimiter occurrences first, then cuts count+1 pieces, keeping empty ones, e.g.
     * "a,b,,c" on "," gives "a", "b", "", "c" and "a," gives "a", "". Without a match, the whole
     * source is returned as a single element.
     */
    public static final String[] split(String source, String delimiter) {
        if (source.indexOf(delimiter) != -1) {
            int startIndex1 = 0;
            int count = 0;
            int index = 0; //array index
            
            int endIndex = 0; //end index
            for (int i=0; i<source.length(); i++) {
            	if ((endIndex = source.indexOf(delimiter, i)) != -1) {
                    count++;
                    i = endIndex;
                }
            }
            
            String[] spString = new String[count + 1];
            for (index=0; index < spString.length; index++) {
            	if ((endIndex = source.indexOf(delimiter, startIndex1)) != -1) {
            		spString[index] = source.substring(startIndex1, endIndex);
                    startIndex1 = endIndex + delimiter.length();
                }
                else {
                	spString[index] = source.substring(startIndex1);
                }
            }
            return spString;
        }
        
        String[] result = new String[1];
        result[0] = source;
        return result;
    }
    
    public static void exitApp() {
        // destroyApp runs the MIDlet's own cleanup before notifyDestroyed tells the platform it
        // may end the MIDlet.
        app.destroyApp(true);
        app.notifyDestroyed();
    }
    
    public final void keyPressed(int keyCode)
    {
    	currentScreen.onKeyPressed(keyCode);
    }
    public final void keyReleased(int keyCode)
    {
    	// The key code is not passed on, so screens cannot tell which key was released.
    	currentScreen.onKeyReleased();
    }

    
    public final void startTimer() {
        task = new TimerTask()
        {
            boolean cancelled;
            final GameView game;
        	{
               this.game = GameView.this;
               this.cancelled = false;
            }
            public final void run()
            {
                // While cancelled stays false, each tick only asks for a new frame; once it is
                // true, the task stops itself and closes the application.
                if (!cancelled)
                    game.requestRepaint();
                else
                {
                    this.cancel();
                    GameView.exitApp();
                }
            }
        };
        GameView.timer = new Timer();
        // First tick runs at once, then one every 100 ms, so each screen's drawFrame is also its
        // per-tick update.
        GameView.timer.schedule(task, 0, 100);
    
    }

}
