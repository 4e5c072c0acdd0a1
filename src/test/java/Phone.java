import java.lang.reflect.Field;
import java.util.Random;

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
        // The emulator paints the new canvas once by itself, on its own thread: that is frame 1.
        // Waiting for it keeps it from racing the frames painted here.
        long end = System.currentTimeMillis() + 5000;
        while (view.splash.frame == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the emulator never painted the game");
            }
            Thread.yield();
        }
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

    /**
     * Every roll of GameView.randomInt(min, max) becomes min + value % (max + 1 - min). With 1 the
     * other sides neither recruit nor march; with 0 they do whenever they can.
     */
    void rolls(final int value) {
        view.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    CityGameScreen city() {
        return view.cityScreen;
    }

    City current() {
        return city().cities[city().cityIndex - 1];
    }

    General general(int id) {
        return city().generals[id];
    }

    byte[] loyalty() throws Exception {
        Field field = CityGameScreen.class.getDeclaredField("loyalty");
        field.setAccessible(true);
        return (byte[]) field.get(city());
    }

    /** The splash: 15 frames of the first logo and 22 of the second, the emulator's one included. */
    static Phone atMenu() {
        Phone phone = new Phone();
        phone.frames(36);
        return phone;
    }

    /**
     * New game from the main menu with quiet rolls, the intro played out and the side of intro
     * row 0 (power 1), 1 (power 0) or 2 (power 2) chosen; returns at the first player turn.
     */
    static Phone playing(int row) {
        Phone phone = atMenu();
        phone.rolls(1);
        phone.press(53);
        phone.frames(15);
        for (int i = 1; i < row; ++i) {
            phone.press(-2);
        }
        for (int i = row; i < 1; ++i) {
            phone.press(-1);
        }
        phone.press(-5);
        phone.advanceTo(0, -1);
        return phone;
    }

    boolean playerTurn() {
        CityGameScreen c = city();
        return view.currentScreen == c && c.state == c.phase && c.turns > 0
                && current().owner == c.playerPower;
    }

    /**
     * Plays on, ending every player turn on the way, until the city cityId (-1: any player city)
     * of the phase starts its turn or its automatic step.
     */
    void advanceTo(int phase, int cityId) {
        for (int i = 0; i < 5000; ++i) {
            CityGameScreen c = city();
            boolean here = c.phase == phase && (cityId == -1 || c.cityIndex == cityId);
            if (here && (playerTurn() || cityId != -1 && c.state == 14 && c.frame == 0)) {
                return;
            }
            if (playerTurn()) {
                press(53);
            }
            frames(1);
        }
        throw new AssertionError("city " + cityId + " of phase " + phase + " never came");
    }
}
