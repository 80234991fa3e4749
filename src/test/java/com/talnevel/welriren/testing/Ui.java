package com.talnevel.welriren.testing;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run while requests cross to the platform stand-in on other threads.
 */
public final class Ui {
    public interface Condition {
        boolean holds();
    }

    private Ui() {
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitUntil(String what, Condition condition) {
        waitUntil(what, condition, 20000);
    }
}
