/*
 * A custom View that records finger strokes into one Path and draws it with one shared Paint, both
 * on screen in onDraw and off screen in getSignatureBitmap. onTouchEvent builds the path: a down
 * starts a new contour and tells the listener, moves extend it, and an up ends it and counts one
 * stroke. A caller can check getPaintCount before taking the bitmap to know whether anything was
 * signed. reset clears the path and the count together.
 */
package com.talnevel.welriren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger. Each touch from down to up is one stroke, drawn in black on a
 * transparent ground.
 */
public class SignatureView extends View {

    public interface SignatureListener {
        /**
         * A stroke has begun, so the prompt over the pad can go.
         */
        void hideSignaturePrompt();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Raised only on ACTION_UP, so a stroke still in progress is not counted yet.
     */
    private int paintCount;
    private SignatureListener signatureListener;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 6 dp: on a screen of density 3 the stroke is 18 pixels wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setSignatureListener(SignatureListener signatureListener) {
        this.signatureListener = signatureListener;
    }

    /**
     * The number of strokes drawn since the last reset.
     */
    public int getPaintCount() {
        return paintCount;
    }

    public void reset() {
        // Both path and count go back to empty; the listener is not told, so any prompt it hid
        // stays hidden.
        path.reset();
        paintCount = 0;
        invalidate();
    }

    /**
     * The strokes at the pad's size, or null before the pad has been laid out.
     */
    public Bitmap getSignatureBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so only the strokes are opaque; the
        // view's background is not copied in.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Uses the same paint as onDraw, so the saved strokes match what the user saw.
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction rather than getActionMasked: a second finger reports a combined pointer
        // action, which matches no case and falls to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new contour, so this stroke is not joined to the end of the
                // previous one.
                path.moveTo(x, y);
                if (signatureListener != null) {
                    signatureListener.hideSignaturePrompt();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A tap with no move still counts as a stroke, because down and up give a lineTo
                // at the same point.
                paintCount++;
                break;
            default:
                // Other actions, such as CANCEL, leave the path as it is, do not redraw, and are
                // reported as not handled.
                return false;
        }
        invalidate();
        // Returning true for the down keeps the following move and up events coming to this view.
        return true;
    }
}
