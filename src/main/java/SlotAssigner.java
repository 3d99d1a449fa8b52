import javax.microedition.lcdui.Graphics;

public class SlotAssigner extends Sprite{
    /**
     * Fills each of cursor_length slots with empty_value or one assigner value, chosen uniformly
     * among the choices still under their cap.
     */
    public SlotAssigner(AnimationPlayer source, AnimationPlayer target, int slots, int empty_value, int[] assigners,
                        int max_long, int[] long_thres, int cursor_length, RandomUtil random, int spawn_interval, int lifetime){
        this.source = source;
        this.target = target;
        this.slots = (short) slots; 
        values = new short[cursor_length];
        if (null != assigners){
            usage = new int[assigners.length];
            int counter = 0;
            // entry 0 stands for the empty value, entry n for assigners[n - 1]
            int[] temp_index = new int[assigners.length + 1];
            for (int i = 0; i < values.length; ++i){ 
               counter = 0;
               // The empty value stays a candidate only while filled is below max_long.
               if (filled < max_long){
                   temp_index[counter++] = 0;
               }
               // usage has one entry per assigner, so long_thres must be no longer than assigners.
               for (int j = 0; j < long_thres.length; ++j){
                   if (usage[j] < long_thres[j]){
                       temp_index[counter++] = j + 1;
                   }
               }
               // Every choice is capped: the remaining slots stay 0.
               if (counter < 1){
                    System.out.println("Error! counter < 1!");
                    break;
               }
               
               int index = random.randomInt(0, counter - 1);
               
               if (0 == temp_index[index]){
                   values[i] = (short) empty_value;
                   ++filled;
               } else {
                   values[i] = (short) assigners[temp_index[index] - 1];
                   ++usage[temp_index[index] - 1];
               }
           } 
        } else {
            // Without assigners every slot is empty, so filled equals the slot count.
            for (int i = 0; i < values.length; ++i){
                values[i] = (short) empty_value;
                filled = (short) values.length;
            }
        }
        speed = (short) spawn_interval;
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
