/*
 * Declares a view that can show and hide a progress indicator.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.baselib.base.BaseView;

public interface ScanStatusContract {
   public interface ScanStatusView extends BaseView {
      void hideProgress();

      void showProgress();
   }
}
