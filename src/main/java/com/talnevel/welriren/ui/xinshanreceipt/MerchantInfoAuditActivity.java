package com.talnevel.welriren.ui.xinshanreceipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.http.exception.ApiException;
import com.talnevel.welriren.data.callback.ResultCallback;
import com.talnevel.welriren.data.model.XinShanModel;
import com.talnevel.welriren.data.response.OpenPayStatusResonse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.net.params.ParamsBuilder;
import com.talnevel.welriren.net.params.ParamsProvider;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;

import d.c.b.i;
import d.c.b.m;
import d.c.b.o;
import d.c_2;
import d.d_2;
import d.e.e_2;
import d.g_2;

import java.util.HashMap;

public final class MerchantInfoAuditActivity extends UenBaseActivity {
   static final e_2[] propertyRefs;
   public static final MerchantInfoAuditActivity.Companion Companion = new MerchantInfoAuditActivity.Companion((d.c.b.g_2)null);
   private String shopStatus = "REGING";
   private d.c.a.a_2<d.m> btnClick;
   private final c_2 xinShanModelDelegate;
   private HashMap viewCache;

   @Override
   protected int getLayoutId() {
      return com.talnevel.welriren.R.layout.merchant_info_audit;
   }

   private final XinShanModel getXinShanModel() {
      c_2 delegate = this.xinShanModelDelegate;
      e_2 property = propertyRefs[0];
      return (XinShanModel)delegate.getValue();
   }

   @Override
   protected void initData() {
      String status = null;
      Bundle extras = null;
      Intent intent = this.getIntent();
      if(intent != null) {
         extras = intent.getExtras();
      }

      if(extras != null) {
         status = extras.getString("shopStatus");
      }

      this.shopStatus = status;
   }

