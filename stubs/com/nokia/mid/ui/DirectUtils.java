// Stand-in for Nokia's UI API on MIDP 2.0: no registry serves it, so only the members this game
// calls are here, drawing through the plain MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {

            public void setARGBColor(int argb) {
                g.setColor(argb & 0xffffff);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argb) {
                int old = g.getColor();
                g.setColor(argb & 0xffffff);
                // A fan of triangles from the first point: enough for the convex shapes drawn here.
                for (int i = 1; i < nPoints - 1; ++i) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
                }
                g.setColor(old);
            }

            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (manipulation == FLIP_VERTICAL) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                } else if (manipulation == ROTATE_180) {
                    transform = Sprite.TRANS_ROT180;
                }
                // drawRegion, unlike drawImage, takes no 0 anchor.
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }
}
