/*
 * Pairs an order-creation request, which takes amount, phone number, trade type, terminal serial
 * and a big-shop choice, with a view that receives the resulting PosOrder or an order error.
 */
package com.talnevel.welriren.ui.collection;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.pos.TradeType;

public interface GenOrderContract {
   interface GenOrderView extends BaseView {
      void showOrder(PosOrder order);

      void showOrderError();
   }

    public interface OrderCreator {
      void createOrder(String tradeAmount, String phoneNum, TradeType tradeType, String terminalSn, boolean bigShopSelect);
   }
}
