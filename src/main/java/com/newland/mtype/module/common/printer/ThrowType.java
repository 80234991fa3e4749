/*
 * The unit for the rangeSize passed to Printer.paperThrow.
 */
package com.newland.mtype.module.common.printer;

/**
 * How the paper is fed: by lines or by steps.
 */
public enum ThrowType {
    BY_LINE, BY_STEP
}
