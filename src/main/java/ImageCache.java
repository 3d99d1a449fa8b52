/*
 * Keeps loaded sprite sheets keyed by id, each read from the resource "/id.png" with its frame
 * rectangles taken from the bounds table at that id. Capacity equals the table length. get scans
 * for the id and loads it on a miss, reusing a slot marked -1 if one lies within count.
 */
import javax.microedition.lcdui.Image;

public class ImageCache {

	private int[] ids;

	private FrameImage[] entries;

	private int count = 0;

	private int nextSlot = 0;

	private short[][][] shapes = null;

	public ImageCache(final short[][][] bounds) {
		this.shapes = bounds;

		this.ids = new int[bounds.length];
		this.entries = new FrameImage[bounds.length];
	}

	public void clear() {
		for (int i = 0; i < this.count; ++i) {
			if (this.entries[i] != null) {
				this.entries[i].release();
				this.entries[i] = null;
				this.ids[i] = -1;
			}
		}
		this.count = 0;
		this.nextSlot = 0;
	}

	/**
	 * Linear scan. A failed load stores null, so later calls for that id return null without
	 * retrying.
	 */
	public FrameImage get(int id) {
		int i = 0;
		int hole = -1;
		for (; i < this.count && this.ids[i] != id; ++i) {
			if (this.ids[i] == -1) {
				hole = i;
			}
		}
		if (i >= this.count) {
			FrameImage r = null;
			if (hole >= 0) {
				r = this.createEntry(id);
				this.entries[hole] = r;
				this.ids[hole] = id;
			} else {
				r = this.createEntry(id);
				this.entries[this.nextSlot++] = r;
				this.ids[this.count++] = id;
			}
			return r;
		} else {
			return this.entries[i];
		}
	}

	/**
	 * The frame rectangles are the bounds table's own arrays, so replacing -1 with the sheet width
	 * and -2 with its height changes the shared table for good. A null entry gives a single frame.
	 */
	private FrameImage createEntry(final int id) {
		try {
			FrameImage r = new FrameImage();
			r.sheet = Image.createImage("/" + id + ".png");

			r.frameRects = this.shapes[id];
			if (r.frameRects == null) {
				r.frameCount = 1;
			} else {
				for (int i = 0; i < r.frameRects.length; ++i) {
					for (int j = 0; j < r.frameRects[i].length; ++j) {
						if (r.frameRects[i][j] == -1) {
							r.frameRects[i][j] = (short) r.sheet.getWidth();
						} else if (r.frameRects[i][j] == -2) {
							r.frameRects[i][j] = (short) r.sheet.getHeight();
						}
					}
				}
				r.frameCount = r.frameRects.length;
			}
			return r;
		} catch (Exception e) {
			return null;
		}
	}
}
