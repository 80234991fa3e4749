/*
 * Card presentation kinds used to choose which readers to open.
 */
package com.newland.mtype.module.common.cardreader;

/**
 * The ways a card can be presented.
 */
public enum OpenCardType {
    SWIPER, ICCARD, NCCARD
}
