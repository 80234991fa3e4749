/*
 * Draws a scanning graphic: an icon, a small circle at the shared centre of three nested
 * half-arcs, and a translucent 30-degree wedge that swings across the arcs. All geometry comes
 * from curveRadius, which onMeasure sets to one eighth of the content width. onMeasure then uses
 * it to build the arc rectangles and rescale the icon before drawing. startAnimation drives the
 * wedge angle with an endless reversing animator that invalidates on each update. Detach pauses
 * that animator and the next attach resumes it.
 */
package com.talnevel.utilslib.widget.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.talnevel.welriren.R;

public class BtScanningView extends View {

    private static final int DEFAULT_COLOR = Color.rgb(0x33, 0x99, 0xcc);

    private int curveColor = DEFAULT_COLOR;
    private float curveStrokeWidth = 1;
    private float curveRadius = 60;
    private int duration;
    /**
     * Start angle of the wedge in degrees, clockwise from 3 o'clock; set by the animator and reset
     * to 0 by stopAnimation.
     */
    private float sweepAngle;

    private Paint bitmapPaint = new Paint();
    private Paint curvePaint = new Paint();
    private Paint maskPaint = new Paint();

    private Bitmap bitmap = null;
    private RectF outerRect = null;
    private RectF middleRect = null;
    private RectF innerRect = null;


    private ValueAnimator animator = null;
    /**
     * True only between a detach that cancelled a running animator and the next attach or
     * stopAnimation.
     */
    private boolean resumeOnAttach = false;

    public BtScanningView(Context context) {
        super(context);

        init(context, null);
    }

    public BtScanningView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BtScanningView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) readAttributes(context, attrs);

        initPaints();

        loadBitmap(context);
    }

    private void initPaints() {
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(curveStrokeWidth);
        curvePaint.setColor(curveColor);
        curvePaint.setAntiAlias(true);
        // Alpha is applied after setColor because setColor replaces alpha with the color's own.
        curvePaint.setAlpha(150);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(curveColor);
        maskPaint.setAntiAlias(true);
        maskPaint.setAlpha(40);

        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
    }

    private void loadBitmap(Context context) {
        // The icon is scaled to a 2r square using r at construction time, 120 px by default.
        // onMeasure rescales it when r changes.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bt_blank);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int newW = (int) (curveRadius * 2);
        int newH = (int) (curveRadius * 2);

        Matrix matrix = new Matrix();
        matrix.postScale((float) newW / w, (float) newH / h);
        // Filtering is on, which smooths the resized icon.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    private void initRects() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Three concentric squares, each inset by one radius: with r = 100 and no padding they are
        // 800, 600 and 400 px wide, all centred at (400, 400).
        outerRect = new RectF(
                getPaddingLeft(),
                getPaddingTop(),
                w - getPaddingRight(),
                getPaddingTop() + curveRadius * 8);

        middleRect = new RectF(
                getPaddingLeft() + curveRadius,
                getPaddingTop() + curveRadius,
                w - getPaddingRight() - curveRadius,
                getPaddingTop() + curveRadius * 7);

        innerRect = new RectF(
                getPaddingLeft() + curveRadius * 2,
                getPaddingTop() + curveRadius * 2,
                w - getPaddingRight() - curveRadius * 2,
                getPaddingTop() + curveRadius * 6);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtScanningView);

        curveColor = a.getColor(R.styleable.BtScanningView_btCurveColor, DEFAULT_COLOR);
        curveStrokeWidth = a.getDimension(R.styleable.BtScanningView_btCurveStrokeWidth, 1);
        curveRadius = a.getDimension(R.styleable.BtScanningView_btCurveRadius, 60);
        duration = a.getInt(R.styleable.BtScanningView_btCurveDuration, 3000);

        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //给个特定得比例，这个视图的宽高比为8:5
        if (widthMode == MeasureSpec.EXACTLY) {
            // Integer division: with 805 px and no padding, r becomes 100, so the width can exceed
            // 8r by up to 7 px.
            curveRadius = (widthSize - getPaddingRight() - getPaddingLeft()) / 8;
        } else {
            widthSize = (int) (curveRadius * 8) + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // With r = 100 the height is 500 px, which puts the small circle's centre at y = 400,
            // the arcs' shared centre.
            heightSize = (int) (curveRadius * 5) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, heightSize);
        // The rects and the icon both depend on r, so both are refreshed after every measure pass.
        initRects();
        // Rescales only when the size differs, because loadBitmap decodes the resource again.
        if (bitmap.getWidth() != (int) (curveRadius * 2)) {
            loadBitmap(getContext());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        //Draw Bt icon
        float iconX = getPaddingLeft() + curveRadius * 3;
        float iconY = getPaddingTop() + curveRadius * 3;
        canvas.drawBitmap(bitmap, iconX, iconY, bitmapPaint);

        //Draw Center Point
        float cpCx = getPaddingLeft() + curveRadius * 4;
        // Measured from the bottom edge, so it meets the arcs' centre only when the height is 5r
        // plus padding.
        float cpCy = h - getPaddingBottom() - curveRadius;
        canvas.drawCircle(cpCx, cpCy, curveRadius, curvePaint);

        //Draw Outer Curve / Middle Curve / Inner Curve
        canvas.drawArc(outerRect, -180, 180, false, curvePaint);
        canvas.drawArc(middleRect, -180, 180, false, curvePaint);
        canvas.drawArc(innerRect, -180, 180, false, curvePaint);

        //Draw Mask 当前画布信息保存起来
        int layer = canvas.saveLayer(0, 0, w, h - getPaddingBottom() - curveRadius, null, Canvas.ALL_SAVE_FLAG);

        //Mask
        maskPaint.setColor(curveColor);
        // Color and alpha are restored on every draw because the erase step below changes the
        // paint's color.
        maskPaint.setAlpha(40);
        // With sweepAngle between -210 and 0, the wedge spans -210 to -180 at one end and 0 to 30
        // at the other. Both ends lie below the baseline, so the wedge fully vanishes at each
        // turn.
        canvas.drawArc(outerRect, sweepAngle, 30, true, maskPaint);

        //Cut out the center circle
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setColor(0x00FFFFFF);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cpCx, cpCy, curveRadius, maskPaint);

        //清除掉图层之间的交集，并把新的形状画上去，下次再次使用的时候就化不上去了，除非你重新调用setXfermode(null)方法。
        maskPaint.setXfermode(null);
        canvas.restoreToCount(layer);//返回画布
    }


    public void startAnimation() {
        if (animator == null) {
            // Created once and reused; later calls start the same animator again.
            animator = ValueAnimator.ofFloat(-210, 0);
            // Fixed 3000 ms per sweep, so with REVERSE each back-and-forth cycle takes 6000 ms.
            animator.setDuration(3000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            sweepAngle = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    }
            );
        }
        animator.start();
    }

    public void stopAnimation() {
        // Cleared first so that a stop while detached also keeps the next attach from resuming.
        resumeOnAttach = false;
        if (isAnimating()) {
            // An angle of 0 places the wedge at 0 to 30, below the clipped baseline, so the redraw
            // shows no wedge.
            sweepAngle = 0;
            animator.cancel();
        }
        invalidate();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            // Starts again from -210 rather than from the angle at which it was cancelled.
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recorded before cancelling, because cancel makes isAnimating return false.
        resumeOnAttach = isAnimating();
        if (resumeOnAttach) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
