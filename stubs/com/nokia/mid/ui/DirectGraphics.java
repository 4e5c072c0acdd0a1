// Stand-in for Nokia's UI API on MIDP 2.0: no registry serves it, so only the members this game
// calls are here, drawing through the plain MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_180 = 180;

    /** MIDP Graphics has no alpha, so the alpha byte is dropped and the colour drawn opaque. */
    void setARGBColor(int argb);

    /**
     * Fills the polygon (even-odd rule) in argb, blended over what is drawn; the Graphics colour
     * is left as it was.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb);

    /** manipulation is 0, FLIP_HORIZONTAL, FLIP_VERTICAL or ROTATE_180. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
