/*
 * The character size that Printer.setFontType applies to one dimension.
 */
package com.newland.mtype.module.common.printer;

/**
 * Character size of the printer font.
 */
public enum FontType {
    NORMAL, DOUBLE
}
