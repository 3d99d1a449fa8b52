/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only what the game
 * calls, drawn on MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    /**
     * MIDP transforms indexed by the manipulation's matrix {xx, xy, yx, yy}: the point (x, y) of
     * the image lands at (xx * x + xy * y, yx * x + yy * y), y pointing down.
     */
    private static final int[][] MATRICES = { { 1, 0, 0, 1 }, { -1, 0, 0, 1 }, { 1, 0, 0, -1 },
            { -1, 0, 0, -1 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 }, { 0, 1, 1, 0 } };
    private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT270 };

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int[] m = { 1, 0, 0, 1 };
                // A turn of 90 degrees counter-clockwise takes (x, y) to (y, -x).
                for (int turns = (manipulation & 0x1FFF) / 90; turns > 0; turns--) {
                    m = new int[] { m[2], m[3], -m[0], -m[1] };
                }
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    m = new int[] { m[0], m[1], -m[2], -m[3] };
                }
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    m = new int[] { -m[0], -m[1], m[2], m[3] };
                }
                int transform = Sprite.TRANS_NONE;
                for (int i = 0; i < MATRICES.length; i++) {
                    if (MATRICES[i][0] == m[0] && MATRICES[i][1] == m[1] && MATRICES[i][2] == m[2]
                            && MATRICES[i][3] == m[3]) {
                        transform = TRANSFORMS[i];
                    }
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        0 == anchor ? Graphics.TOP | Graphics.LEFT : anchor);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }
        };
    }
}
