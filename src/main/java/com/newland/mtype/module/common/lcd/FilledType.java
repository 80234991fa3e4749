/*
 * Tells a PicRectangle whether to fill its area or draw only its border.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Whether a rectangle is filled.
 */
public enum FilledType {
    FILLED, OUTLINE
}
