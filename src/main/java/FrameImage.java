/*
 * Draws one rectangular frame cut from a shared sprite sheet, optionally flipped or rotated,
 * through the Nokia DirectGraphics extension. Each instance holds the sheet, a table of per-frame
 * source rectangles and the frame count. drawFrame checks the index, picks that frame's rectangle
 * (or the whole sheet when there is only one frame) and passes it to the static drawTransformed.
 * drawTransformed clips the destination and draws the full sheet shifted so that only the chosen
 * frame shows.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameImage {
    /**
     * Replaced on every drawTransformed call with the wrapper for the Graphics passed in; being
     * static, it is shared by all instances.
     */
    private static DirectGraphics directGraphics;

    /**
     * One row per frame, indexed by frame number; stored as short, so source coordinates and sizes
     * must fit in 16 bits.
     */
    public short[][] frameRects; // {x, y, w, h}

    /**
     * Source image holding all frames.
     */
    public Image sheet;

    /**
     * Bounds every frame index. When it is 1, the whole sheet is the frame and frameRects is never
     * read.
     */
    public int frameCount;

    public FrameImage() {
        super();
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Drops the sheet and rectangle references; frameCount keeps its value.
     */
    public void release() {
        sheet = null;
        frameRects = null;
    }

    /**
     * Returns -1 for an index outside 0 to frameCount - 1 rather than throwing; with a single
     * frame it returns the sheet width. getFrameHeight follows the same rules for heights.
     */
    public int getFrameWidth(int frame) {
        if (frame < 0 || frame >= getFrameCount()) {
            return -1;
        } else {
            if (getFrameCount() == 1) {
                return sheet.getWidth();
            } else {
                return frameRects[frame][2];
            }
        }
    }

    public int getFrameHeight(int frame) {
        if (frame < 0 || frame >= getFrameCount()) {
            return -1;
        } else {
            if (getFrameCount() == 1) {
                return sheet.getHeight();
            } else {
                return frameRects[frame][3];
            }
        }
    }

    /**
     * Clips to the frame's destination rectangle at (x, y) and draws the entire image shifted so
     * the frame's source corner lands on (x, y); the clip hides the rest of the sheet. The clip is
     * still set when the method returns.
     */
    public static void drawTransformed(Graphics g, Image image, int frameX, int frameY, int frameWidth,
                                       int frameHeight, int transform, int x, int y) {
        directGraphics = DirectUtils.getDirectGraphics(g);
        switch (transform) {
            case 0:
                g.setClip(x, y, frameWidth, frameHeight);
                directGraphics.drawImage(image, x - frameX, y - frameY, 0, 0);
                break;

            // After a vertical flip the frame's top edge sits at imageHeight - frameY -
            // frameHeight. For example, height 100, frameY 10 and frameHeight 20 put it at 70, so
            // the image is drawn at y - 70.
            case 1:
                g.setClip(x, y, frameWidth, frameHeight);
                directGraphics.drawImage(image, x - frameX, y - (image.getHeight() - frameY - frameHeight),
                        0, DirectGraphics.FLIP_VERTICAL);
                break;

            case 2:
                g.setClip(x, y, frameWidth, frameHeight);
                directGraphics.drawImage(image, x - (image.getWidth() - frameX - frameWidth), y
                        - frameY, 0, DirectGraphics.FLIP_HORIZONTAL);
                break;

            // A 180-degree turn mirrors both axes, so both offsets use the flipped positions.
            case 3:
                g.setClip(x, y, frameWidth, frameHeight);
                directGraphics.drawImage(image, x - (image.getWidth() - frameX - frameWidth), y
                        - (image.getHeight() - frameY - frameHeight), 0, DirectGraphics.ROTATE_180);
                break;

            // Cases 4 to 7 turn the frame by a quarter, so the clip swaps width and height, and
            // the source y offset moves to screen x while x moves to y. The summed manipulation
            // combines a flip with a rotation.
            case 4:
                g.setClip(x, y, frameHeight, frameWidth);
                directGraphics.drawImage(image, x - frameY, y - frameX, 0,
                        DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_270);
                break;

            case 5:
                g.setClip(x, y, frameHeight, frameWidth);
                directGraphics.drawImage(image, x - (image.getHeight() - frameY - frameHeight), y
                        - frameX, 0, DirectGraphics.ROTATE_270);
                break;

            case 6:
                g.setClip(x, y, frameHeight, frameWidth);
                directGraphics.drawImage(image, x - frameY, y
                        - (image.getWidth() - frameX - frameWidth), 0, DirectGraphics.ROTATE_90);
                break;

            case 7:
                g.setClip(x, y, frameHeight, frameWidth);
                directGraphics.drawImage(image, x - (image.getHeight() - frameY - frameHeight), y
                        - (image.getWidth() - frameX - frameWidth), 0,
                        DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_90);
                break;
            // Unknown transform values draw untransformed, like case 0.
            default:
                g.setClip(x, y, frameWidth, frameHeight);
                directGraphics.drawImage(image, x - frameX, y - frameY, 0, 0);
                break;
        }
    }

    /**
     * Throws for an out-of-range index, unlike the size getters. Its transform codes differ from
     * drawTransformed's: 1 maps to case 2 (horizontal flip) and 2 maps to case 1 (vertical flip).
     * 0 and 3 pass through unchanged, and any other value draws nothing.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        if (frame < 0 || frame >= getFrameCount()) {
            throw new IndexOutOfBoundsException("the index [" + frame + "] is not valid for this eximage with the total frame ["
                    + getFrameCount() + "].");
        } else {
            switch (transform) {
                case 0:
                    if (getFrameCount() == 1) {
                        drawTransformed(g, sheet, 0, 0, sheet.getWidth(), sheet
                                .getHeight(), 0, x, y);
                    } else {
                        drawTransformed(g, sheet, frameRects[frame][0],
                                frameRects[frame][1], frameRects[frame][2],
                                frameRects[frame][3], 0, x, y);
                    }
                    break;

                case 1:
                    if (getFrameCount() == 1) {
                        drawTransformed(g, sheet, 0, 0, sheet.getWidth(), sheet
                                .getHeight(), 2, x, y);
                    } else {
                        drawTransformed(g, sheet, frameRects[frame][0],
                                frameRects[frame][1], frameRects[frame][2],
                                frameRects[frame][3], 2, x, y);
                    }
                    break;

                case 2:
                    if (getFrameCount() == 1) {
                        drawTransformed(g, sheet, 0, 0, sheet.getWidth(), sheet
                                .getHeight(), 1, x, y);
                    } else {
                        drawTransformed(g, sheet, frameRects[frame][0],
                                frameRects[frame][1], frameRects[frame][2],
                                frameRects[frame][3], 1, x, y);
                    }
                    break;

                case 3:
                    if (getFrameCount() == 1) {
                        drawTransformed(g, sheet, 0, 0, sheet.getWidth(), sheet
                                .getHeight(), 3, x, y);
                    } else {
                        drawTransformed(g, sheet, frameRects[frame][0],
                                frameRects[frame][1], frameRects[frame][2],
                                frameRects[frame][3], 3,
                                x, y);
                    }
                    break;

                default:
                    break;
            }
        }

    }


}
