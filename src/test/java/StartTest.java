/*
 * Checks the splash timing, from the emulator's own first paint up to the main screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void theLogosHandOverToTheMainScreen() {
        Phone phone = new Phone();
        assertEquals(1, phone.view.splash.frame);
        // The three logos are taken; the next call wraps round to the first.
        assertSame(phone.view.images[0], phone.view.nextImage());
        // Frames 2 to 15 finish the first logo; 21 more end the second at frame 36, and frame 37
        // shows the menu.
        phone.frames(14);
        assertEquals(1, phone.view.splash.state);
        phone.frames(21);
        assertSame(phone.view.splash, phone.view.currentScreen);
        phone.frames(1);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
        phone.frames(1);
    }
}
