import java.util.Random;

/**
 * A value chosen at random within bounds, scaled by the power of ten picked by index.
 */
public class NumberRange extends Sprite
{
    public short value;
    public short index;
    public short minValue, maxValue;
    public boolean ranged;

    public short allowed[];
    public short steps[];

    public final static short POWERS_OF_TEN[] = new short[]
    {   1, 10, 100, 1000, 10000 };

    public NumberRange()
    {
        super();
    }

    public boolean increment()
    {
        if (value == maxValue)
        {
            return false;
        }

        ++value;
        return true;
    }

    public boolean decrement()
    {
        if (value == minValue)
        {
            return false;
        }

        --value;
        return true;
    }

    public int scaledValue()
    {
        // index must stay in 0..4. For example, value 5 at index 2 gives 500.
        return value * POWERS_OF_TEN[index];
    }

    public void setRange (Random rand, int min_max [])
    {
        int min, max;

        if (ranged)
        {
            min = min_max[0];
            // Clamps the requested bounds into allowed[0]..allowed[1], so a request above or below
            // the allowed range gives its nearest end. value is then uniform in min..max.
            if (min < allowed[0])
            {
                min = allowed[0];
            }
            if (min > allowed[1])
            {
                min = allowed[1];
            }

            max = min_max[1];
            if (max > allowed[1])
            {
                max = allowed[1];
            }
            if (max < allowed[0])
            {
                max = allowed[0];
            }

            minValue = (short)min;
            maxValue = (short)max;
            value = (short) (Math.abs (rand.nextInt()) % (max - min + 1) + min);
        }
        else    //  steps are predefined, min-max indicate allowed range
        {
            int j;
            // allowed holds sorted steps. start is the first step at or above min_max[0] and end
            // the last at or below min_max[1], so {1, 2, 5} with 2..5 yields 2 or 5. Without a
            // match, or with no step inside the range (3..4), the ends stay at the array's bounds.
            int start = 0;
            int end = allowed.length - 1;
            if (min_max[0] > allowed[0])
            {
                for (j = 0; j < allowed.length; ++j)
                {
                    if (allowed[j] >= min_max[0])
                    {
                        start = j;
                        break;
                    }
                }
            }
            if (min_max[1] < allowed[allowed.length - 1])
            {
                for (j = allowed.length - 1; j >= 0; --j)
                {
                    if (allowed[j] <= min_max[1])
                    {
                        end = j;
                        break;
                    }
                }
            }
            if (start > end)
            {
                start = 0;
                end = allowed.length - 1;
            }

            minValue = allowed[start];
            maxValue = allowed[end];
            value = allowed [Math.abs (rand.nextInt()) % (end - start + 1) + start];
        }

        // Subclasses set further state here, after value is known.
        chooseValue (rand);
    }
    public void chooseValue (Random rand){}
}
