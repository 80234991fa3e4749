/*
 * An immutable description of the screen as LCD.getLCDClass reports it: its width and height, and
 * whether it is monochrome or colour.
 */
package com.newland.mtype.module.common.lcd;

/**
 * The size and kind of the screen.
 */
public class LCDClass {

    private final int width;
    private final int height;
    private final ScreenType screenType;

    public LCDClass(int width, int height, ScreenType screenType) {
        this.width = width;
        this.height = height;
        this.screenType = screenType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ScreenType getScreenType() {
        return screenType;
    }
}
