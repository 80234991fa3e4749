/*
 * Draws its image clipped to a circle centred in the view, with a filled circle painted behind it.
 * That circle is white by default and its color can be changed at runtime. Every constructor calls
 * init, so the paint and draw filter exist before the first onDraw. onDraw builds the clip path
 * lazily and wraps the clipped super draw in a save and restore.
 */
package com.talnevel.welriren.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.talnevel.welriren.R;

public class CircleImageView extends AppCompatImageView {


    public PaintFlagsDrawFilter drawFilter;
    Path clipPath;
    Paint circlePaint;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // 初始化抗锯齿滤镜和圆环的Paint
    public void init() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setFilterBitmap(true);
        circlePaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels are taken off each measured side: for a 100 by 80 view w is 97 and h is 77,
        // so the circle sits at (48.5, 38.5) with radius 38.5.
        float h = getMeasuredHeight() - 3;
        float w = getMeasuredWidth() - 3;
        //圆形
        if (clipPath == null) {
            // The path is built only once, from the size at the first draw, and is not rebuilt if
            // the view is resized later.
            clipPath = new Path();
            // 圆点位于图片中心 半径为图片宽高中较小值一半
            clipPath.addCircle(w / 2, h / 2, Math.min(w / 2, h / 2), Path.Direction.CCW);
            clipPath.close();
        }
        //绘制外圆作为圆环
        canvas.drawCircle(w / 2, h / 2, Math.min(w / 2, h / 2), circlePaint);
        //保存画布状态
        int saveCount = canvas.getSaveCount();
        // The background circle is drawn before this save, so it is not clipped; restoring to
        // saveCount afterwards removes the clip, so later drawing on this canvas is not confined
        // to the circle.
        canvas.save();
        //设置抗锯齿滤镜
        canvas.setDrawFilter(drawFilter);
        //裁剪画布
        canvas.clipPath(clipPath);
        //再次设置抗锯齿滤镜
        canvas.setDrawFilter(drawFilter);
        // ImageView draws its drawable only inside the clip, so the circle painted earlier shows
        // wherever the image does not cover it.
        super.onDraw(canvas);
        //恢复画布状态
        canvas.restoreToCount(saveCount);
    }

    /**
     * Changes only the background circle's paint and invalidates, so the new color appears on the
     * next draw.
     */
    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

}
