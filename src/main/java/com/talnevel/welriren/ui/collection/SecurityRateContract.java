/*
 * Defines the contract for a shop rate and security screen: the view shows rate status, shop rate,
 * industry lists, security purchase info and empty or error states, while the presenter loads
 * rates and industries, saves security, updates a shop's industry and rate type, and reports a
 * submit result.
 */
package com.talnevel.welriren.ui.collection;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.response.BuySecurityResponse;
import com.talnevel.welriren.data.response.IndustryListResponse;
import com.talnevel.welriren.data.response.ShopRateResponse;

import java.util.List;

public interface SecurityRateContract {
   interface SecurityRateView extends BaseView {
      void showRateStatus(boolean success, String code, String message);

      void hideEmpty();

      void showShopRate(ShopRateResponse response);

      /**
       * The wildcard accepts a list of any IndustryBean subtype; the refresh flag is passed along
       * with it.
       */
      void showIndustryList(List<? extends IndustryListResponse.IndustryBean> industries, boolean refresh);

      void showRateError(ApiError error);

      void showSecurityInfo(BuySecurityResponse response);

      void showEmpty();
   }

   public interface SecurityRatePresenter {
      void loadRate(String shopId);

      void saveSecurity(String shopId, String rateType, String industryCode, String amount);

      void loadIndustry(String parentCode);

      void updateShop(String shopId, String industryCode, String rateType);

      void submitResult(boolean success, String message);
   }
}
