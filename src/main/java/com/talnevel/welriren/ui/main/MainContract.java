/*
 * Declares two callback interfaces and holds no state or code. View2 extends BaseView with one
 * method per loaded response type plus loading, error, empty and refresh callbacks. Navigator has
 * nine methods that each take a URL string.
 */
package com.talnevel.welriren.ui.main;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InnerMessageResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.MainAdvertisingResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;

public interface MainContract {

    /**
     * Each show method receives one loaded response; showLoading and dismissLoading bracket a
     * request, and hideLoading, showError, showEmpty and onRefresh each move the start-up
     * sequence on to its next request.
     */
    public interface View2 extends BaseView {
        /**
         * Each show method takes one response object from the data.response package and returns
         * nothing; what it displays is up to the implementer.
         */
        public abstract void showFlashPay(FlashPayResponse response);
        public abstract void showInnerMessage(InnerMessageResponse response);
        public abstract void showInsuranceChannel(InsuranceChannelResponse insuranceChannel);
        public abstract void showAdvertising(MainAdvertisingResponse response);
        public abstract void showMembersState(ShopMembersStateResponse response);
        public abstract void showDealActivityInfo(DealActivityInfoResponse response);
        public abstract void showLoading();
        public abstract void hideLoading();
        public abstract void dismissLoading();
        /**
         * showError and showEmpty take no arguments, so the implementer must already know which
         * request they refer to.
         */
        public abstract void showError();
        public abstract void showEmpty();
        public abstract void onRefresh();
    }

    /**
     * The nine methods differ only by name and all share one signature, so the name alone picks
     * which target the URL is opened for.
     */
    public interface Navigator {
        public abstract void openLinkOne(String url);
        public abstract void openLinkTwo(String url);
        public abstract void openLinkThree(String url);
        public abstract void openLinkFour(String url);
        public abstract void openLinkFive(String url);
        public abstract void openLinkSix(String url);
        public abstract void openLinkSeven(String url);
        public abstract void openLinkEight(String url);
        public abstract void openLinkNine(String url);
    }
}
