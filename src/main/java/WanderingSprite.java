/*
 * A sprite showing one frame of a sheet, sized from that frame, that can be nudged by random
 * amounts within a field. When flipped, the constructor picks one of four values for frame at
 * random, which draw passes to drawFrame; otherwise frame stays 0. centerRandomly and jitter move
 * the position by random offsets in random directions.
 */
import javax.microedition.lcdui.Graphics;

public class WanderingSprite extends Sprite {
    public WanderingSprite(AnimationPlayer player, int index, boolean flipped, RandomUtil random, int field_width, int field_height){
        super(player.getFrameX(index), player.getFrameY(index));
        if (flipped){
            // Values 0 to 3 map to frames 2, 1, 3 and 0, each value to a different frame.
            int value = random.randomInt(0, 3);
            if (0 == value){
                frame = 2;
            } else if (1 == value){
                frame = 1;
            } else if (2 == value){
                frame = 3;
            } else {
                frame = 0;
            }
        } 
        this.sheet = player;
        this.index = (short) index;
        this.random = random;
        maxWidth = (short) field_width;
        maxHeight = (short) field_height;
        width = (short) sheet.getFrameX(this.index);
        height = (short) sheet.getFrameY(this.index);
    }
    public int getFrame(){
        return frame;
    }
    public void setFrame(int frame){
        this.frame = (short) frame;
    }
    public void centerRandomly(){
        // Offsets reach up to half the free space: a 240-wide field and a 40-wide frame give a
        // horizontal shift of 0 to 100 in either direction.
        jitter(random.randomInt(0, (maxWidth - sheet.getFrameX(index)) / 2),
               random.randomInt(0, (maxHeight - sheet.getFrameY(index)) / 2));
    }
    public void jitter(int offsetX,  int offsetY){
        // Each axis picks its sign independently with even odds, so the offset is added or
        // subtracted.
        int resultX = random.randomInt(0, 1);
        int resultY = random.randomInt(0, 1);
        if (0 == resultX){
            posX += offsetX;
        } else {
            posX -= offsetX;
        }
        if (0 == resultY){
            posY +=offsetY;
        } else {
            posY -=offsetY;
        }
    }
    public void draw(Graphics g){
        sheet.setFrame(index);
        sheet.drawFrame(g, posX, posY, frame);
        
    }
    private short frame;
    private short maxWidth;
    private short maxHeight;
    private short index;
    private AnimationPlayer sheet;
    private RandomUtil random;
}
