/*
 * Stand-in for CameraView's Size (an unserved UI library): a width and height in pixels.
 */
package com.google.android.cameraview;

/**
 * Unlike the library's Size, this stub has no equals and no compareTo.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
