/*
 * Shows the start-up logos as a frame-counted state machine driven by GameView's repaint ticks.
 * Each drawFrame call draws the image for the current state and advances the frame counter. When a
 * count is reached, it either moves to the next state or asks the screen manager to switch to the
 * view's main screen. Images come from the view's shared pool, and releasing them clears that
 * whole pool.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {
    
    public SplashScreen(GameView gameView) {
        this.view    = gameView;
        this.state   = 0;
        this.frame   = 0;
        this.imagePaths = new String[3];
        this.imagePaths[0] = "/monternet.png";
        this.imagePaths[1] = "/sp.png";
        this.imagePaths[2] = "/digired.png";
    }
    
    private Image monternetImage;
    private Image spImage;
    private Image digiredImage;
    private GameView view;
    
    public final void drawFrame() {
        switch (this.state) {
            case 0:
                //state 0 /monternet.png
                view.graphics.setColor(0xffffff);
                view.graphics.fillRect(0, 0, screenWidth, screenHeight);

                // Centres the logo horizontally and sets it 10 pixels above the vertical centre.
                view.drawImageClipped(screenWidth / 2 - this.monternetImage.getWidth() / 2,
                        screenHeight / 2 - this.monternetImage.getHeight() / 2 - 10,
                        this.monternetImage.getWidth(), this.monternetImage.getHeight(),
                        0, 0, this.monternetImage);

                // After 15 drawn frames, resets the counter and moves on to the second logo.
                if (++this.frame == 15) {
                    this.frame = 0;
                    this.state = 1;
                }
                break;
                
            case 1:
                //state 1 /sp.png
                view.graphics.setColor(0xffffff);
                view.graphics.fillRect(0, 0, screenWidth, screenHeight);

                view.drawImageClipped(screenWidth / 2 - this.spImage.getWidth() / 2,
                        (screenHeight - this.spImage.getHeight()) / 2, this.spImage.getWidth(), this.spImage.getHeight(),0,
                        0, this.spImage);

                // After 22 frames, hands over to the main screen; -8 matches state 2, which ends
                // when frame counts up to 0, giving it 8 frames.
                if (++this.frame == 22) {
                    this.frame = -8;
                    this.view.screenManager.showScreen(this, this.view.mainScreen, true);
                }
                break;
            case 2:
                //state 2 /digired.png
                view.graphics.setColor(0);
                view.graphics.fillRect(0, 0, screenWidth, screenHeight);

                // Centred horizontally but pinned at y = 60 on a black background.
                view.drawImageClipped(screenWidth / 2 - this.digiredImage.getWidth() / 2,
                        60, this.digiredImage.getWidth(), this.digiredImage.getHeight(),
                        0, 0, this.digiredImage);

                view.graphics.setColor(255, 255, 255);
                view.graphics.setFont(view.font);

                
                if (++this.frame == 0) {
                    this.view.screenManager.showScreen(this, this.view.mainScreen, true);
                }
                break;
        }
    }
    
    public final void onKeyPressed(int keyCode) {
    }
    
    public final void onKeyReleased() {
    }
    
    public final void loadImages() {
        // Relies on the pool yielding the three logos in the same order as imagePaths.
        this.monternetImage = view.nextImage();
        this.spImage = view.nextImage();
        this.digiredImage = view.nextImage();
    }
    
    public final void releaseImages() {
        if (this.view != null) {
            // Clears every image in the view's pool, not only the three logos held here.
            this.view.clearImages();
        }
        this.monternetImage = null;
        this.spImage = null;
        this.digiredImage = null;
    }
}
