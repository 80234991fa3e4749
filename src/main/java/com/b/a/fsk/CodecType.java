/*
 * Names the two codec kinds an AudioParams carries as its modulation.
 */
package com.b.a.fsk;

public enum CodecType {
    FSKTYPE,
    F2FTYPE
}
