/*
 * Declares view callbacks reporting whether a scan submission succeeded or failed.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BaseView;

public interface ScanAuthContract {
    public interface View2 extends BaseView {
        void onScanSuccess();
        void onScanFailure();
    }
}
