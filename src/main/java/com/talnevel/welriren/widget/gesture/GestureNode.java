/*
 * Holds one touch cell of a gesture grid: fixed pixel bounds, a precomputed center, a number, and
 * the ImageView whose background shows its state. Callers hit-test touches with contains and set
 * the look with setState; setShowLine reapplies the current state so a change of trail visibility
 * updates the image at once.
 */
package com.talnevel.welriren.widget.gesture;

import android.content.Context;
import android.widget.ImageView;

import com.talnevel.welriren.R;

/**
 * One of the nine nodes of the gesture grid: its bounds in the grid, its number (1 to 9) and the
 * image that shows its state.
 */
public final class GestureNode {

    /**
     * Values passed to setState; any other value falls back to the normal image.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_WRONG = 2;

    private final int leftX;
    private final int rightX;
    private final int topY;
    private final int bottomY;
    private final ImageView image;
    private final int num;
    private final int centerX;
    private final int centerY;
    private int state = STATE_NORMAL;
    /**
     * With the trail hidden, a touched node keeps its normal look, so the drawn pattern does not
     * show.
     */
    private boolean showLine;

    public GestureNode(Context context, int leftX, int rightX, int topY, int bottomY, ImageView image, int num, boolean showLine) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        this.num = num;
        this.showLine = showLine;
        // Integer division rounds the center down, e.g. bounds 10 and 21 give 15.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }

    public int getState() {
        return state;
    }

    public boolean contains(float x, float y) {
        // Left and top edges are inclusive and right and bottom exclusive, so a point on the edge
        // shared by two adjacent nodes belongs to only one of them.
        return x >= leftX && x < rightX && y >= topY && y < bottomY;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        // The normal image is the default, used for STATE_NORMAL, for unknown states, and for
        // every state while showLine is false.
        int res = R.drawable.gesture_node_normal;
        if (showLine && state == STATE_SELECTED) {
            res = R.drawable.account_gesture_node_selected;
        } else if (showLine && state == STATE_WRONG) {
            res = R.drawable.account_gesture_node_wrong;
        }
        image.setBackgroundResource(res);
    }
}
