/*
 * Plays one sequence of a SpriteSheet: a frame index and a tick countdown select the sheet frame
 * to show, and each frame is drawn as several cells taken from that frame's row of FrameImage
 * parts. The constructor and advance both go through setFrame, which checks the index and reloads
 * the countdown from the sequence durations.
 */
import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {

	private SpriteSheet animationSet;
	private int animationIndex;
	private FrameImage[][] parts;
	private int frameIndex;
	/**
	 * Ticks still to wait on the current frame; advance decrements it and moves on only once it
	 * reaches zero.
	 */
	private int frameDelay;
	private boolean looping = true;
	/**
	 * Set only when a non-looping sequence is on its last frame with no delay left; setFrame
	 * clears it.
	 */
	private boolean finished = false;

	public AnimationPlayer(SpriteSheet animationSet, int animationIndex, FrameImage[][] parts) {
		this.animationSet = animationSet;
		this.animationIndex = animationIndex;
		this.parts = parts;
		
		this.setFrame(0);
	}

	public int getFrameCount() {
		return this.animationSet.sequenceFrames[this.animationIndex].length;
	}

	public boolean isLastFrame() {
		return this.frameIndex == this.animationSet.sequenceFrames[this.animationIndex].length - 1;
	}

	public void setLooping(boolean loop) {
		this.looping = loop;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public int getPartX(int frameIndex, int partIndex) {
		short frameId = this.animationSet.sequenceFrames[this.animationIndex][frameIndex];
		short cellId = this.animationSet.cellIndices[frameId][partIndex];
		return this.parts[frameIndex][partIndex].getFrameWidth(cellId);
	}

	public int getPartY(int frameIndex, int partIndex) {
		short frameId = this.animationSet.sequenceFrames[this.animationIndex][frameIndex];
		short cellId = this.animationSet.cellIndices[frameId][partIndex];
		return this.parts[frameIndex][partIndex].getFrameHeight(cellId);
	}

	public void drawFrame(Graphics g, int x, int y, int flipMode) {
		short frameId = this.animationSet.sequenceFrames[this.animationIndex][this.frameIndex];
		int length = this.animationSet.frameImageIds[frameId].length;

		for (int i = 0; i < length; i++) {
			FrameImage part = this.parts[this.frameIndex][i];
			short cellId = this.animationSet.cellIndices[frameId][i];
			int cellX = this.animationSet.cellOffsetX[frameId][i];
			int cellY = this.animationSet.cellOffsetY[frameId][i];
			// The sheet's own flip bits for the cell are XORed with the requested flip, so a cell
			// already mirrored horizontally and drawn with flipMode 1 ends up unmirrored.
			int curFlipMode = flipMode ^ this.animationSet.cellFlips[frameId][i];

			// bit 1: horizontal flip
			if ((flipMode & 1) != 0) {
				// Mirrors the offset about the anchor: offset 4 and width 10 give -14, so the cell
				// spans -14 to -4 instead of 4 to 14.
				cellX = -cellX - part.getFrameWidth(cellId);
			}

			// bit 2: vertical flip
			if ((flipMode & 2) != 0) {
				cellY = -cellY - part.getFrameHeight(cellId);
			}

			part.drawFrame(g, cellId, x + cellX, y + cellY, curFlipMode);
		}
	}

	public void draw(Graphics g, int x, int y) {
		this.drawFrame(g, x, y, 0);
	}

	/**
	 * With a duration of 2, the first two calls count the delay down and the third moves on; on
	 * the last frame it wraps to 0 when looping, otherwise it sets finished and stays on that
	 * frame.
	 */
	public void advance() {
		if (this.frameDelay == 0) {
			if (this.isLastFrame()) {
				if (this.looping) {
					this.setFrame(0);
				} else {
					this.finished = true;
				}
			} else {
				this.setFrame(this.frameIndex + 1);
			}
		} else {
			this.frameDelay--;
		}
	}

	public void setFrame(int n) {
		if (n < 0 || n >= this.getFrameCount()) {
			throw new IndexOutOfBoundsException("the index [" + n + "] is not valid for this animation with the total frame ["
					+ this.getFrameCount() + "].");
		}
		this.finished = false;
		this.frameIndex = (short) n;
		// Read after frameIndex changes, so the countdown belongs to the frame now shown.
		this.frameDelay = this.animationSet.sequenceDurations[this.animationIndex][this.frameIndex];
	}

	public int getCurrentFrame() {
		return this.frameIndex;
	}

	public int getFrameX(int partIndex) {
		// The argument is passed as the frame index, and cell 0 of that frame is read.
		return this.getPartX(partIndex, 0);
	}

	public int getFrameY(int partIndex) {
		return this.getPartY(partIndex, 0);
	}
}
