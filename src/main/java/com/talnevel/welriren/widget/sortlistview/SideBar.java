/*
 * Draws the letter index column and tracks a finger on it: each touch maps its y position to one
 * of 27 equal rows and shows that row's letter in the attached TextView, which is hidden again
 * when the finger lifts or the gesture is cancelled. With no TextView attached, touches go to the
 * default View handling.
 */
package com.talnevel.welriren.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter column beside a letter-sorted list: A to Z, then "#". While a finger is on it, the
 * letter under the finger is shown in the text view set by setTextView.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is split evenly, and each baseline sits a quarter row above its row's bottom
        // edge.
        float rowHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - rowHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (textView == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            textView.setVisibility(View.GONE);
            return true;
        }
        // For a bar 540 px tall, y = 310 gives 310 / 540 * 27 = 15.5, truncated to 15, the letter
        // P.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A finger moved above or below the bar gives an out-of-range index, and the shown letter
        // stays unchanged.
        if (index >= 0 && index < LETTERS.length) {
            textView.setText(LETTERS[index]);
            textView.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
