/*
 * Creates a POS order from a trade amount and shows it. createOrder converts the amount, shows
 * loading and submits through a lazily built order model; the listener then hides loading and
 * parses the XML reply into a map. A reply with the required fields becomes a PosOrder whose trade
 * number is also stored in AppGlobal.tradeNo before it goes to showOrder, while a request failure
 * toasts the error and calls showOrderError.
 */
package com.talnevel.welriren.ui.collection;

import android.widget.Toast;

import com.h.a.Logger;
import com.talnevel.baselib.base.BaseFragment;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.util.xml.XmlParser;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.MerchantRateApi;
import com.talnevel.welriren.data.api.OrderModel;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AmountFormatter;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class GenOrderPresenter extends BasePresenter<GenOrderContract.GenOrderView, UenBaseActivity> implements GenOrderContract.OrderCreator {
   private final GenOrderContract.GenOrderView view;
   private final UenBaseActivity activity;
   private final BaseFragment fragment;
   private final String tag;
   /**
    * Nothing is built until getOrderModel first runs, which happens on the first createOrder call.
    */
   private final Lazy orderModelLazy;

   // Static accessor for the log tag
   public static final String getTag(GenOrderPresenter presenter) {
      return presenter.tag;
   }

   public final UenBaseActivity getActivity() {
      return this.activity;
   }

   public final BaseFragment getFragment() {
      return this.fragment;
   }

   /**
    * Both the activity and the fragment are kept because the order model and the toast path each
    * choose between them when used.
    */
   public GenOrderPresenter(GenOrderContract.GenOrderView view, UenBaseActivity activity, BaseFragment fragment) {
      super(view, activity);
      this.view = view;
      this.activity = activity;
      this.fragment = fragment;
      this.tag = "GenOrderPresenter";
      // The order model is bound to the activity's lifecycle, or to the fragment's when there is no activity
      this.orderModelLazy = LazyKt.lazy(new Function0<OrderModel>() {
         @Override
         public OrderModel invoke() {
            return createOrderModel();
         }

         public final OrderModel createOrderModel() {
            return GenOrderPresenter.this.getActivity() != null?new OrderModel(GenOrderPresenter.this.getActivity()):new OrderModel(GenOrderPresenter.this.getFragment());
         }
      });
   }

   @Override
   public void createOrder(final String tradeAmount, String phoneNum, final TradeType tradeType, final String terminalSn, final boolean bigShopSelect) {
      // Only the converted amount goes to the server; the PosOrder built later keeps the raw
      // tradeAmount string.
      String formatAmount2Fen = AmountFormatter.toFen(tradeAmount);
      GenOrderContract.GenOrderView orderView = this.getView();
      if(orderView != null) {
         orderView.showLoading();
      }

      MerchantRateApi model = this.getOrderModel();
      // tradeType is dereferenced here, so a null trade type throws before any request is sent.
      String tradeTypeCode = tradeType.getPosTradeTypeCode();
      // The big-shop choice travels as "1" or "0"; the order's big-shop value is later taken from
      // the reply's APPBIGSHOPSELECT flag, not from this argument.
      model.submitMerchantRate(formatAmount2Fen, phoneNum, tradeTypeCode, bigShopSelect?"1":"0", (new PosListener() {
         @Override
         public void onData(Object result) {
            handleOrderResponse((String)result);
         }

         public void handleOrderResponse(String response) {
            GenOrderContract.GenOrderView loadingView = GenOrderPresenter.this.getView();
            if(loadingView != null) {
               loadingView.hideLoading();
            }

            // When the parser yields null, the callback stops here with loading hidden and no
            // toast, log or view call.
            Map<String, String> map = XmlParser.parseToMap(response);
            if(map != null) {
               String tradeNo = map.get("TRADENO");
               String createTime = map.get("CREATETIME");
               String expiredTime = map.get("EXPIREDTIME");
               String bigShopFlag = map.get("APPBIGSHOPSELECT");
               // TRADENO, CREATETIME and APPBIGSHOPSELECT must all be non-empty; EXPIREDTIME is
               // passed through even when missing or empty.
               if(tradeNo != null && tradeNo.length() != 0
                       && createTime != null && createTime.length() != 0
                       && bigShopFlag != null && bigShopFlag.length() != 0) {
                  // Any flag other than exactly "1", such as "0" or "true", yields a non-big-shop
                  // order.
                  boolean isBigShop = "1".equals(bigShopFlag);
                  PosOrder order = new PosOrder(tradeNo, createTime, expiredTime, tradeAmount, tradeType, terminalSn, isBigShop);
                  // The global trade number is updated before showOrder runs.
                  AppGlobal.tradeNo = tradeNo;
                  GenOrderContract.GenOrderView resultView = GenOrderPresenter.this.getView();
                  if(resultView != null) {
                     resultView.showOrder(order);
                  }
                  return;
               }

               // An incomplete reply only toasts and logs; showOrderError is not called, unlike
               // onFailure.
               if(GenOrderPresenter.this.getActivity() != null) {
                  Toast.makeText(GenOrderPresenter.this.getActivity(), "订单信息生成有误，请重新操作", Toast.LENGTH_LONG).show();
               } else {
                  GenOrderContract.GenOrderView toastView = GenOrderPresenter.this.getView();
                  if(toastView != null) {
                     toastView.showToast("订单信息生成有误，请重新操作");
                  }
               }
               // Logs the three checked fields so the empty one can be seen; EXPIREDTIME is not
               // logged.
               Logger.i(GenOrderPresenter.getTag(GenOrderPresenter.this), "[ORDER ERROR] tradeNo = " + tradeNo + " createTime=" + createTime + " bigShopSelect=" + bigShopFlag);
            }
         }

         // Each view access is fetched and null-checked separately, so a missing view skips that
         // step instead of throwing.
         @Override
         public void onFailure(ApiError throwable) {
            GenOrderContract.GenOrderView loadingView = GenOrderPresenter.this.getView();
            if(loadingView != null) {
               loadingView.hideLoading();
            }

            GenOrderContract.GenOrderView messageView = GenOrderPresenter.this.getView();
            if(messageView != null) {
               messageView.showToast(throwable.toString());
            }

            GenOrderContract.GenOrderView errorView = GenOrderPresenter.this.getView();
            if(errorView != null) {
               errorView.showOrderError();
            }
         }

         // The request's Disposable is not kept by this presenter.
         @Override
         public void onStatus(Disposable disposable) {
         }
      }));
   }

   /**
    * The cast relies on the lazily created OrderModel also being a MerchantRateApi; otherwise the
    * first call throws ClassCastException.
    */
   private final MerchantRateApi getOrderModel() {
      return (MerchantRateApi)this.orderModelLazy.getValue();
   }
}
