/*
 * The base of every drawable shape. It holds only the start point, which subclasses pass up once
 * at construction.
 */
package com.newland.mtype.module.common.lcd;

/**
 * Something drawn on the screen from a start point.
 */
public abstract class Picture {

    private final Point startPoint;

    protected Picture(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getStartPoint() {
        return startPoint;
    }
}
