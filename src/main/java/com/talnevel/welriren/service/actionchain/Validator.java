package com.talnevel.welriren.service.actionchain;

/**
 * A precondition of an {@link Action}.
 */
public interface Validator {

    /**
     * Checked when added, where only unsatisfied ones are queued, and again while current.
     */
    boolean isValid();

    /**
     * Called when the chain reaches this validator while it is not satisfied.
     */
    void onInvalid();
}
