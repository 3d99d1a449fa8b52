/*
 * A sprite built from four animation players chosen by index. Each is held at a random frame
 * picked once at construction, and all are drawn at the same position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 由4个动画组组合而成
 */
public class PartGroup extends Sprite {

	private int[] indices;

	private int[] offsets;

	private AnimationPlayer[] parts;

	public PartGroup(final AnimationPlayer[] parts, final int[] indices, RandomUtil rand) {
		if (indices.length != 4) {
			// This only logs; construction goes on with any length.
			System.out.println("Error! rseq.length != 4 in FoZhu!");
		}

		this.indices = indices;
		this.parts = parts;

		this.offsets = new int[this.indices.length];
		for (int i = 0; i < this.indices.length; ++i) {
			// The frame is picked with randomInt(0, frameCount - 1) and kept for the sprite's
			// life.
			this.offsets[i] = rand.randomInt(0, this.parts[this.indices[i]].getFrameCount() - 1);
		}

	}

	public int getSize() {
		int r = 0;
		for (int i = 0; i < this.indices.length; ++i) {
			// Indices {0, 1, 2, 3} give 4+5+6+7 = 22.
			r += this.indices[i] + 4;
		}
		return r;
	}

	public void draw(Graphics g) {
		for (int i = 0; i < this.indices.length; ++i) {
			int dx = 0;
			// The last drawFrame argument equals the part's position, 0 to 3; parts beyond the
			// fourth get 0.
			if (0 == i) {
				dx = 0;
			} else if (1 == i) {
				dx = 1;
			} else if (2 == i) {
				dx = 2;
			} else if (3 == i) {
				dx = 3;
			}

			this.parts[this.indices[i]].setFrame(this.offsets[i]);
			this.parts[this.indices[i]].drawFrame(g, this.posX, this.posY, dx);
		}
	}
}
