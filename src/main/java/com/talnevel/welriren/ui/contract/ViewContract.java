/*
 * Declares two callback interfaces: one a view implements for loading, error and outcome states,
 * and one receiving string results named by function, or errors.
 */
package com.talnevel.welriren.ui.contract;

import com.talnevel.baselib.base.BaseView;

public interface ViewContract {

    interface ContractView extends BaseView {

        void setLoading(boolean isLoading);

        void showError(String errorMsg);

        void onSuccess();

        void onFailure();

    }

    interface ContractCallback {

        void onResult(String functionName, String result);

        void onError(String result);

    }

}
