package com.google.android.gms.swipe.util;

/**
 * 角度与页码的取模
 */
public class TouchUtil {

    /**
     * value modulo max, from 0 (included) to max (excluded), for a negative max too. For example,
     * -90 with 270 gives 180, and 300 with -270 gives -240.
     */
    public static float normalize(float value, float max) {
        float result = value % max;
        // Java's % keeps the sign of value, for example -90 % 270 is -90, so a result whose sign
        // differs from max is shifted by max.
        if (max > 0 ? result < 0 : result > 0) {
            result += max;
        }
        return result;
    }

    /**
     * value brought into the range from min (included) to max (excluded).
     */
    public static float normalize(float value, float min, float max) {
        // For example, 370 between 0 and 360 gives 10.
        return min + normalize(value - min, max - min);
    }

    public static int next(int page, int count) {
        // count must be positive; 0 throws ArithmeticException.
        return (page + 1) % count;
    }

    public static int prev(int page, int count) {
        // Adding count keeps page 0 from going negative: 0 with 3 gives 2.
        return (page - 1 + count) % count;
    }
}
