/*
 * A CharacterSprite drawn one to three times in a row, 11 pixels apart, whose scaled value is
 * multiplied by that count.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class RepeatedSprite extends CharacterSprite{
    public RepeatedSprite(AnimationPlayer weapon, AnimationPlayer sword, Random random){
        super(weapon, sword);
        count = (short) (Math.abs(random.nextInt() % 3) + 1);
        // Example: three copies widen one frame by 22 pixels.
        width = (short) (width + 11 * (count - 1));
    }
    public int scaledValue(){
        return super.scaledValue() * count;       
    }
    public void draw(Graphics g){       
        int x = posX;
        for (int i = 0; i < count; ++i){
            super.drawAt(g, x, posY);
            x += 11;
        }
    }
    private short count;
}
