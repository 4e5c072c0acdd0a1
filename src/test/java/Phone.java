import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator does and drives it by hand: the view's timer is stopped,
 * frames are painted onto an off-screen 240x320 image and keys go through GameView.keyPressed.
 */
final class Phone {

    final GameAppBase app;
    final GameView view;
    private final Image screen;

    Phone() {
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "GameAppBase"});
        app = (GameAppBase) GameView.app;
        view = app.view;
        GameView.timer.cancel();
        screen = Image.createImage(240, 320);
    }

    void frames(int n) {
        for (int i = 0; i < n; ++i) {
            view.paint(screen.getGraphics());
        }
    }

    void press(int... keys) {
        for (int key : keys) {
            view.keyPressed(key);
            view.keyReleased(key);
        }
    }

    CityGameScreen city() {
        return view.optionsScreen;
    }

    /** The splash: 15 frames of the first logo and 22 of the second. */
    static Phone atMenu() {
        Phone phone = new Phone();
        phone.frames(37);
        return phone;
    }

    /** New game from the main menu, intro played out, the side at intro row `row` chosen. */
    static Phone playing(int row) {
        Phone phone = atMenu();
        phone.press(53);
        phone.frames(15);
        // The intro starts on row 1.
        for (int i = 1; i < row; ++i) {
            phone.press(-2);
        }
        for (int i = row; i < 1; ++i) {
            phone.press(-1);
        }
        phone.press(-5);
        phone.untilPlayerTurn();
        return phone;
    }

    /** Paints until a city of the player's is waiting for a command. */
    void untilPlayerTurn() {
        for (int i = 0; i < 2000; ++i) {
            CityGameScreen c = city();
            if (view.currentScreen == c && c.state == c.phase && c.turns > 0
                    && c.cities[c.cityIndex - 1].owner == c.playerCity) {
                return;
            }
            frames(1);
        }
        throw new AssertionError("no player turn came");
    }

    City current() {
        return city().cities[city().cityIndex - 1];
    }
}
