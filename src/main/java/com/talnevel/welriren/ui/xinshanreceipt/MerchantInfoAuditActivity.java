/*
 * Shows the result of a merchant information review and gives its single button a matching action.
 * initData reads the shopStatus extra from the launching intent; init expects that value and picks
 * the icon, texts and click action for SUCCESS, FAIL or REGING, stores the action in btnClick and
 * wires the button through bindClickListeners. On SUCCESS the button asks the server, through a
 * lazily created MerchantRepository, to open payment for the current shop and then moves on to
 * MerchantSetAmountActivity; on FAIL it reopens MerchantInfoAuthActivity; otherwise it only closes
 * the page. Views are looked up by id and cached.
 */
package com.talnevel.welriren.ui.xinshanreceipt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.MerchantRepository;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.OpenPayStatusResonse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.Pair;

import java.util.HashMap;

public final class MerchantInfoAuditActivity extends UenBaseActivity {
   static final KProperty[] propertyRefs;
   public static final MerchantInfoAuditActivity.Companion Companion = new MerchantInfoAuditActivity.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
   /**
    * Starts as REGING, but initData overwrites it, with null when the extra is missing; init then
    * treats null as an unknown status.
    */
   private String shopStatus = "REGING";
   /**
    * Action run by the btnKnow button. init assigns it before bindClickListeners attaches the
    * listener, so it is set by the time any click arrives.
    */
   private kotlin.jvm.functions.Function0<kotlin.Unit> btnClick;
   /**
    * Holds the repository, which is created on the first getXinShanModel call and then reused for
    * the life of the activity.
    */
   private final Lazy xinShanModelDelegate;
   /**
    * Map from view id to View, filled by getCachedView and created on the first lookup.
    */
   private HashMap viewCache;

   @Override
   protected int getLayoutId() {
      return com.talnevel.welriren.R.layout.merchant_info_audit;
   }

   /**
    * Reading the lazy value constructs the repository on the first call only.
    */
   private final MerchantRepository getXinShanModel() {
      return (MerchantRepository)this.xinShanModelDelegate.getValue();
   }

