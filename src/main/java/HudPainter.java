/*
 * Static helpers that draw HUD pieces with an AnimationPlayer whose frames serve as tiles: digits
 * for numbers, and edge and corner pieces for a border around a rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudPainter {

	public static void drawPaddedNumber(Graphics g, AnimationPlayer dest, int num, int anchor, int x, int y, int minLength) {
		int offX = 0;
		String numStr = Integer.toString(num);

		// Left-pads with zeros, so num 7 with minLength 3 becomes "007"; a longer number is left
		// as is.
		if (numStr.length() < minLength) {
			for (int i = numStr.length(); i < minLength; ++i) {
				numStr = "0" + numStr;
			}
		}

		for (int i = 0; i < numStr.length(); ++i) {
			// The digit value is the frame index, so frames 0 to 9 must be the digit glyphs; each
			// digit moves x on by its own frame width.
			int digit = Integer.parseInt(numStr.substring(i, i + 1));
			dest.setFrame(digit);

			dest.draw(g, x + offX + anchor, y);
			offX += dest.getFrameX(digit);
		}
	}

	public static void drawNumber(Graphics g, AnimationPlayer dest, int num, int anchor, int x, int y) {
		// A minLength of 0 means no padding.
		drawPaddedNumber(g, dest, num, anchor, x, y, 0);
	}

	/**
	 * rect holds x, y, width and height; frames 0, 2, 6 and 8 are the corners, 1 and 7 the top and
	 * bottom edges, 3 and 5 the left and right edges.
	 */
	public static void drawBorder(Graphics g, AnimationPlayer bar, int[] rect, Image[] fill) {
		if (null == fill) {
			// The tile count is floored, so width 50 with 16-pixel tiles draws 3 tiles covering 48
			// pixels.
			for (int i = 0; i < rect[2] / bar.getFrameX(1); ++i) {
				bar.setFrame(1);
				bar.draw(g, rect[0] + i * bar.getFrameX(1), rect[1] - bar.getFrameY(1));

				bar.setFrame(7);
				bar.draw(g, rect[0] + i * bar.getFrameX(1), rect[1] + rect[3]);
			}

			for (int i = 0; i < rect[3] / bar.getFrameY(3); ++i) {
				bar.setFrame(3);
				bar.draw(g, rect[0] - bar.getFrameX(3), rect[1] + i * bar.getFrameY(3));

				bar.setFrame(5);
				bar.draw(g, rect[0] + rect[2], rect[1] + i * bar.getFrameY(3));
			}
		} else {
			// fill[0] is a horizontal strip clipped to the rectangle's width above and below, and
			// fill[1] is a vertical strip clipped to its height on both sides.
			g.setClip(rect[0], rect[1] - fill[0].getHeight(), rect[2], fill[0].getHeight());
			g.drawImage(fill[0], rect[0], rect[1] - fill[0].getHeight(), 0);

			g.setClip(rect[0], rect[1] + rect[3], rect[2], fill[0].getHeight());
			g.drawImage(fill[0], rect[0], rect[1] + rect[3], 0);

			g.setClip(rect[0] - fill[1].getWidth(), rect[1], fill[1].getWidth(), rect[3]);
			g.drawImage(fill[1], rect[0] - fill[1].getWidth(), rect[1], 0);

			g.setClip(rect[0] + rect[2], rect[1], fill[1].getWidth(), rect[3]);
			g.drawImage(fill[1], rect[0] + rect[2], rect[1], 0);
		}

		// The side tiles are drawn again flush with the bottom, so the part the floored count
		// leaves bare gets covered.
		bar.setFrame(3);
		bar.draw(g, rect[0] - bar.getFrameX(3), rect[1] + rect[3] - bar.getFrameY(3));

		bar.setFrame(5);
		bar.draw(g, rect[0] + rect[2], rect[1] + rect[3] - bar.getFrameY(3));

		bar.setFrame(0);
		bar.draw(g, rect[0], rect[1]);

		bar.setFrame(2);
		bar.draw(g, rect[0] + rect[2], rect[1]);

		bar.setFrame(6);
		bar.draw(g, rect[0], rect[1] + rect[3]);

		bar.setFrame(8);
		bar.draw(g, rect[0] + rect[2], rect[1] + rect[3]);
	}
}
