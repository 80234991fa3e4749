/*
 * Keeps the drawing state in a few fields. selected holds the touched nodes in order and code the
 * matching numbers; wrong switches the line colour after a failed check; touchable locks input
 * once the finger lifts. onTouchEvent adds nodes on down and move and settles the outcome on up.
 * onDraw joins the selected centres and, while touch is on, adds a trailing segment to the finger.
 * The node list, mode, stored code and callback come from setters that have to run before the
 * first touch.
 */
package com.talnevel.welriren.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over a GestureContentView: follows the finger across its nodes, draws the connecting line
 * and, when the finger lifts, either hands the drawn code (node numbers in order, such as "1235")
 * to the callback or, in verify mode, checks it against the stored one. Touch stays off after that
 * until clearDrawLine resets the board.
 */
public class GestureDrawLine extends View {

    /**
     * Results of a drawing. onGestureCodeInput gets every drawing outside verify mode; in verify
     * mode one of the two check results is reported.
     */
    public interface GestureCallback {
        void onGestureCodeInput(String inputCode);

        void onCheckedSuccess();

        void onCheckedFail();
    }

    private final List<GestureNode> selected = new ArrayList<>();
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setList is called, so until then no touch selects anything.
     */
    private List<GestureNode> list = new ArrayList<>();
    private boolean showLine = true;
    private boolean verify;
    /**
     * Compared by equals against the whole drawn code, so "123" does not match "1235".
     */
    private String passWord = "";
    private GestureCallback callBack;
    private boolean touchable = true;
    /**
     * Set only by a failed check and cleared only in clearDrawLine; it picks the failure colour in
     * onDraw.
     */
    private boolean wrong;
    /**
     * The last finger position, kept for onDraw's trailing segment.
     */
    private float touchX;
    private float touchY;

    public GestureDrawLine(Context context) {
        this(context, null);
    }

    public GestureDrawLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 8 dp: 24 pixels on a screen of density 3.
        paint.setStrokeWidth(8f * context.getResources().getDisplayMetrics().density);
    }

    public void setList(List<GestureNode> list) {
        this.list = list;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setCallBack(GestureCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, events are taken but ignored, so the finished drawing stays as it is until
        // clearDrawLine.
        if (!touchable) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                GestureNode node = nodeAt(touchX, touchY);
                // Each node counts once: passing back over node 2 in 1-2-3-2 leaves the code
                // "123".
                if (node != null && !selected.contains(node)) {
                    node.setState(GestureNode.STATE_SELECTED);
                    selected.add(node);
                    code.append(node.getNum());
                }
                // Redraws on every move, even without a new node, so the trailing segment follows
                // the finger.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // An up that touched no node leaves touch on and reports nothing, so the user can
                // simply draw again.
                if (selected.isEmpty()) {
                    break;
                }
                // Locking before reporting drops the trailing segment from the next draw and
                // ignores further touches until clearDrawLine.
                touchable = false;
                String input = code.toString();
                if (!verify) {
                    invalidate();
                    if (callBack != null) {
                        callBack.onGestureCodeInput(input);
                    }
                } else if (input.equals(passWord)) {
                    invalidate();
                    if (callBack != null) {
                        callBack.onCheckedSuccess();
                    }
                } else {
                    // The nodes are marked wrong before invalidate, so the redraw shows the
                    // failure colour and the node states together.
                    wrong = true;
                    for (GestureNode n : selected) {
                        n.setState(GestureNode.STATE_WRONG);
                    }
                    invalidate();
                    if (callBack != null) {
                        callBack.onCheckedFail();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private GestureNode nodeAt(float x, float y) {
        for (GestureNode node : list) {
            if (node.contains(x, y)) {
                return node;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showLine || selected.isEmpty()) {
            return;
        }
        // One colour after a failed check, another otherwise.
        paint.setColor(wrong ? Color.parseColor("#E8423E") : Color.parseColor("#1D7BF9"));
        // Starts at 1 to join each node to the one before it, so a single node draws no segment.
        for (int i = 1; i < selected.size(); i++) {
            GestureNode from = selected.get(i - 1);
            GestureNode to = selected.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), paint);
        }
        // The segment to the finger is drawn only while touch is on; after the up, the drawing
        // ends at the last node.
        if (touchable) {
            GestureNode last = selected.get(selected.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), touchX, touchY, paint);
        }
    }

    /**
     * Clears the drawing after delayTime milliseconds (0: at once) and takes touch again.
     */
    public void clearDrawLine(long delayTime) {
        // postDelayed runs the reset on the UI thread, the same thread as the touch events, so it
        // never runs while a touch is being handled.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nodes go back to normal before selected is cleared, since the loop reads that
                // list.
                for (GestureNode node : selected) {
                    node.setState(GestureNode.STATE_NORMAL);
                }
                selected.clear();
                // setLength(0) empties the code in the existing builder, which is final and kept
                // for the next drawing.
                code.setLength(0);
                wrong = false;
                touchable = true;
                invalidate();
            }
        }, delayTime);
    }
}
