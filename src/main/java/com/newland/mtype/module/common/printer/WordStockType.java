/*
 * The character sets selectable through Printer.setWordStock, GB2312 or GB18030.
 */
package com.newland.mtype.module.common.printer;

/**
 * The printer's character set.
 */
public enum WordStockType {
    GB2312, GB18030
}
