/*
 * Preamble start, band and run-width limits computed by newSegment for decoding.
 */
package com.newland.audio;

public final class DecodeSegment {
    int mode = 0;
    int centerInt;
    int minRun;
    int maxRun;
    float center;
    int startIndex;
    int minHalf;
    int maxDouble;
    protected DecodeSegment() {}
}
