/*
 * Draws one fixed frame of a shared animation player, at its own position or at a given point;
 * getNext returns a new sprite on the same player and frame.
 */
import javax.microedition.lcdui.Graphics;

public class ImageFrame extends Sprite
{
    private AnimationPlayer src;
    private int which;

    public ImageFrame (AnimationPlayer a, int i)
    {
        super();
        src = a;
        which = i;
    }

    public Sprite getNext()
    {
        return new ImageFrame (src, which);
    }

    public void draw (Graphics g)
    {
        src.setFrame (which);
        src.draw (g, posX, posY);
    }

    public void drawAt (Graphics g, int x, int y)
    {
        src.setFrame (which);
        src.draw (g, x, y);
    }
}
