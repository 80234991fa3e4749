/*
 * Defines the calls between the capital-security screen's presenter and its view: loading
 * insurance details, updating the shop switch, and the results sent back.
 */
package com.talnevel.welriren.ui.security;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;

public interface CapitalSecurityContract {
    /**
     * The presenter methods pass their request parameters on as one prepared String.
     */
    public interface Presenter {
        void loadInsuranceDetails(String params);

        void updateSwitch(String params);
    }

    public interface View2 extends BaseView {
        void onSwitchUpdated();

        void showInsuranceDetails(InsuranceDetailsResponse response);
    }
}