   @Override
   protected void init() {
      ((TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvTitleBarCenter)).setText((CharSequence)"商户信息审核");
      d.c.a.a_2 action;
      if(this.shopStatus != null) {
         switch(this.shopStatus.hashCode()) {
         case -1149187101:
            if(this.shopStatus.equals("SUCCESS")) {
               ((ImageView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_pass_ic);
               TextView textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatus);
               i.d(textView, "tvMerchantStatus");
               textView.setText((CharSequence)"审核通过");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHint);
               i.d(textView, "tvMerchantStatusHint");
               textView.setText((CharSequence)"您的商户资料已审核成功");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHintWait);
               i.d(textView, "tvMerchantStatusHintWait");
               textView.setText((CharSequence)"点击下方按钮开启收款码进行收款");
               Button button = (Button)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.btnKnow);
               i.d(button, "btnKnow");
               button.setText((CharSequence)"开启收款码");
               action = (d.c.a.a_2)(new d.c.a.a_2() {
                  public Object invoke() {
                     this.perform();
                     return d.m.bGT;
                  }

                  public final void perform() {
                     ParamsBuilder paramsBuilder = ParamsProvider.INSTANCE.getParamsBuilder();
                     String shopNo = ShopSession.INSTANCE.getShopNo();
                     if (shopNo == null) {
                        i.Pe();
                     }
                     String params = paramsBuilder.buildOpenPayStatusParams(shopNo, "1");
                     MerchantInfoAuditActivity.this.getXinShanModel().openPayStatus(params, new ResultCallback<OpenPayStatusResonse>() {
                        @Override
                        public void onSubscribe(c.a.b.b_2 d) {
                           i.e(d, "d");
                           UenBaseActivity.showLoading$default(MerchantInfoAuditActivity.this, null, false, 3, null);
                        }

                        @Override
                        public void onError(ApiException e) {
                           i.e(e, "e");
                           MerchantInfoAuditActivity.this.dismissLoading();
                        }

                        @Override
                        public void onSuccess(OpenPayStatusResonse response) {
                           i.e(response, "response");
                           MerchantInfoAuditActivity.this.dismissLoading();
                           org.b.a.a.a_2.b(MerchantInfoAuditActivity.this, MerchantSetAmountActivity.class, new g_2[0]);
                           MerchantInfoAuditActivity.this.finish();
                        }
                     });
                  }
               });
               this.btnClick = action;
               this.bindClickListeners();
               return;
            }
            break;
         case 2150174:
            if(this.shopStatus.equals("FAIL")) {
               ((ImageView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_fail_ic);
               TextView textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatus);
               i.d(textView, "tvMerchantStatus");
               textView.setText((CharSequence)"审核未通过");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHint);
               i.d(textView, "tvMerchantStatusHint");
               textView.setText((CharSequence)"抱歉，您的商户资料审核未成功");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHintWait);
               i.d(textView, "tvMerchantStatusHintWait");
               b.b_2.c((View)textView, false);
               Button button = (Button)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.btnKnow);
               i.d(button, "btnKnow");
               button.setText((CharSequence)"重新提交资料");
               action = (d.c.a.a_2)(new d.c.a.a_2() {
                  public Object invoke() {
                     this.perform();
                     return d.m.bGT;
                  }

                  public final void perform() {
                     org.b.a.a.a_2.b(MerchantInfoAuditActivity.this, MerchantInfoAuthActivity.class, new g_2[0]);
                     MerchantInfoAuditActivity.this.finish();
                  }
               });
               this.btnClick = action;
               this.bindClickListeners();
               return;
            }
            break;
         case -1881466162:
            if(this.shopStatus.equals("REGING")) {
               ((ImageView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_audit_ic);
               TextView textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatus);
               i.d(textView, "tvMerchantStatus");
               textView.setText((CharSequence)"系统审核中");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHint);
               i.d(textView, "tvMerchantStatusHint");
               textView.setText((CharSequence)"您的商户资料已成功提交");
               textView = (TextView)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.tvMerchantStatusHintWait);
               i.d(textView, "tvMerchantStatusHintWait");
               textView.setText((CharSequence)"预计1～3个工作日审核完毕，请耐心等待！");
               Button button = (Button)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.btnKnow);
               i.d(button, "btnKnow");
               button.setText((CharSequence)"我知道了");
               action = (d.c.a.a_2)(new d.c.a.a_2() {
                  public Object invoke() {
                     this.perform();
                     return d.m.bGT;
                  }

                  public final void perform() {
                     MerchantInfoAuditActivity.this.finish();
                  }
               });
               this.btnClick = action;
               this.bindClickListeners();
               return;
            }
         }
      }

      // Unknown or missing status: the button only closes the page
      action = (d.c.a.a_2)(new d.c.a.a_2() {
         public Object invoke() {
            this.perform();
            return d.m.bGT;
         }

         public final void perform() {
            MerchantInfoAuditActivity.this.finish();
         }
      });
      this.btnClick = action;
      this.bindClickListeners();
   }

   private final void bindClickListeners() {
      ((Button)this.getCachedView(com.talnevel.welriren.ResourceIds.ViewIds.btnKnow)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            MerchantInfoAuditActivity.this.btnClick.invoke();
         }
      }));
   }

   @Override
   public View getCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      View cached = (View)this.viewCache.get(Integer.valueOf(viewId));
      view = cached;
      if(cached == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   static {
      e_2[] properties = new e_2[]{(e_2)o.a(new m(o.H(MerchantInfoAuditActivity.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/welriren/data/model/XinShanModel;"))};
      propertyRefs = properties;
   }

   public MerchantInfoAuditActivity() {
      c_2 delegate = d_2.i((d.c.a.a_2)(new d.c.a.a_2() {
         public Object invoke() {
            return this.createRepository();
         }

         public final XinShanModel createRepository() {
            return new XinShanModel((LifecycleProvider)MerchantInfoAuditActivity.this);
         }
      }));
      this.xinShanModelDelegate = delegate;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(d.c.b.g_2 marker) {
         this();
      }
   }
}
