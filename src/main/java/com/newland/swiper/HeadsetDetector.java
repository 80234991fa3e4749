/*
 * Runs a low-priority background thread that acts as a one-slot timer for the swiper controller.
 * schedule stores one action code and a wall-clock deadline, and the loop wakes every 200 ms and
 * calls the matching SwiperContext callback once that deadline has passed. Each schedule call
 * replaces whatever was pending. While action 0 is pending, the loop also reads the sticky headset
 * broadcast and cancels the deadline once a headset with microphone is seen. start must run before
 * any scheduled action can fire.
 */
package com.newland.swiper;

import android.content.Intent;
import android.content.IntentFilter;

final class HeadsetDetector {
    public static final int ACTION_FAIL = 0;
    public static final int ACTION_WAKE = 1;
    public static final int ACTION_RESET = 2;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_FRAME_RESET = 4;
    public static final int ACTION_RESEND = 5;
    private SwiperController.SwiperContext listener;
    private Thread worker;
    private volatile boolean running = false;
    /**
     * Wall-clock time in ms at which pendingAction fires; -1 means nothing is scheduled.
     */
    private long deadline = -1L;
    private int pendingAction = 0;

    public HeadsetDetector(SwiperController.SwiperContext listener) {
        this.listener = listener;
        this.running = false;
        this.deadline = -1L;
    }

    /**
     * Reports a headset only when both the state and microphone extras are at least 1, so a plug
     * without microphone counts as absent; a null intent gives false.
     */
    protected static boolean isHeadsetPresent(Intent intent) {
        boolean present = false;
        if (intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if (state >= 1 && microphone >= 1) {
                present = true;
            }
        }

        return present;
    }

    private void pollLoop() {
        this.deadline = -1L;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");

        while(this.running) {
            try {
                Thread.sleep(200L);
                if (this.deadline > 0L) {
                    if (this.deadline < System.currentTimeMillis()) {
                        // Cleared before the callback, so a callback that schedules again keeps
                        // its new deadline, as wakeAttempt and resendLast do.
                        this.deadline = -1L;
                        SwiperController.SwiperContext target;
                        switch(this.pendingAction) {
                            case 0:
                                this.listener.notifyFailure();
                                break;
                            case 1:
                                this.listener.wakeAttempt();
                                break;
                            case 2:
                            case 4:
                                target = this.listener;
                                target.resetFrame();
                                break;
                            case 3:
                                target = this.listener;
                                target.resetFrame();
                                break;
                            case 5:
                                this.listener.resendLast();
                                break;
                            default:
                                this.listener.reportError(SwiperError.DEFAULT_ERROR);
                        }
                    } else if (this.pendingAction == 0) {
                        // Passing a null receiver only returns the current sticky HEADSET_PLUG
                        // intent and registers nothing.
                        Intent intent = this.listener.getContext().registerReceiver(null, filter);
                        if (isHeadsetPresent(intent)) {
                            this.deadline = -1L;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void start() {
        // The running flag is set before the thread starts, so a quick second call starts nothing.
        if (!this.running) {
            this.running = true;
            this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    HeadsetDetector.this.pollLoop();
                }
            });
            this.worker.setPriority(1);
            this.worker.start();
        }
    }

    /**
     * A delay of zero or less stores the action but cancels the deadline, which is how calls such
     * as scheduleAction(1, -1) stop a pending timer.
     */
    public void schedule(int action, long delay) {
        this.pendingAction = action;
        if (delay <= 0L) {
            this.deadline = -1L;
        } else {
            this.deadline = System.currentTimeMillis() + delay;
        }

    }

    public synchronized void stop() {
        try {
            if (this.running) {
                this.running = false;
                // Waits at most 30 ms, so the worker may still be in its 200 ms sleep when stop
                // returns; it leaves the loop at its next check of running.
                this.worker.join(30L);
                this.worker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isRunning() {
        return this.running;
    }
}
