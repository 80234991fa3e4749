/*
 * Receives either a pass or fail result, or the user's cancel.
 */
package com.talnevel.bodychecklib.facefr.core.presenter;

/**
 * How a liveness check ends for the screen that runs it.
 */
public interface PaymentTypeContract {
    void onBodyCheckResult(boolean success);

    void onBodyCheckCancel();
}
