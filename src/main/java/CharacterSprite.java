/*
 * A number sprite that draws frame 0 of a body sheet and overlays its value as two-place digits
 * from the accessory sheet through HudPainter.drawNumber. Its size comes from the body's frame 0,
 * and drawAt repeats the same drawing at any point so subclasses can tile copies.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class CharacterSprite extends NumberRange {
    private AnimationPlayer body;
    private AnimationPlayer accessory;
    public CharacterSprite(AnimationPlayer body, AnimationPlayer accessory){
        ranged = true;
        allowed = new short[]{1, 999};
        this.body = body;
        this.accessory = accessory;
        width = (short) this.body.getFrameX(0);
        height = (short) this.body.getFrameY(0);
    }
    public void chooseValue(Random random){
        index = 2;
    }
    public void draw(Graphics g){
        body.setFrame(0);
        body.draw(g, posX, posY);
        HudPainter.drawNumber(g, accessory, value, 2, 
                      posX + width / 3, 
                      posY + height / 2);
    }
    public  void drawAt(Graphics g, int x, int y){
        body.setFrame(0);
        body.draw(g, x, y);
        // Offsets by the frame's own width rather than the width field, since RepeatedSprite
        // widens width to span all its copies.
        HudPainter.drawNumber(g, accessory, value, 2, 
              x + body.getFrameX(0) / 3, 
              y + height / 2);
    }
}
