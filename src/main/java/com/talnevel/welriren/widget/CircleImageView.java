/*
 * Draws an image clipped to a circle centred in the view, over a filled white circle of the same
 * size. The paint and draw filter are created by field initializers and the paint is set up in the
 * three-argument constructor. The shorter constructors reach that constructor through a bitmask
 * constructor that fills in defaults. onDraw builds the clip path once, then saves the canvas,
 * clips, lets ImageView draw and restores.
 */
package com.talnevel.welriren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.talnevel.welriren.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CircleImageView extends AppCompatImageView {

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Built on the first draw from the size at that time and then reused, so it does not follow
     * later size changes.
     */
    private Path clipPath;

    private Paint circlePaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels come off each side: a 60 by 60 view gives a 57 by 57 area with centre
        // (28.5, 28.5) and radius 28.5.
        float h = getMeasuredHeight() - 3, w = getMeasuredWidth() - 3;
        //圆形
        if (clipPath == null) {
            clipPath = new Path();
            if (clipPath != null) {
                clipPath.addCircle(w / 2, h / 2, Math.min(w / 2, h / 2), Path.Direction.CCW);
            }
            if (clipPath != null) {
                clipPath.close();
            }
        }
        //绘制外圆作为圆环
        if (canvas != null) {
            canvas.drawCircle(w / 2, h / 2, Math.min(w / 2, h / 2), circlePaint);
        }
        Integer state;
        //保存画布状态
        if (canvas != null) {
            // Recorded so that restoreToCount below can drop the save and clip and leave later
            // drawing unclipped; state is only read when canvas is non-null, the same case in
            // which it is set.
            state = canvas.getSaveCount();
        } else {
            state = null;
        }
        if (canvas != null) {
            canvas.save();
        }
        //设置抗锯齿滤镜
        if (canvas != null) {
            canvas.setDrawFilter(drawFilter);
        }
        //裁剪画布
        if (canvas != null) {
            canvas.clipPath(clipPath);
        }
        //再次设置抗锯齿滤镜
        if (canvas != null) {
            canvas.setDrawFilter(drawFilter);
        }
        // Draws the drawable inside the circular clip, over the white circle drawn before the
        // save.
        super.onDraw(canvas);
        //恢复画布状态
        if (canvas != null) {
            canvas.restoreToCount(state);
        }
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super returns and before this body, so circlePaint already
        // exists here; its color is set to white and nothing in this class changes it later.
        Paint paint = this.circlePaint;
        if (paint != null) {
            paint.setAntiAlias(true);
        }
        Paint paint1 = this.circlePaint;
        if (paint1 != null) {
            paint1.setFilterBitmap(true);
        }
        Paint paint2 = this.circlePaint;
        if (paint2 != null) {
            paint2.setColor(getResources().getColor(R.color.white));
        }
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int i, DefaultConstructorMarker it) {
        // Bit 2 of i replaces attrs with null and bit 4 replaces defStyleAttr with 0; the last
        // parameter is ignored.
        this(context, (i & 2) != 0 ? (AttributeSet) null : attrs, (i & 4) != 0 ? 0 : defStyleAttr);
    }

    public CircleImageView(Context context) {
        // Mask 6 sets both bits, so this becomes (context, null, 0).
        this(context, null, 0, 6, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and sets defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

}
