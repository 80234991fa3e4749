/*
 * Chooses plain or reversed text output on the LCD.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Plain or reversed text.
 */
public enum DispType {
    NORMAL, REVERSAL
}
