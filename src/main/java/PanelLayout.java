/*
 * Lays out and draws pairs of values as tiles in one of three arrangements picked by the inherited
 * slots field: two rows, two columns, or a diagonal staircase. The constructor hands SlotAssigner
 * twice the rank, then resets rank and level for each arrangement and computes width and height
 * from the source player's frame sizes. update moves the position by random steps bounded by those
 * sizes. draw paints source tiles plus target separator frames, then calls draw2.
 */
import javax.microedition.lcdui.Graphics;

public class PanelLayout extends SlotAssigner {

	public static final short[] MIN_UNITS = { 2, 2, 2 };
	public static final short[] MAX_UNITS = { 6, 4, 4 };

	public PanelLayout(final AnimationPlayer firstPlayer, final AnimationPlayer secondPlayer, final int kind, final int length, final int[] types, final int index, final int[] level, final int rank,
			final RandomUtil random, final int width, final int height) {
		super(firstPlayer, secondPlayer, kind, length, types, index, level, (2 * rank), random, width, height);

		// In the staircase arrangement, rank 4 gives rank 3 and level 4, while rank 2 gives rank 2
		// and level 2.
		if (0 == this.slots) {
			this.level = 2;
			this.rank = (short) rank;
		} else if (1 == this.slots) {
			this.rank = 2;
			this.level = (short) rank;
		} else if (2 == this.slots) {
			if (rank > 2) {
				this.rank = 3;
			} else {
				this.rank = 2;
			}
			this.level = (short) rank;
		}

		if (0 == this.slots) {
			// Two rows of half the values each, so 6 values with 20-pixel frames give width 60.
			this.height = (short) ((2 * this.source.getFrameY(1)));
			this.width = (short) ((this.values.length * this.source.getFrameX(1) / 2));
		} else if (1 == this.slots) {
			this.width = (short) ((2 * this.source.getFrameX(1)));
			this.height = (short) ((this.values.length * this.source.getFrameY(1) / 2));
		} else if (2 == this.slots) {
			// Each further step shifts by three fifths of a frame, so 6 values with frame width 20
			// give 20 + 2*12 + 4 + 10 = 58.
			this.width = (short) (this.source.getFrameX(2) + (this.values.length / 2 - 1) * this.source.getFrameX(2) * 3 / 5 + this.source.getFrameX(2) / 5 + this.source.getFrameX(2) / 2);
			this.height = (short) (this.source.getFrameY(0) + (this.values.length / 2 - 1) * this.source.getFrameY(0) * 3 / 5 + this.source.getFrameY(0) / 5 + this.source.getFrameY(0) / 2);
		}
	}

	public void update(RandomUtil random) {
		if (2 == this.slots && 1 == this.flip) {
			// A flipped staircase moves left instead of right. The random bound is speed times
			// rank minus width horizontally, and lifetime times level minus height vertically.
			this.posX -= (random.randomInt(0, this.speed * this.rank - this.width));
			this.posY += (random.randomInt(0, this.lifetime * this.level - this.height));
		} else {
			this.posX += (random.randomInt(0, this.speed * this.rank - this.width));
			this.posY += (random.randomInt(0, this.lifetime * this.level - this.height));
		}
	}

