/*
 * Wraps one java.util.Random to give in-place shuffles, shuffled runs of consecutive integers,
 * inclusive range picks and a pick that avoids one value; randomExcept builds on shuffledRange,
 * which builds on shuffle.
 */
import java.util.Random;

public class RandomUtil{
    private Random random;
    public RandomUtil(){
        random = new Random();
    }
    public int[] shuffle(int[] num_array){
        int temp;
        // Only prints; an empty array skips the loop and comes back unchanged.
        if (null == num_array || 0 == num_array.length){
            System.out.println("Error! Argument num_array can't be empty in function RandSeq!");
        }
        for (int i = num_array.length - 1; i > 0; --i){
            // j falls in 0..i, so each position swaps with itself or an earlier one, and the same
            // array is returned.
            int j = Math.abs(random.nextInt()) % (i + 1);
            temp = num_array[i];
            num_array[i] = num_array[j];
            num_array[j] = temp;
        }
        return num_array;
    }
    public int[] shuffledRange(int start, int size){
        if(size < 1){
            System.out.println("Error! Size is too small in RandSeq!");
        }
        int[] num_array = new int[size];
        for (int i = 0; i < num_array.length; ++i){
             num_array[i] = i + start;
        }        
        return shuffle(num_array);
    }
    public int randomInt(int min_num, int max_num){
        if (min_num > max_num){
            int temp = min_num; //swap 2 numbers
            min_num = max_num;
            max_num = temp;
        }
        // Example: randomInt(5, 3) swaps to 3 and 5, giving 3 plus a value in 0..2.
        return  (Math.abs(random.nextInt())% (max_num - min_num + 1)) + min_num;
    }
    public int randomExcept(int min_num, int max_num, int exception){
        if (max_num - min_num < 1){
            System.out.println("Error! max_num - min_num < 1 in RandNum!");
        }
        int index = 0;
        int[] rseq = shuffledRange(min_num, max_num - min_num + 1);
        if (rseq.length < 2){
            System.out.println("Error! rseq.length < 2 in RandNum!");
        }
        // Values are distinct, so at most one leading entry is skipped: for 1..3 excluding 2, [2,
        // 3, 1] yields 3.
        for (; index < rseq.length && rseq[index] == exception; ++index){}
        return rseq[index];
    }
}
