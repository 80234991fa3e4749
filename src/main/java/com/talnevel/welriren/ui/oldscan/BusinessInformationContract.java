/*
 * Pairs a view that displays an InformationReturnResponse with a presenter that loads one from a
 * single string of request parameters.
 */
package com.talnevel.welriren.ui.oldscan;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.InformationReturnResponse;

public interface BusinessInformationContract {
    public interface View2 extends BaseView {
        void showInformation(InformationReturnResponse response);
    }

    public interface Presenter {
        void loadInformation(String params);
    }
}
