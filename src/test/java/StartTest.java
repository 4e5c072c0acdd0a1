import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashHandsOverToTheMainScreen() {
        Phone phone = new Phone();
        phone.frames(15);
        assertSame(phone.view.splash, phone.view.currentScreen);
        assertSame(1, phone.view.splash.state);
        phone.frames(22);
        assertSame(phone.view.mainScreen, phone.view.currentScreen);
    }
}
