/*
 * Shows a random number from 1 to 6 as a frame of an animation player, taking its size from that
 * frame and drawing it at its position.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class FrameSprite extends NumberRange
{
    private AnimationPlayer src;

    public FrameSprite (AnimationPlayer a)
    {
        super();
        super.ranged = true;
        allowed = new short[2];
        allowed[0] = 1;
        allowed[1] = 6;

        src = a;
    }

    public void setRange (Random rand, int min_max[])
    {
        super.setRange (rand, min_max);
        // Frames count from 0, so value 3 uses frame 2.
        width = (short) src.getFrameX (value - 1);
        height = (short) src.getFrameY (value - 1);
    }

    public void draw (Graphics g)
    {
        src.setFrame (value - 1);
        src.draw (g, posX, posY);
    }
}
