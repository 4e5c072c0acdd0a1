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
                // MIDP fills are opaque, so the polygon becomes an ARGB image, which drawImage
                // blends over the screen. drawRGB does not do here: it neither blends nor clips.
                // The bounding box, cut to the clip; starting from the clip's far edges leaves
                // the box empty when there are no points.
                int left = g.getClipX() + g.getClipWidth();
                int top = g.getClipY() + g.getClipHeight();
                int right = g.getClipX();
                int bottom = g.getClipY();
                for (int k = 0; k < nPoints; ++k) {
                    left = Math.min(left, xPoints[xOffset + k]);
                    right = Math.max(right, xPoints[xOffset + k]);
                    top = Math.min(top, yPoints[yOffset + k]);
                    bottom = Math.max(bottom, yPoints[yOffset + k]);
                }
                left = Math.max(left, g.getClipX());
                top = Math.max(top, g.getClipY());
                int w = Math.min(right, g.getClipX() + g.getClipWidth()) - left;
                int h = Math.min(bottom, g.getClipY() + g.getClipHeight()) - top;
                if ((argb >>> 24) == 0 || w <= 0 || h <= 0) {
                    return;
                }
                int[] rgb = new int[w * h];
                for (int j = 0; j < h; ++j) {
                    double cy = top + j + 0.5;
                    for (int i = 0; i < w; ++i) {
                        double cx = left + i + 0.5;
                        // Even-odd rule at the pixel's centre: count edges crossed to its right.
                        boolean inside = false;
                        for (int k = 0, l = nPoints - 1; k < nPoints; l = k++) {
                            double xa = xPoints[xOffset + k], ya = yPoints[yOffset + k];
                            double xb = xPoints[xOffset + l], yb = yPoints[yOffset + l];
                            if ((ya > cy) != (yb > cy)
                                    && cx < xa + (cy - ya) * (xb - xa) / (yb - ya)) {
                                inside = !inside;
                            }
                        }
                        rgb[j * w + i] = inside ? argb : 0;
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top,
                        Graphics.TOP | Graphics.LEFT);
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
