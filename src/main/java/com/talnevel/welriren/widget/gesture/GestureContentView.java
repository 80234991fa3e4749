/*
 * Lays out a 3 by 3 grid of nine image cells and pairs each cell with a GestureNode that records
 * its bounds. The constructors set the divisor, list and line flag, then build the cells, so those
 * fields must be assigned before init runs. initNodes adds an ImageView per cell and stores a node
 * with the same rectangle that onLayout later gives that child. setShowLine pushes a new line
 * setting to every stored node.
 */
package com.talnevel.welriren.widget.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnevel.welriren.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 手势内容view
 */

public final class GestureContentView extends ViewGroup {

    /**
     * Each cell is inset on all four sides by cellSize / 6.
     */
    private final int paddingDivisor;
    private int cellSize;

    private final List<GestureNode> list;
    public final List<GestureNode> getList() {
        return this.list;
    }

    private boolean showLine;

    private final void init(Context context, AttributeSet attrs, int defStyle) {
        this.initNodes();
    }

    private final void initNodes() {
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Three cells span the dp_360 dimension, so each cell is a third of its pixel size.
        this.cellSize = context.getResources().getDimensionPixelSize(R.dimen.dp_360) / 3;

        ImageView view;

        // i runs 0 to 8; i % 3 is the column and i / 3 the row.
        for (int i = 0; i <= 8; ++i) {
            context = this.getContext();
            view = new ImageView(context);

            //for image use less memory
            Options optn = new Options();
            // The node image is decoded as 16-bit RGB_565, a fresh copy for every cell.
            optn.inPreferredConfig = Config.RGB_565;
            optn.inPurgeable = true;
            optn.inInputShareable = true;
            InputStream stream = this.getResources().openRawResource(R.drawable.gesture_node_normal);
            Bitmap image = BitmapFactory.decodeStream(stream, (Rect) null, optn);

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            view.setBackgroundDrawable(new BitmapDrawable(this.getResources(), image));
            this.addView(view);
            this.invalidate();

            // With cellSize 120 and i = 5 (column 2, row 1): left 240 + 20 = 260, top 120 + 20 =
            // 140, right 240 + 120 − 20 = 340, bottom 120 + 120 − 20 = 220.
            int paddingLeft = this.cellSize * (i % 3) + this.cellSize / this.paddingDivisor;
            int paddingTop = this.cellSize * (i / 3) + this.cellSize / this.paddingDivisor;
            int paddingRight = this.cellSize * (i % 3) + this.cellSize - this.cellSize / this.paddingDivisor;
            int paddingBottom = this.cellSize * (i / 3) + this.cellSize - this.cellSize / this.paddingDivisor;
            Context ctx = this.getContext();
            if (ctx == null) {
                Intrinsics.throwNpe();
            }

            Context nodeContext = ctx;
            // Nodes are numbered 1 to 9, row by row.
            int n = i + 1;
            boolean showLine = this.showLine;

            // The constructor takes the bounds in the order left, right, top, bottom, not left,
            // top, right, bottom.
            GestureNode node = new GestureNode(nodeContext, paddingLeft, paddingRight, paddingTop, paddingBottom, view, n, showLine);
            this.list.add(node);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            this.getChildAt(i).layout(this.cellSize * (i % 3) + this.cellSize / this.paddingDivisor, this.cellSize * (i / 3) + this.cellSize / this.paddingDivisor, this.cellSize * (i % 3) + this.cellSize - this.cellSize / this.paddingDivisor, this.cellSize * (i / 3) + this.cellSize - this.cellSize / this.paddingDivisor);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            this.getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * The fields are set before init because initNodes reads paddingDivisor, list and showLine.
     */
    public GestureContentView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.paddingDivisor = 6;
        this.list = new ArrayList();
        this.showLine = true;
        this.init(context, null, 0);
    }

    public GestureContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.paddingDivisor = 6;
        this.list = new ArrayList();
        this.showLine = true;
        this.init(context, attrs, 0);
    }

    /**
     * Only nodes already in the list are updated; the view's own showLine field is not changed.
     */
    public final void setShowLine(boolean showLine) {
        Iterator iterator = this.list.iterator();

        while (iterator.hasNext()) {
            GestureNode node = (GestureNode) iterator.next();
            node.setShowLine(showLine);
        }

    }
}
