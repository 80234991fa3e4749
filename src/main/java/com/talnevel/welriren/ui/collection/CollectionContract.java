/*
 * Defines the contract for a collection screen: CollectionView lists what a presenter can drive on
 * screen (button states, subtitle, amount, card info, hints, options, the final result, loading
 * and dialogs), and CollectionPresenter lists the events it receives, from order, trade, query and
 * status updates to the user's confirm, cancel and retry actions.
 */
package com.talnevel.welriren.ui.collection;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.welriren.data.response.PosOrder;

import java.util.List;
import java.util.Map;

public interface CollectionContract {
   interface CollectionView extends BaseView {
      void setCancelEnabled(boolean enabled);

      void setConfirmEnabled(boolean enabled);

      void showSubtitle(String subtitle);

      void showAmount(String amount);

      void showCardInfo(BluetoothDeviceInfo info);

      void showHint(String hint);

      void showOptions(List<String> options);

      /**
       * Carries the whole outcome in one call: success flag, response code and message, card
       * number and amount.
       */
      void showResult(boolean success, String resCode, String resMsg, String cardNo, String amount);

      void showError();

      void hideLoading();

      void showLoading();

      void dismissDialog();

      void showTips();

      void resetState();
   }

   public interface CollectionPresenter {
      void onOrderResult(PosOrder order, String info);

      void onOrderLoaded(PosOrder order);

      void onTradeFailed(String message);

      void onQueryResult(String key, Map<String, String> params);

      void onTip(String tip);

      void onStatusChanged(int status);

      void onConfirm();

      void onCancel();

      void onRetry();
   }
}
