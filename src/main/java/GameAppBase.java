import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it builds the view once and hands it the display.
 */
public final class GameAppBase extends MIDlet {

    /** Built on the first start only. */
    public GameView view;

    public final void startApp() {
        // startApp comes again after a pause; the game goes on where it was.
        if (view == null) {
            view = new GameView(this);
        }
        Display.getDisplay(this).setCurrent(view);
        view.startTimer();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        // The timer thread would otherwise keep repainting a closed MIDlet.
        if (GameView.timer != null) {
            GameView.timer.cancel();
        }
    }
}
