/*
 * Draws each hex digit separately from one shared SecureRandom; Character.forDigit gives
 * lower-case letters, so a call for 4 digits might return "0a3f", and length 0 gives an empty
 * string.
 */
package com.quavovik.shoushua.business.utility;

import java.security.SecureRandom;

public class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random hex digits. */
    public static String generateHexString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sb.toString();
    }
}
