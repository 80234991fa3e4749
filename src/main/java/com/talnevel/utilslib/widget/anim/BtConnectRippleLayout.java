/*
 * Shows a connection animation: an icon centred over a stack of filled circles that grow and fade
 * in staggered waves. init builds every child view and both animator sets once. start() resets the
 * children and runs the endless ripple set. stop(success) records the outcome, plays a one-pass
 * finish set and ends the ripple set. During the finish set the icon dims and swaps to a success
 * or failure image, and the listener hears onAnimEnd when that set ends. The running flag makes
 * repeated start or stop calls do nothing until the state changes.
 */
package com.talnevel.utilslib.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talnevel.welriren.R;
import com.talnevel.utilslib.common.DensityUtils;

import java.util.ArrayList;

public class BtConnectRippleLayout extends RelativeLayout {

    private static final int DEFAULT_COLOR = Color.rgb(0x33, 0x99, 0xcc);

    private int mRippleColor = DEFAULT_COLOR;
    private float mStrokeWidth = 0;
    /**
     * Circle radius in pixels. When set from the attribute it comes from getDimension, and the
     * default 60 is raw pixels.
     */
    private float radius = 60;
    private int duration = 3000;
    /**
     * Number of ripple circles. It also divides duration to give the stagger, so it must be
     * non-zero.
     */
    private int rippleNums = 6;
    private float scale = 4.0f;
    private int interval;
    private RelativeLayout.LayoutParams rippleLayoutParams;
    private LayoutParams iconLayoutParams;

    /**
     * Set by start and cleared by stop, cancelAnimations and detach, so it tracks calls rather
     * than whether an animator is still playing.
     */
    private boolean running = false;

    private BtConnectAnimListener listener = null;

    private Paint mPaint = new Paint();

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    /**
     * One-pass set played by stop: the first three circles expand once while the icon dims and
     * swaps its image. When this set ends, the listener is notified.
     */
    private AnimatorSet finishAnimatorSet = new AnimatorSet();

    private ArrayList<Animator> rippleAnimators = new ArrayList<>();

    private ArrayList<Animator> finishAnimators = new ArrayList<>();

    /**
     * Outcome read by the icon's update listener while the finish set runs; stop assigns it before
     * starting that set.
     */
    private boolean success = true;

    public BtConnectRippleLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BtConnectRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BtConnectRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is built, so the preview shows no circles and no icon.
        if (isInEditMode()) {

            return;
        }

        if (attrs != null) readAttributes(context, attrs);

        initPaint();

        initLayoutParams();

