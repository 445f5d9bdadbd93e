/*
 * One java.util.Random is shared by all callers.
 */
package com.android.thinkive.framework.util;

import java.util.Random;

/**
 * Random picks for the keyboards (shuffled digit keys) and the site helper (a random address).
 */
public class RandomUtil {

    private static final Random RANDOM = new Random();

    /** A random index in [0, bound); 0 when bound is not positive. */
    public static int getRandom(int bound) {
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }

    /** Shuffles the array in place (Fisher-Yates). */
    public static void shuffle(int[] values) {
        // For {1, 2, 3}, i = 2 swaps with an index in 0..2, then i = 1 with 0..1, so every order
        // is equally likely. Arrays of length 0 or 1 are left as they are.
        for (int i = values.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
    }
}
