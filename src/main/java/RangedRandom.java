import java.util.Random;

public final class RangedRandom extends Random
{

    /**
     * Returns a pseudorandom integer from zero up to the given maximum.
     * The lower bound is not applied.
     *
     * @param min lower bound (not used)
     * @param max maximum value (inclusive)
     * @return next random integer in the range [0..max]
     */
    public final int nextInRange(int min, int max)
    {
        // next(7) yields 0..127, so results never exceed 127, and a negative max loops forever.
        int value = super.next(7);
        while (value < 0 || value > max)
        {
            value = super.next(7);
        }
        return value;
    }
}
