/**
 * Switches the view from one screen to another.
 */
public final class ScreenManager {

    private GameView view;

    public ScreenManager(GameView view) {
        this.view = view;
    }

    /**
     * from may be null when nothing is to be released. The paths are loaded in order so that the
     * screen's nextImage calls hand them back in the same order. The flag changes nothing here.
     */
    public final void showScreen(GameScreen from, GameScreen to, boolean flag) {
        if (from != null) {
            from.releaseImages();
        }
        if (to.imagePaths != null) {
            for (int i = 0; i < to.imagePaths.length; ++i) {
                view.loadImage(to.imagePaths[i]);
            }
        }
        to.loadImages();
        view.currentScreen = to;
    }

    public final void setScreen(GameScreen from, GameScreen to, boolean flag) {
        showScreen(from, to, flag);
    }
}
