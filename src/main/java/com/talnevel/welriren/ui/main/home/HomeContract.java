/*
 * Lists the callbacks HomePresenter uses to push home-screen data and state into the view. The
 * presenter also calls showLoading, hideLoading and showToast, which come from BaseView because
 * HomeView declares none of them.
 */
package com.talnevel.welriren.ui.main.home;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;

public interface HomeContract {


    interface HomeView extends BaseView {

        void showBannerAds( BannerAdsResponse t);

        void showFlashPay(FlashPayResponse t);

        void showMarquee( MarqueeTextResponse t);

        void showInsuranceSwitch(InsuranceSwitchResponse t);

        void showShopRegisterAddress(ShopRegisterAddressResponse t);

        /**
         * Takes no payload. The presenter calls it for any successful shop setting response and
         * ignores the returned text.
         */
        void showShopRegisterSuccess();

        void  showBusinessFillingLoading();

        void  showBusinessFillingStatus(BusinessFillingStatusResponse t);

        void  showXinShanReceipt();

    }

}
