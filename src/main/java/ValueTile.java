/*
 * Draws a number tile whose value is one of 27 allowed steps (1 to 9, 10 to 90, 100 to 900) by
 * showing the sprite frame at that value's position in the list.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ValueTile extends NumberRange {
    private AnimationPlayer sprite;

    public ValueTile(AnimationPlayer animation) {
        ranged = false;

        allowed = new short[27];
        for (int i = 0; i < 9; i++) {
            allowed[i] = (short) (i + 1);
        }
        for (int i = 9; i < 18; i++) {
            allowed[i] = (short) (10 * (i - 9 + 1));
        }
        for (int i = 18; i < 27; i++) {
            allowed[i] = (short) (100 * (i - 18 + 1));
        }

        sprite = animation;
        width = (short) sprite.getFrameX(0);
        height = (short) sprite.getFrameY(0);

    }

    public void chooseValue(Random rng) {
        // Ignores rng and sets index 2 on every call.
        index = 2;
    }

    public void draw(Graphics canvas) {
        // A value missing from allowed falls back to frame 0.
        int frameId = 0;
        for (int i = 0; i < allowed.length; i++) {
            if (allowed[i] == value) {
                frameId = i;
                break;
            }
        }
        sprite.setFrame(frameId);
        sprite.draw(canvas, posX, posY);
    }

}
