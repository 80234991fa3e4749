/*
 * Pairs a view that renders a PayMentTypeResponse with a presenter that loads one from a single
 * string parameter.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.PayMentTypeResponse;

public interface PayMentTypeContract {
    public interface View2 extends BaseView {
        void showPaymentType(PayMentTypeResponse response);
    }

    public interface Presenter {
        void loadPaymentType(String params);
    }
}
