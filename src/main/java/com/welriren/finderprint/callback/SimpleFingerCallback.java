/*
 * Gives all six IFingerCallback events an empty body, so a subclass overrides only the events it
 * reacts to and every other event passes with no effect.
 */
package com.welriren.finderprint.callback;

import com.welriren.finderprint.interfaces.IFingerCallback;

/**
 * An IFingerCallback that ignores what its subclass does not override.
 */
public abstract class SimpleFingerCallback implements IFingerCallback {

    @Override
    public void onError(String errorMsg) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onHelp(String helpMsg) {
    }

    @Override
    public void onSucceed() {
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onChange() {
    }
}
