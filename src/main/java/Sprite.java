/*
 * Holds a position and size whose draw and drawAt do nothing and whose getNext returns null;
 * GameScreen reads and temporarily shifts posX and posY.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
    public short posX;
    public short posY;
    public short width;
    public short height;

    public Sprite() {
    }

    public Sprite(int i, int j) {
        width = (short) i;
        height = (short) j;
    }

    public Sprite getNext() {
        return null;
    }

    public void draw(Graphics graphics) {
    }

    public void drawAt(Graphics graphics, int i, int j) {
    }
}
