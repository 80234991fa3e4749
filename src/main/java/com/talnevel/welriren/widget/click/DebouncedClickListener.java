/*
 * Subclasses put their click handling in onSafeClick, which runs only when more than 1000 ms have
 * passed since the last accepted click; the time is kept per listener instance, so views sharing
 * one instance share the window.
 */
package com.talnevel.welriren.widget.click;

import android.view.View;

import java.util.Calendar;

// 两次点击间隔超过intervalMillis才响应
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final int intervalMillis = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // lastClickTime starts at 0, so the first click passes, and ignored clicks do not move the
        // window: after a click accepted at 5000, clicks at 5800 or 6000 are ignored and one at
        // 6001 runs.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View view);
}
