/*
 * An immutable set of four pixel sizes for the screen font, kept separately for Chinese and other
 * characters. LCD.getFontSize returns it.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Character cell sizes of the screen font, in pixels.
 */
public class FontSize {

    private final int chineseWidth;
    private final int chineseHeight;
    private final int charWidth;
    private final int charHeight;

    /**
     * The arguments run Chinese width, Chinese height, character width, character height. Because
     * all four are ints, swapping two of them still compiles.
     */
    public FontSize(int chineseWidth, int chineseHeight, int charWidth, int charHeight) {
        this.chineseWidth = chineseWidth;
        this.chineseHeight = chineseHeight;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
    }

    public int getChineseWidth() {
        return chineseWidth;
    }

    public int getChineseHeight() {
        return chineseHeight;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public int getCharHeight() {
        return charHeight;
    }
}
