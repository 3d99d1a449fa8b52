/*
 * Holds a step of 1, 2 or 5 in value and a power-of-ten exponent in index, and draws the pair as
 * one animation frame. The base setRange picks value and then calls chooseValue for index.
 * increment and decrement change index when value is at a bound.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class SteppedNumber extends NumberRange
{
    private AnimationPlayer src;
    private short widths[];

    public SteppedNumber (AnimationPlayer a)
    {
        super();
        super.ranged = false;
        allowed = new short[3];
        allowed[0] = 1;
        allowed[1] = 2;
        allowed[2] = 5;

        steps = new short[3];
        steps[0] = 0;
        steps[1] = 1;
        steps[2] = 2;

        widths = new short[3];
        widths[0] = 3;
        widths[1] = 3;
        widths[2] = 1;

        src = a;
        width = (short) src.getFrameX (0);
        height = (short) src.getFrameY (0);
    }

    public boolean increment()
    {
        if (1 == value && 2 == index)
        {
            return false;
        }
        if (value != 1 && 1 == index)
        {
            return false;
        }

        if (! super.increment())
        {
            ++index;
        }

        return true;
    }

    public boolean decrement()
    {
        if (0 == index)
        {
            return false;
        }

        if (! super.decrement())
        {
            --index;
        }

        return true;
    }

    public void chooseValue (Random rand)
    {
        if (1 == value)
        {
            // Step 1 may take index 0, 1 or 2, the others only 0 or 1, so through scaledValue step
            // 1 can give 1, 10 or 100.
            index = steps[Math.abs (rand.nextInt()) % steps.length];
        }
        else
        {
            index = steps[Math.abs (rand.nextInt()) % (steps.length - 1)];
        }
    }

    public void draw (Graphics g)
    {
        //  frame = frames of all lower steps plus the value's offset
        int i, frame = 0;
        // widths holds the frames per index (3, 3 and 1), so value 5 at index 1 uses frame 3 + 2 =
        // 5.
        for (i = 0; i < index; ++i)
        {
            frame += widths[i];
        }

        if (2 == value)
        {
            ++frame;
        }
        else if (5 == value)
        {
            frame += 2;
        }
        src.setFrame (frame);
        src.draw (g, posX, posY);
    }
}