	public void draw(Graphics g) {
		// The first two arrangements use frame 3*value+1 and the staircase uses 3*value and
		// 3*value+2, so the source player needs three frames per value. values must hold at least
		// two entries, since the column index divides by half its length.
		if (0 == this.slots) {
			this.target.setFrame(2);

			for (int i = 0; i < this.values.length; ++i) {
				int l = 0;
				int k = 0;
				final int c = 3 * this.values[i] + 1;
				// With 4 values, entries 0 and 1 fill row 0 at columns 0 and 1, and entries 2 and
				// 3 fill row 1 at the same columns.
				final int j = i % (this.values.length / 2);
				if (i < this.values.length / 2) {
					l = 0;
					// flip selects the last drawFrame argument: 2 or 3 for the top row, 0 or 1 for
					// the bottom.
					if (0 == this.flip) {
						k = 2;
					} else {
						k = 3;
					}
				} else {
					l = 1;
					if (0 == this.flip) {
						k = 0;
					} else {
						k = 1;
					}
				}

				this.source.setFrame(c);
				this.source.drawFrame(g, this.posX + this.source.getFrameX(c) / 2 + j * this.source.getFrameX(c), this.posY + this.source.getFrameY(c) / 2 + l
						* this.source.getFrameY(c), k);

				if (i < this.values.length / 2) {
					int fs = 0;
					if (0 == this.flip) {
						fs = 1;
					} else {
						fs = 0;
					}

					// The target frame sits on the line between the rows, once per column.
					this.target.drawFrame(g, this.posX + this.source.getFrameX(c) / 2 + i * this.source.getFrameX(c), this.posY + this.source.getFrameY(c), fs);
				}
			}
		} else if (1 == this.slots) {
			this.target.setFrame(0);

			for (int i = 0; i < this.values.length; ++i) {
				int j = 0;
				int l = 0;
				final int c = 3 * this.values[i] + 1;
				// Here the halves become columns and k is the row; the target is drawn between the
				// columns.
				final int k = i % (this.values.length / 2);
				if (i < this.values.length / 2) {
					j = 0;
					l = 0;
				} else {
					j = 1;
					l = 1;
				}

				this.source.setFrame(c);
				this.source.drawFrame(g, this.posX + this.source.getFrameX(c) / 2 + j * this.source.getFrameX(c), this.posY + this.source.getFrameY(c) / 2 + k * this.source.getFrameY(c), l);

				if (i < this.values.length / 2) {
					this.target.draw(g, this.posX + this.source.getFrameX(c), this.posY + this.source.getFrameY(c) / 2 + k * this.source.getFrameY(c));
				}
			}

		} else if (2 == this.slots) {
			this.target.setFrame(3);
			if (0 == this.flip) {
				// Only the first half of the values is drawn, one per step.
				for (int i = 0; i < this.values.length / 2; ++i) {
					this.source.setFrame(3 * this.values[i] + 2);
					this.source.drawFrame(g, this.posX + this.source.getFrameX(2) + (i) * this.source.getFrameX(2) * 3 / 5 + this.source.getFrameX(2) / 5, this.posY + this.source.getFrameY(0) / 2 + i
							* this.source.getFrameY(0) * 3 / 5, 1);

					this.source.setFrame(3 * this.values[i]);
					this.source.draw(g, this.posX + this.source.getFrameX(2) / 2 + i * this.source.getFrameX(2) * 3 / 5, this.posY + this.source.getFrameY(0) + i * this.source.getFrameY(0) * 3 / 5
							+ this.source.getFrameY(0) / 5);

					this.target.draw(g, this.posX + this.source.getFrameX(2) + (i) * this.source.getFrameX(2) * 3 / 5, this.posY + this.source.getFrameY(0) + (i) * this.source.getFrameY(0) * 3 / 5);
				}
			} else {
				// When flipped, x is mirrored from posX plus speed times rank, so the staircase
				// grows leftwards.
				int off = this.posX + this.speed * this.rank;
				for (int i = 0; i < this.values.length / 2; ++i) {
					this.source.setFrame(3 * this.values[i] + 2);
					this.source.draw(g, off - this.source.getFrameX(2) - (i) * this.source.getFrameX(2) * 3 / 5 - this.source.getFrameX(2) / 5, this.posY + this.source.getFrameY(0) / 2
							+ i * this.source.getFrameY(0) * 3 / 5);

					this.source.setFrame(3 * this.values[i]);
					this.source.draw(g, off - this.source.getFrameX(2) / 2 - (i) * this.source.getFrameX(2) * 3 / 5, this.posY + this.source.getFrameY(0) + i * this.source.getFrameY(0) * 3 / 5
							+ this.source.getFrameY(0) / 5);

					this.target.drawFrame(g, off - this.source.getFrameX(2) - (i) * this.source.getFrameX(2) * 3 / 5, this.posY + this.source.getFrameY(0) + i * this.source.getFrameY(0) * 3 / 5, 1);
				}
			}
		}
		// draw2 runs after every arrangement, and also for a slots value outside 0 to 2.
		this.draw2(g);
	}
}
