/*
 * The screen kind reported in LCDClass, monochrome or colour.
 */
package com.newland.mtype.module.common.lcd;

/**
 * The kind of screen.
 */
public enum ScreenType {
    MONOCHROME, COLOR
}
