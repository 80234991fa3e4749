/*
 * Selects through LCD.setFlushType whether drawing waits for flush.
 */
package com.newland.mtype.module.common.lcd;

/**
 * When drawing reaches the screen: at once, or on flush.
 */
public enum FlushType {
    AUTO, MANUAL
}
