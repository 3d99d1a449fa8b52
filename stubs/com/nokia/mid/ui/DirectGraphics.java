/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only what the game
 * calls, drawn on MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Image manipulations: a rotation counter-clockwise (90, 180 or 270) plus FLIP_HORIZONTAL and/or
 * FLIP_VERTICAL; the rotation is done first, then the vertical flip, then the horizontal one.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the triangle in the RGB part of the 0xAARRGGBB colour. */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
