/*
 * A Picture for a rectangle anchored at the inherited start point. Its size is width by height in
 * pixels, and it is drawn in one Color either filled or outlined according to FilledType. No value
 * is checked, so zero or negative sizes are accepted as given.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A rectangle, outlined or filled.
 */
public class PicRectangle extends Picture {

    private final int width;
    private final int height;
    private final FilledType filledType;
    private final Color color;

    public PicRectangle(Point startPoint, int width, int height, FilledType filledType, Color color) {
        super(startPoint);
        this.width = width;
        this.height = height;
        this.filledType = filledType;
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public FilledType getFilledType() {
        return filledType;
    }

    public Color getColor() {
        return color;
    }
}
