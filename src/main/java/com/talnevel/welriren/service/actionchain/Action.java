package com.talnevel.welriren.service.actionchain;

/**
 * The action that runs once every validator of the chain is satisfied.
 */
public interface Action {

    /**
     * Runs at most once per setAction; the chain is cleared right after it returns.
     */
    void call();
}
