package com.talnevel.welriren.ui.account.wallet.daybook;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.DayBookResponse;

/**
 * 账单页面的契约：定义账单页面的view接口
 * */
public interface DayBookContract {

    /**
     * Only showData is declared here; showLoading, hideLoading and showToast come from BaseView.
     */
    public interface DayBookView extends BaseView {
        void showData(DayBookResponse data);
    }

}
