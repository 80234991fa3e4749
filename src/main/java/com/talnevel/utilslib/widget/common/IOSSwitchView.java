/*
 * Custom view that draws its state in onDraw and handles taps through its own click listener. With
 * a listener set, a tap only reports the wanted change, so the shown state stays as it was until
 * the listener calls setOpened. setOpened redraws but never calls the listener, so setting the
 * state in code fires no event.
 */
package com.talnevel.utilslib.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob: green and knob right when opened,
 * grey and knob left when closed. A tap asks the listener to switch; the listener decides, and
 * calls setOpened. Without a listener the tap switches at once.
 */
public class IOSSwitchView extends View {

    public interface OnStateChangedListener {
        void onSwitchOn(IOSSwitchView switchView);

        void onSwitchOff(IOSSwitchView switchView);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    setOpened(!opened);
                } else if (opened) {
                    listener.onSwitchOff(IOSSwitchView.this);
                } else {
                    listener.onSwitchOn(IOSSwitchView.this);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as corner radius gives fully round ends, and the knob is centred on the
        // same radius.
        float radius = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(opened ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xD0, 0xD0, 0xD0));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits one radius in from the right or left end, and its radius is cut
        // by h/12 to leave a rim of track: for a height of 60 the knob radius is 25 inside a track
        // radius of 30.
        canvas.drawCircle(opened ? w - radius : radius, radius, radius - h / 12f, paint);
    }
}
