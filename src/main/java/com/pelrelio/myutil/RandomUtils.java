package com.pelrelio.myutil;

import java.security.SecureRandom;

/**
 * Random numbers for one-time values (nonces).
 */
public final class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /** A random number of at most digits decimal digits: 0 to 10^digits - 1. */
    public static int nextDigits(int digits) {
        int bound = 1;
        for (int i = 0; i < digits; i++) {
            bound *= 10;
        }
        return RANDOM.nextInt(bound);
    }
}
