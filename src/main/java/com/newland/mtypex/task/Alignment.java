/*
 * Alignment choices for FieldBinding.alignment, which defaults to NONE.
 */
package com.newland.mtypex.task;

/**
 * 描述：字段对齐方式
 */
public enum  Alignment {
    NONE,
    LEFT,
    RIGHT,
}
