/*
 * Pairs a presenter that fetches business information from a params string with a view that
 * receives the InformationReturnResponse.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.InformationReturnResponse;

public interface BusinessInfoContract {
   public interface BusinessInfoPresenter {
      void fetchBusinessInfo(String params);
   }

   public interface BusinessInfoView extends BaseView {
      void showBusinessInfo(InformationReturnResponse response);
   }
}
