/*
 * Draws a 3x3 preview of a gesture path, filling the circles whose digits occur in the path string
 * and outlining the rest; setPath stores the string and triggers a redraw.
 */
package com.talnevel.welriren.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 grid that shows a gesture path: the nodes whose numbers (1 to 9) appear in the path
 * are filled, the others outlined.
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        // Null is stored as empty, so onDraw can call indexOf without a check and draws every node
        // outlined.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 3f;
        for (int i = 0; i < 9; i++) {
            // Node i is on when the digit '1'+i appears anywhere in the path; order and repeats
            // make no difference.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#1D7BF9") : Color.parseColor("#BBBBBB"));
            // Nodes are laid out row by row, so i=4 gives column 1, row 1, the center cell.
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, radius, paint);
        }
    }
}