   @Override
   protected void initData() {
      // Either the intent or its extras may be missing; in both cases status stays null.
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
      ((TextView)this.getCachedView(R.id.tvTitleBarCenter)).setText("商户信息审核");
      kotlin.jvm.functions.Function0 action;
      // A null status skips the switch and reaches the fallback action at the end.
      if(this.shopStatus != null) {
         // A string switch compiled as a hash-code switch: a hash match alone could be a
         // collision, so each case confirms with equals and, if that fails, falls through to the
         // fallback action.
         switch(this.shopStatus.hashCode()) {
         case -1149187101:
            if(this.shopStatus.equals("SUCCESS")) {
               ((ImageView)this.getCachedView(R.id.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_pass_ic);
               TextView textView = (TextView)this.getCachedView(R.id.tvMerchantStatus);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatus");
               textView.setText("审核通过");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHint);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHint");
               textView.setText("您的商户资料已审核成功");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHintWait);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHintWait");
               textView.setText("点击下方按钮开启收款码进行收款");
               Button button = (Button)this.getCachedView(R.id.btnKnow);
               Intrinsics.checkExpressionValueIsNotNull(button, "btnKnow");
               button.setText("开启收款码");
               action = new kotlin.jvm.functions.Function0() {
                  public Object invoke() {
                     this.perform();
                     return kotlin.Unit.INSTANCE;
                  }

                  public final void perform() {
                     ShopApi paramsBuilder = UenParamServiceProvider.INSTANCE.getParamService();
                     // A missing shop number in ShopSession throws NullPointerException before any
                     // request is made.
                     String shopNo = ShopSession.INSTANCE.getShopNo();
                     if (shopNo == null) {
                        Intrinsics.throwNpe();
                     }
                     // Request parameters for this shop carry the status value "1" to
                     // updateXinshanStatus.
                     String params = paramsBuilder.updateXinshanStatus(shopNo, "1");
                     // The loading dialog appears when the request is subscribed, and both
                     // outcomes dismiss it. Only onData moves on; after onFailure the page stays
                     // open with the same button action, so the user can press it again.
                     MerchantInfoAuditActivity.this.getXinShanModel().updateXinShanOpenPayStatus(params, new PosListener<OpenPayStatusResonse>() {
                        @Override
                        public void onStatus(io.reactivex.disposables.Disposable d) {
                           Intrinsics.checkParameterIsNotNull(d, "d");
                           UenBaseActivity.showLoadingDialogDefault(MerchantInfoAuditActivity.this, null, false, 3, null);
                        }

                        @Override
                        public void onFailure(ApiError e) {
                           Intrinsics.checkParameterIsNotNull(e, "e");
                           MerchantInfoAuditActivity.this.dismissLoadingDialog();
                        }

                        @Override
                        public void onData(OpenPayStatusResonse response) {
                           Intrinsics.checkParameterIsNotNull(response, "response");
                           MerchantInfoAuditActivity.this.dismissLoadingDialog();
                           // The amount page is started before this page finishes, so the audit
                           // page does not stay behind it in the back stack.
                           org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MerchantInfoAuditActivity.this, MerchantSetAmountActivity.class, new Pair[0]);
                           MerchantInfoAuditActivity.this.finish();
                        }
                     });
                  }
               };
               this.btnClick = action;
               // Each matched branch returns right after binding, so the fallback action below
               // never replaces its action.
               this.bindClickListeners();
               return;
            }
            break;
         case 2150174:
            if(this.shopStatus.equals("FAIL")) {
               ((ImageView)this.getCachedView(R.id.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_fail_ic);
               TextView textView = (TextView)this.getCachedView(R.id.tvMerchantStatus);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatus");
               textView.setText("审核未通过");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHint);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHint");
               textView.setText("抱歉，您的商户资料审核未成功");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHintWait);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHintWait");
               // On FAIL there is no third hint line, so that view is hidden instead of given
               // text.
               ViewUtils.hide(textView);
               Button button = (Button)this.getCachedView(R.id.btnKnow);
               Intrinsics.checkExpressionValueIsNotNull(button, "btnKnow");
               button.setText("重新提交资料");
               action = new kotlin.jvm.functions.Function0() {
                  public Object invoke() {
                     this.perform();
                     return kotlin.Unit.INSTANCE;
                  }

                  public final void perform() {
                     // Resubmitting restarts the information form and closes this page, so the old
                     // result is not left behind it.
                     org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(MerchantInfoAuditActivity.this, MerchantInfoAuthActivity.class, new Pair[0]);
                     MerchantInfoAuditActivity.this.finish();
                  }
               };
               this.btnClick = action;
               this.bindClickListeners();
               return;
            }
            break;
         case -1881466162:
            if(this.shopStatus.equals("REGING")) {
               ((ImageView)this.getCachedView(R.id.iv_audit)).setImageResource(com.talnevel.welriren.R.drawable.merchant_info_audit_ic);
               TextView textView = (TextView)this.getCachedView(R.id.tvMerchantStatus);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatus");
               textView.setText("系统审核中");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHint);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHint");
               textView.setText("您的商户资料已成功提交");
               textView = (TextView)this.getCachedView(R.id.tvMerchantStatusHintWait);
               Intrinsics.checkExpressionValueIsNotNull(textView, "tvMerchantStatusHintWait");
               textView.setText("预计1～3个工作日审核完毕，请耐心等待！");
               Button button = (Button)this.getCachedView(R.id.btnKnow);
               Intrinsics.checkExpressionValueIsNotNull(button, "btnKnow");
               button.setText("我知道了");
               action = new kotlin.jvm.functions.Function0() {
                  public Object invoke() {
                     this.perform();
                     return kotlin.Unit.INSTANCE;
                  }

                  public final void perform() {
                     MerchantInfoAuditActivity.this.finish();
                  }
               };
               this.btnClick = action;
               this.bindClickListeners();
               return;
            }
         }
      }

      // Unknown or missing status: the button only closes the page
      action = new kotlin.jvm.functions.Function0() {
         public Object invoke() {
            this.perform();
            return kotlin.Unit.INSTANCE;
         }

         public final void perform() {
            MerchantInfoAuditActivity.this.finish();
         }
      };
      this.btnClick = action;
      this.bindClickListeners();
   }

   private final void bindClickListeners() {
      ((Button)this.getCachedView(R.id.btnKnow)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            // btnClick is read at click time, not when the listener is created, so the listener
            // always runs whatever action init stored last.
            MerchantInfoAuditActivity.this.btnClick.invoke();
         }
      });
   }

   @Override
   public View getCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      View cached = (View)this.viewCache.get(Integer.valueOf(viewId));
      view = cached;
      // On a miss the findViewById result is stored even when it is null; because get also returns
      // null for a stored null, an id missing from the layout is looked up again on every call.
      if(cached == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   static {
      propertyRefs = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MerchantInfoAuditActivity.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/welriren/data/model/XinShanModel;"))};
   }

   public MerchantInfoAuditActivity() {
      // The repository is built only when first requested, not while the activity is being
      // constructed, and it receives this activity as its argument.
      Lazy delegate = LazyKt.lazy(new kotlin.jvm.functions.Function0() {
         public Object invoke() {
            return this.createRepository();
         }

         public final MerchantRepository createRepository() {
            return new MerchantRepository(MerchantInfoAuditActivity.this);
         }
      });
      this.xinShanModelDelegate = delegate;
   }

   /**
    * Holds no members; the marker constructor only delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
