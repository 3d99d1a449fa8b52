import javax.microedition.lcdui.Graphics;

public class SlotAssigner extends Sprite{
    /**
     * Fills each of slotCount slots with emptyValue or one assigner value, chosen uniformly
     * among the choices still under their cap.
     */
    public SlotAssigner(AnimationPlayer source, AnimationPlayer target, int slots, int emptyValue, int[] assigners,
                        int emptyCap, int[] caps, int slotCount, RandomUtil random, int interval, int lifetime){
        this.source = source;
        this.target = target;
        this.slots = (short) slots; 
        values = new short[slotCount];
        if (null != assigners){
            usage = new int[assigners.length];
            int counter = 0;
            // entry 0 stands for the empty value, entry n for assigners[n - 1]
            int[] choices = new int[assigners.length + 1];
            for (int i = 0; i < values.length; ++i){ 
               counter = 0;
               // The empty value stays a candidate only while filled is below emptyCap.
               if (filled < emptyCap){
                   choices[counter++] = 0;
               }
               // usage has one entry per assigner, so caps must be no longer than assigners.
               for (int j = 0; j < caps.length; ++j){
                   if (usage[j] < caps[j]){
                       choices[counter++] = j + 1;
                   }
               }
               // Every choice is capped: the remaining slots stay 0.
               if (counter < 1){
                    System.out.println("Error! counter < 1!");
                    break;
               }
               
               int index = random.randomInt(0, counter - 1);
               
               if (0 == choices[index]){
                   values[i] = (short) emptyValue;
                   ++filled;
               } else {
                   values[i] = (short) assigners[choices[index] - 1];
                   ++usage[choices[index] - 1];
               }
           } 
        } else {
            // Without assigners every slot is empty, so filled equals the slot count.
            for (int i = 0; i < values.length; ++i){
                values[i] = (short) emptyValue;
                filled = (short) values.length;
            }
        }
        speed = (short) interval;
        this.lifetime = (short) lifetime;
        // flip is 0 or 1.
        flip = (short) random.randomInt(0, 1);
    }
    public SlotAssigner(){}
    public int getFilled(){
        return this.filled;
    }
    public int[] getUsage(){
        return usage;
    }
    public int getRank(){
        return rank;
    }
    public int getLevel(){
        return level;
    }
    public void draw2(Graphics g){
    }
    public void update(RandomUtil random){
    }
    public AnimationPlayer source;
    public AnimationPlayer target;
    public short filled;
    public short rank;
    public short level;
    public short slots;
    public short flip;
    public short speed;
    public short lifetime;
    public int[] usage;
    public short[] values;           
    
}
