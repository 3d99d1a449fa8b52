/*
 * CoinItem that picks a repeat count of 1 to 3 at construction, multiplies the inherited scaled
 * value by it and draws that many stacked copies.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class StackedSprite extends CoinItem
{
	private short repeatCount;
	public StackedSprite(AnimationPlayer anim, Random rng) {
		super(anim);
		repeatCount = (short) (Math.abs(rng.nextInt() % 3) + 1);    		
		// Height grows by 11 per extra copy, so a count of 3 adds 22.
		this.height = (short) (11 * (repeatCount - 1) + this.height);
	}
	public int scaledValue() {
		
		return repeatCount * super.scaledValue();
	}
	// Draws the sprite repeatCount times, stacked 8 pixels apart
	public void draw(Graphics graphics) {
		int baseY = this.posY;
		for (int i = 0; i < repeatCount; ++i)
		{
			super.drawAt(graphics, this.posX, baseY);   			
			baseY += 8;
		}
		
	}
}
