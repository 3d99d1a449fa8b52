/*
 * Draws a sprite turned by an angle chosen at random from the given array at construction. Each
 * draw renders the anchor sprite over the background into the shared static image, clips to that
 * image's area centred on the sprite, then draws the image rotated through DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RotatedSprite extends Sprite {
	private Image image;
	private Sprite anchor;
	private int rotation;
	private Image background;
	/**
	 * Must hold a mutable image before draw, because setImage calls getGraphics on it.
	 */
	public static Image defaultImage;

	public RotatedSprite(Sprite sp, int[] angle, Image background, RandomUtil random) {
		anchor = sp;
		this.background = background;
		rotation = angle[random.randomInt(0, angle.length - 1)];
	}

	public void setImage(Image defaultImage) {
		image = defaultImage;
		Graphics g = image.getGraphics();
		g.drawImage(background, 0, 0, 0);
		anchor.drawAt(g, image.getWidth() / 2, image.getHeight() / 2);
	}

	public void draw(Graphics g) {
		DirectGraphics dg;
		setImage(defaultImage);
		int rotation = 0;
		g.setClip(anchor.posX - image.getWidth() / 2, anchor.posY - image.getHeight() / 2, image.getWidth(), image
				.getHeight());
		// Only 180, 90 and -90 map to a rotation; any other angle stays 0 and draws unrotated.
		if (180 == this.rotation) {
			rotation = DirectGraphics.ROTATE_180;
		} else if (90 == this.rotation) {
			rotation = DirectGraphics.ROTATE_90;
		} else if (-90 == this.rotation) {
			rotation = DirectGraphics.ROTATE_270;
		}

		dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, anchor.posX, anchor.posY, Graphics.HCENTER | Graphics.VCENTER, rotation);
	}
}
