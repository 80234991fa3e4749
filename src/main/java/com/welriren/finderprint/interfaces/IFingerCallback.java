/*
 * Receives authentication outcomes: error and help messages as text, plus cancel, success, failure
 * and change.
 */
package com.welriren.finderprint.interfaces;

public interface IFingerCallback {
        void onError(String errorMsg);
        void onCancel();
        void onHelp(String helpMsg);
        void onSucceed();
        void onFailed();
        void onChange();
}
