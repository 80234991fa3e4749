/*
 * Chooses which character group Printer.setFontType changes.
 */
package com.newland.mtype.module.common.printer;

/**
 * Chinese or western characters.
 */
public enum LiteralType {
    CHINESE, WESTERN
}
