import javax.microedition.lcdui.Graphics;

/**
 * Lays frames of source in a row whose direction depends on slots: 0 horizontal, 1 vertical, 2
 * diagonal. Each entry of values picks a group of three frames: 3*e is the vertical frame, 3*e+1 the
 * horizontal and 3*e+2 the diagonal.
 */
public class SpriteRow extends SlotAssigner
{
    public final static short MIN_UNITS[] = {2, 2, 2};
    public final static short MAX_UNITS[] = {5, 5, 5};

    public SpriteRow (AnimationPlayer src,
            AnimationPlayer anim,
            int w,
            int h,
            int ext [],
            int s,
            int args[],
            int levels,
            RandomUtil ru,
            int dir,
            int seed)
    {
        // super receives levels before the clamp below, so only this constructor's own use is held
        // to at most 4.
        super (src, anim, w, h, ext, s, args, levels, ru, dir, seed);
        if (levels >= 5)
        {
            levels = 4;
        }

        // rank multiplies speed and level multiplies length in update and draw, so each sets the
        // extent along one axis.
        if (0 == slots)
        {
            level = 1;
            rank = (short)levels;
        }
        else if (1 == slots)
        {
           rank   = 1;
           level = (short)levels;
        }
        else if (2 == slots)
        {
            if (levels > 2)
            {
                rank = 3;
            }
            else
            {
                rank = 2;
            }
            level = (short)levels;
        }

        //  horizontal row
        if (0 == slots)
        {
            int i, j;
            // Neighbouring frames overlap by 4 pixels, so every frame but the last adds its width
            // less 4. For example, three frames 20 wide give 16 + 16 + 20 = 52. values must hold at
            // least one entry, since the last index is read after the loop. Width and height are
            // added to, not assigned.
            for (i = 0; i < this.values.length - 1; ++i)
            {
                width += this.source.getFrameX (3 * this.values[i] + 1) - 4;
            }
            width += this.source.getFrameX (3 * this.values[i] + 1);
        }

        //  vertical column
        else if (1 == slots)
        {
            int i, j;
            for (i = 0; i < this.values.length - 1; ++i)
            {
                height += this.source.getFrameY (3 * this.values[i]) - 4;
            }
            height += this.source.getFrameY (3 * this.values[i]);
        }

        //  diagonal
        else if (2 == slots)
        {
            int i, j;
            // Diagonal frames overlap by 8 on each axis, matching 2 * offset in draw.
            for (i = 0; i < this.values.length - 1; ++i)
            {
                width += this.source.getFrameX (3 * this.values[i] + 2) - 8;
                height += this.source.getFrameY (3 * this.values[i] + 2) - 8;
            }
            width += this.source.getFrameX (3 * this.values[i] + 2);
            height += this.source.getFrameY (3 * this.values[i] + 2);
        }
    }

    //
    //  shift position by a random amount within the free extent
    //
    public void update (RandomUtil ru)
    {
        //  move right
        if (0 == slots)
        {
            // The upper bound is the extent left after the row's width, so the row stays inside
            // speed * rank.
            posX += ru.randomInt (0, speed * rank - width);
        }
        //  move down
        else if (1 == slots)
        {
            posY += ru.randomInt (0, lifetime * level - height);
        }
        //  move right or left, and down
        else if (2 == slots)
        {
            if (0 == flip)
            {
                posX += ru.randomInt (0, speed * rank - width);
            }
            else
            {
                // With flip set the row is drawn from the right edge posX + rank * speed, so it
                // moves left instead.
                posX -= ru.randomInt (0, speed * rank - width);
            }
            posY += ru.randomInt (0, lifetime * level - height);
        }
    }

    //  draws the backing frames first, then the row's own frames on top
    public void draw (Graphics g)
    {
        int i;
        int x, y;
        // Must match the 4 subtracted per frame in the constructor, or the drawn row and its
        // computed size disagree.
        int offset = 4;

        x = y = 0;

        // Each pass centres a frame by adding half its width before drawing it and the other half
        // less offset after.
        if (0 == slots)
        {
            // target draws the backing first so the source frames land on top. x is reset between
            // passes so both walk the same positions.
            target.setFrame (2);
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i] + 1;
                x += source.getFrameX (f) / 2;
                target.draw (g, posX + x, posY + lifetime /  2);
                x += source.getFrameX (f) / 2 - offset;
            }
            x = 0;
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i] + 1;
                source.setFrame (f);
                x += source.getFrameX (f) / 2;
                source.draw (g, posX + x, posY + lifetime /  2);
                x += source.getFrameX (f) / 2 - offset;
            }
        }
        else if (1 == slots)
        {
            target.setFrame (0);
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i];
                y += source.getFrameY (f) / 2;
                target.draw (g, posX + speed / 2, posY + y);
                y += source.getFrameY (f) / 2 - offset;
            }
            y = 0;
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i];
                source.setFrame (f);
                y += source.getFrameY (f) / 2;
                source.draw (g, posX + speed / 2, posY + y);
                y += source.getFrameY (f) / 2 - offset;
            }
        }
        else if (2 == slots)
        {
            target.setFrame (1);
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i] + 2;
                x += source.getFrameX (f) / 2;
                y += source.getFrameY (f) / 2;
                if (0 == flip)
                {
                    target.draw (g, posX + x, posY + y);
                }
                else
                {
                    // Mirrors x from the right edge posX + rank * speed.
                    target.drawFrame (g, posX + (rank * speed) - x, posY + y, 1);
                }
                x += source.getFrameX (f) / 2 - 2 * offset;
                y += source.getFrameY (f) / 2 - 2 * offset;
            }
            x = 0;
            y = 0;
            for (i = 0; i < values.length; ++i)
            {
                int f = 3 * values [i] + 2;
                source.setFrame (f);
                x += source.getFrameX (f) / 2;
                y += source.getFrameY (f) / 2;
                if (0 == flip)
                {
                    source.draw (g, posX + x, posY + y);
                }
                else
                {
                    source.drawFrame (g, posX + (rank * speed) - x, posY + y, 1);
                }
                x += source.getFrameX (f) / 2 - 2 * offset;
                y += source.getFrameY (f) / 2 - 2 * offset;
            }
        }

        // draw2 runs after both passes, so it draws over them.
        draw2 (g);
    }
}
