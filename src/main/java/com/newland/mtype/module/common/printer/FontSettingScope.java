/*
 * Chooses which character dimension Printer.setFontType applies its FontType to.
 */
package com.newland.mtype.module.common.printer;

/**
 * Which part of a character a font setting changes.
 */
public enum FontSettingScope {
    HEIGHT, WIDTH
}
