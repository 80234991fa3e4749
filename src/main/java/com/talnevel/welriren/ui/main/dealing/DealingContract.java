/*
 * Declares the single callback DealingPresenter uses to hand a loaded deal history to its screen.
 */
package com.talnevel.welriren.ui.main.dealing;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.DealHistoryResponse;

import org.jetbrains.annotations.NotNull;

public interface DealingContract {

    interface DealingView extends BaseView {

        void showDealHistory(DealHistoryResponse t);

    }
}
