/*
 * A Picture for a straight line in one Color, from the inherited start point to endPoint. All
 * three values are fixed at construction.
 */
package com.newland.mtype.module.common.lcd;

/**
 * A line between two points.
 */
public class PicLine extends Picture {

    private final Point endPoint;
    private final Color color;

    public PicLine(Point startPoint, Point endPoint, Color color) {
        super(startPoint);
        this.endPoint = endPoint;
        this.color = color;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public Color getColor() {
        return color;
    }
}
