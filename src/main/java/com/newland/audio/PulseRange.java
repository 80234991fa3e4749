/*
 * Result of findPulseRange: band index and candidate start, both -1 when none found.
 */
package com.newland.audio;

public final class PulseRange {
    public int mode;
    public int start;
}
