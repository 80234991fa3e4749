package com.newland.mtype.module.common.swiper;

/**
 * How track data is padded before it is encrypted.
 */
public enum TrackSecurityPaddingType {
    NONE, STANDARD_MODEL
}
