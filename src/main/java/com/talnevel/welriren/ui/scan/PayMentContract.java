/*
 * Pairs a presenter that fetches payment types from a params string with a view that receives the
 * PayMentTypeResponse.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.PayMentTypeResponse;

public interface PayMentContract {
   public interface PayMentPresenter {
      void fetchPayMentType(String params);
   }

   public interface PayMentView extends BaseView {
      void showPayMentType(PayMentTypeResponse response);
   }
}