        setupAnimations();
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtConnectRippleLayout);

        mRippleColor = a.getColor(R.styleable.BtConnectRippleLayout_color, DEFAULT_COLOR);
        mStrokeWidth = a.getDimension(R.styleable.BtConnectRippleLayout_strokeWidth, 0);
        radius = a.getDimension(R.styleable.BtConnectRippleLayout_radius, 60);
        duration = a.getInt(R.styleable.BtConnectRippleLayout_duration, 3000);
        rippleNums = a.getInt(R.styleable.BtConnectRippleLayout_rippleNums, 6);
        scale = a.getFloat(R.styleable.BtConnectRippleLayout_scale, 4.0f);

        a.recycle();

    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Zeroing the stroke here also changes the size computed in initLayoutParams, which runs
        // next.
        mStrokeWidth = 0;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mRippleColor);

    }

    private void initLayoutParams() {
        // With mStrokeWidth reset to 0 by initPaint, the default radius 60 gives each circle a 120
        // px square, centred in this layout.
        int width = (int) ((radius + mStrokeWidth) * 2);
        rippleLayoutParams = new LayoutParams(width, width);
        rippleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        //bt icon
        iconLayoutParams = new LayoutParams(DensityUtils.dp2px(getContext(), 48), DensityUtils.dp2px(getContext(), 48));
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

    }

    private void calculateInterval() {
        // Integer stagger between circles: 3000 / 6 = 500 ms, so circle i begins i * 500 ms after
        // start.
        interval = duration / rippleNums;
    }

    private void setupAnimations() {
        // The interval must be computed before the per-circle animators take their start delays
        // from it.
        calculateInterval();
        setupInterpolators();

        RippleCircle rippleCircle;
        ImageView icon ;

        // Circles are added before the icon, so the icon is the last child and draws on top of
        // them.
        for (int i = 0; i < rippleNums; i++) {
            rippleCircle = new RippleCircle(getContext());
            addView(rippleCircle, rippleLayoutParams);

            setupRippleAnimators(rippleCircle, i);
        }

        //bt icon
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.bt);
        addView(icon, iconLayoutParams);
        // Alpha runs once from 1 down to 0.3 and back to 1; the dip is where the image is swapped.
        ObjectAnimator icon_animator = ObjectAnimator.ofFloat(icon, "alpha", 1,0.3f, 1);
        icon_animator.setRepeatMode(ValueAnimator.RESTART);
        icon_animator.setRepeatCount(0);
        icon_animator.setDuration(duration+interval *3);
        final ImageView finalIcon = icon;
        icon_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.d("BtConnectRippleLayout", "onAnimationUpdate: "+animation.getAnimatedValue());
                // Fires near the bottom of the dip, so the image changes while the icon is
                // dimmest. success is read at that moment, after stop has set it.
                if ((float) animation.getAnimatedValue("alpha") <= 0.32f) {
                    if (success) {
                        finalIcon.setImageResource(R.drawable.bt_suc);
                    }else {
                        finalIcon.setImageResource(R.drawable.bt_fail);
                    }
                }
            }
        });
        finishAnimators.add(icon_animator);
        // Both sets are filled only here, once per view, and every later start reuses the same
        // animators.
        mAnimatorSet.playTogether(rippleAnimators);
        finishAnimatorSet.playTogether(finishAnimators);

        finishAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when cancelAnimations or detach cancels a running finish set,
                // because a cancelled Animator still reports onAnimationEnd.
                if (listener!= null) listener.onAnimEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void setupInterpolators() {
        // Length and easing are set on both sets before any child animator is added to them.
        mAnimatorSet.setDuration(duration);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        finishAnimatorSet.setDuration(duration);
        finishAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void setupRippleAnimators(RippleCircle rippleCircle, int i) {
        // Per-circle loop: grow from 1x to scale (default 4x, so 120 px to 480 px) while fading
        // from opaque to clear, repeating forever. The i * interval delay offsets each circle.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "scaleX", 1.0f, scale);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleXAnimator.setStartDelay(interval * i );
        scaleXAnimator.setDuration(duration);
        rippleAnimators.add(scaleXAnimator);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "scaleY", 1.0f, scale);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setStartDelay(interval * i );
        scaleYAnimator.setDuration(duration);
        rippleAnimators.add(scaleYAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "alpha", 1.0f, 0f);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setStartDelay(interval * i );
        rippleAnimators.add(alphaAnimator);

        //finish animators
        if (i < 3) {

            ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(rippleCircle, "scaleX", 1.0f, scale);
            scaleXAnimator1.setRepeatCount(0);
            scaleXAnimator1.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator1.setStartDelay(interval * i );
            scaleXAnimator1.setDuration(duration);
            finishAnimators.add(scaleXAnimator1);

            ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(rippleCircle, "scaleY", 1.0f, scale);
            scaleYAnimator1.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator1.setRepeatCount(0);
            scaleYAnimator1.setStartDelay(interval * i );
            scaleYAnimator1.setDuration(duration);
            finishAnimators.add(scaleYAnimator1);

            // Starting alpha falls with index: 0.6, 0.4 and 0.2 for circles 0, 1 and 2, so later
            // finish rings are fainter.
            ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(rippleCircle, "alpha", 0.6f- i*0.2f, 0f);
            alphaAnimator1.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator1.setRepeatCount(0);
            alphaAnimator1.setDuration(duration);
            alphaAnimator1.setStartDelay(i *interval );
            finishAnimators.add(alphaAnimator1);
        }
    }


    public void start() {
        if (!isRunning()) {
            // Undoes what a previous finish pass changed: circles shown again, icon fully opaque
            // with its original drawable.
            resetViews();
            mAnimatorSet.start();
            running = true;
        }
    }

    private void resetViews() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof RippleCircle) {
                // Circles are created INVISIBLE, so this is where they first appear.
                child.setVisibility(VISIBLE);
            }else if (child instanceof ImageView) {
                child.setAlpha(1f);
                ((ImageView) child).setImageResource(R.drawable.bt);
            }
        }
    }

    public void stop(boolean success) {
        // Only acts while running, so a stop without a prior start neither plays the finish pass
        // nor reaches the listener.
        if (isRunning()) {
            // Assigned before the finish set starts, because the icon listener reads it during
            // that set.
            this.success = success;
            finishAnimatorSet.start();
            mAnimatorSet.end();
            running = false;
        }
    }


    /**
     * cancel immediately No Finish Animation
     */
    public void cancelAnimations() {
        // Unlike stop, no finish pass is started and the icon keeps its current state until the
        // next start resets it through resetViews.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }

        if (finishAnimatorSet != null && finishAnimatorSet.isRunning()) {
            finishAnimatorSet.cancel();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Both sets are cancelled so no animator keeps changing properties of a detached view.
        super.onDetachedFromWindow();
        // running is cleared here, so after reattaching, start() plays the ripples again.
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }

        if (finishAnimatorSet.isRunning()) {
            finishAnimatorSet.cancel();
        }
        running = false;
    }

    /**
     * Filled disc sized by its layout params and drawn with the shared mPaint. Growing and fading
     * come from the view's animated scale and alpha, not from redrawing.
     */
    private class RippleCircle extends View {

        public RippleCircle(Context context) {
            super(context);

            this.setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the shorter side, 60 px for the default 120 px box; the disc is centred at
            // (radius, radius).
            float radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - mStrokeWidth, mPaint);
        }
    }

    public BtConnectAnimListener getOnBtConnectAnimListener() {
        return listener;
    }

    public void setOnBtConnectAnimListener(BtConnectAnimListener listener) {
        this.listener = listener;
    }

    public interface BtConnectAnimListener{
        public void onAnimEnd();
    }
}
