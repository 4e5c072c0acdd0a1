/*
 * The main menu screen, which also owns the art the city screen draws with. ScreenManager loads
 * imagePaths into the view's bank in the listed order, and loadImages pulls them back out with
 * nextImage into the fields in the same order. drawFrame draws the intro picture, a box of three
 * rows and a cursor on the row held in state. Keys move the cursor with wraparound and confirm a
 * row: start a new game, load a save, or exit. A failed load leaves the menu up and shows the
 * no-save banner for a few frames. Leaving the menu clears only the bank, so the fields stay
 * usable afterwards.
 */
import javax.microedition.lcdui.Image;

/**
 * The main menu. It also holds the art CityGameScreen draws with, so its fields outlive the menu:
 * leaving it clears only the view's bank.
 */
public final class ImageBank extends GameScreen {

    public ImageBank(GameView view) {
        // Each path's position decides which field it lands in, so inserting a path means
        // inserting its field at the same place in loadImages.
        this.view = view;
        // Listed in field order: loadImages takes them back in the same order.
        this.imagePaths = new String[] {"/map.png", "/mapover.png", "/event.png", "/check.png",
                "/cursor.png", "/pointer.png", "/gold.png", "/grain.png", "/actA.png", "/actB.png",
                "/actC.png", "/actD.png", "/actE.png", "/face.png", "/trade.png", "/market.png",
                "/name.png", "/tile.png", "/corner.png", "/edgeh.png", "/edgev.png"};
    }

    private GameView view;

    public Image introImage;
    public Image introOverlay;
    public Image eventImage;
    public Image checkIcon;
    public Image cursorIcon;
    public Image cityPointer;
    public Image goldIcon;
    public Image grainIcon;
    public Image actionPortraitA;
    public Image actionPortraitB;
    public Image actionPortraitC;
    public Image actionPortraitD;
    public Image actionPortraitE;
    public Image faceSheet;
    public Image tradePanel;
    public Image marketPanel;
    public Image nameTile;
    public Image tileImage;
    public Image windowCorner;
    public Image windowEdgeH;
    public Image windowEdgeV;

    /**
     * state is the selected row; frame counts down the frames the no-save banner has left.
     */
    public final void drawFrame() {
        view.graphics.setColor(0);
        view.graphics.fillRect(0, 0, screenWidth, screenHeight);
        view.drawImageClipped(0, 0, introImage.getWidth(), introImage.getHeight(), 0, 0, introImage);

        String[] rows = view.tables.mainMenu;
        // The box is rows.length * 24 + 8 high, so the three rows give 80 px from y 220, and each
        // row's text sits 24 px below the one before it.
        view.drawRoundButton(null, 70, 220, 100, rows.length * 24 + 8, 16, 16);
        for (int i = 0; i < rows.length; ++i) {
            view.graphics.drawString(rows[i], 100, 226 + i * 24, 0);
        }
        // The cursor follows state. Row 2, for example, puts it at 228 + 48 = 276, just beside
        // that row's text at 274.
        view.drawImageClipped(82, 228 + state * 24, cursorIcon.getWidth(), cursorIcon.getHeight(),
                0, 0, cursorIcon);

        // frame is set to 10 only when a load fails, so the banner stays up for the next 10 frames
        // and then vanishes.
        if (frame > 0) {
            --frame;
            view.drawPolygonLabel(view.tables.noSaveText, 35, screenHeight / 2 - 20,
                    screenWidth - 70, 30);
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
        case -1:
        case 50:
            // Adding 2 modulo 3 is one step up with wraparound: row 0 goes to 2, and row 1 goes to
            // 0.
            state = (state + 2) % 3;
            break;
        case -2:
        case 56:
            // Row 2 wraps to row 0.
            state = (state + 1) % 3;
            break;
        case -5:
        case -6:
        case 53:
            if (state == 0) {
                // The new screen is stored as view.cityScreen, which other screens such as
                // BattleScreen read.
                view.cityScreen = new CityGameScreen(view);
                view.screenManager.showScreen(this, view.cityScreen, true);
            } else if (state == 1) {
                // The save is tried on a separate screen. view.cityScreen is replaced only when
                // loadGame succeeds, so a failed load changes nothing but the banner.
                CityGameScreen saved = new CityGameScreen(view);
                if (saved.loadGame()) {
                    view.cityScreen = saved;
                    view.screenManager.showScreen(this, saved, true);
                } else {
                    frame = 10;
                }
            } else {
                GameView.exitApp();
            }
            break;
        default:
            break;
        }
    }

    public final void onKeyReleased() {
    }

    /**
     * The order must match imagePaths. For example, the fourteenth path, /face.png, lands in
     * faceSheet, which BattleScreen cuts generals' faces from.
     */
    public final void loadImages() {
        introImage = view.nextImage();
        introOverlay = view.nextImage();
        eventImage = view.nextImage();
        checkIcon = view.nextImage();
        cursorIcon = view.nextImage();
        cityPointer = view.nextImage();
        goldIcon = view.nextImage();
        grainIcon = view.nextImage();
        actionPortraitA = view.nextImage();
        actionPortraitB = view.nextImage();
        actionPortraitC = view.nextImage();
        actionPortraitD = view.nextImage();
        actionPortraitE = view.nextImage();
        faceSheet = view.nextImage();
        tradePanel = view.nextImage();
        marketPanel = view.nextImage();
        nameTile = view.nextImage();
        tileImage = view.nextImage();
        windowCorner = view.nextImage();
        windowEdgeH = view.nextImage();
        windowEdgeV = view.nextImage();
    }

    /** CityGameScreen keeps drawing with the fields, so only the bank is cleared. */
    public final void releaseImages() {
        view.clearImages();
    }
}
