/*
 * Holds a static check on the track 3 text a terminal reads; the private constructor allows no
 * instances.
 */
package com.talnevel.welriren.utils;

/**
 * Checks on the card data a terminal reads.
 */
public final class CardUtils {

    private CardUtils() {
    }

    /**
     * Track 3 (for a chip card, its IC data) goes to the platform as hex text, so it is valid only
     * as whole bytes of hex digits.
     */
    public static boolean isValidTrack3(String track3) {
        // Null fails first, then odd lengths: "A1F" fails on length, and "a1zz" fails the hex
        // pattern.
        return track3 != null && track3.length() % 2 == 0 && track3.matches("[0-9A-Fa-f]+");
    }
}
