/*
 * Lets the user enter and submit a credit card for the shop's scan-pay account. initData prefills
 * the account name, phone, bank label and card number from the shop's report record. Tapping the
 * bank label validates the typed number and looks up its bank, and the first match sets bankName.
 * Tapping the add button trims the inputs and sends shop id, card number and phone for
 * authorization, then finishes the activity on success. Each of the three requests shows the
 * loading dialog in onStatus and dismisses it on data or failure, and text watchers keep
 * cardNumber and cardPhone in step with the fields between these calls.
 */
package com.talnevel.welriren.ui.scan;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.BankApi;
import com.talnevel.welriren.data.api.BankCardApi;
import com.talnevel.welriren.data.api.MerchantApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BankInfoResponse;
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.welriren.widget.text.SimpleTextWatcher;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;

public final class ScanBusinessCardActivity extends UenBaseActivity {
   // Property metadata for the two lazily created models.
   static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ScanBusinessCardActivity.class), "businessModel", "getBusinessModel()Lcom/talnevel/welriren/data/model/BusinessInformationModel;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ScanBusinessCardActivity.class), "cardModel", "getCardModel()Lcom/talnevel/welriren/data/model/ICardModel;"))};
   /**
    * Maps view ids to found views; the map is created on the first getCachedView call.
    */
   private HashMap _$_findViewCache;
   /**
    * Both models are Lazy fields filled by the local initializer classes in the constructor, so
    * neither API object exists until its getter is first called.
    */
   private final Lazy businessModelLazy;
   /**
    * Set only by showBankInfo from the first bank match; the bank label prefilled in initData does
    * not change it.
    */
   private String bankName;
   /**
    * The whole first item of the latest non-empty bank lookup; a later empty lookup leaves it
    * unchanged.
    */
   private BankInfoResponse.BankInfoItem bankItem;
   private final Lazy cardModelLazy;
   /**
    * Updated on every edit of the card-number field, and replaced by the trimmed field text in
    * readInputs; validateAndQueryBank reads it.
    */
   private String cardNumber;
   /**
    * Tracks the phone field the same way and is sent to applyCredit together with cardNumber.
    */
   private String cardPhone;

   /**
    * The initializers are local classes that capture this activity, so each API is bound to this
    * instance, and LazyKt.lazy runs each of them at most once.
    */
   public ScanBusinessCardActivity() {
      // Creates the business information model on first use.
      final class BusinessModelInitializer extends Lambda implements Function0 {
         @Override
         public Object invoke() {
            return this.createBusinessModel();
         }

         public final MerchantApi createBusinessModel() {
            return new MerchantApi(ScanBusinessCardActivity.this);
         }

         BusinessModelInitializer() {
            super(0);
         }
      }
      this.businessModelLazy = LazyKt.lazy(new BusinessModelInitializer());
      // Creates the bank card model on first use.
      final class CardModelInitializer extends Lambda implements Function0 {
         @Override
         public Object invoke() {
            return this.createCardModel();
         }

         public final BankCardApi createCardModel() {
            return new BankCardApi(ScanBusinessCardActivity.this);
         }

         CardModelInitializer() {
            super(0);
         }
      }
      this.cardModelLazy = LazyKt.lazy(new CardModelInitializer());
   }

   private final BankApi getCardModel() {
      return (BankApi)this.cardModelLazy.getValue();
   }

   private final MerchantApi getBusinessModel() {
      return (MerchantApi)this.businessModelLazy.getValue();
   }

   @Override
   public View getCachedView(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.account_scan_card_add;
   }

   @Override
   protected void init() {
      // Every view here is null-checked, so a layout that lacks one of these ids just skips that
      // part of the setup.
      TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
      if(titleView != null) {
         titleView.setText("开户扫码-信用卡信息");
      }

      EditText phoneInput = (EditText)this.getCachedView(R.id.etCardPhone);
      if(phoneInput != null) {
         // The watchers copy the raw, untrimmed text on every change; String.valueOf turns a null
         // Editable into the string "null".
         phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
               ScanBusinessCardActivity.this.cardPhone = String.valueOf(editable);
            }
         });
      }

      EditText numberInput = (EditText)this.getCachedView(R.id.etCardNumber);
      if(numberInput != null) {
         numberInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
               ScanBusinessCardActivity.this.cardNumber = String.valueOf(editable);
            }
         });
      }

      TextView bankNameView = (TextView)this.getCachedView(R.id.tvCardBankName);
      if(bankNameView != null) {
         // Tapping the bank label, not a separate button, starts card validation and the bank
         // lookup.
         bankNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               ScanBusinessCardActivity.this.validateAndQueryBank();
            }
         });
      }

      Button addButton = (Button)this.getCachedView(R.id.btnReceiveCardAdd);
      if(addButton != null) {
         addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // readInputs runs first, so the authorization request sends the trimmed card number
               // and phone.
               ScanBusinessCardActivity.this.readInputs();
               ScanBusinessCardActivity.this.submitCardAuthorization();
            }
         });
      }

   }

   @Override
   protected void initData() {
      // The request params come from the shared parameter service, keyed by the session's shop id.
      ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
      String shopId = ShopSession.INSTANCE.getShopId();
      // A missing shop id throws NullPointerException here, before any request is made.
      if(shopId == null) {
         Intrinsics.throwNpe();
      }

      String params = paramService.queryShopLimit(shopId);
      this.getBusinessModel().getScanPayReportRecord(params, (new PosListener() {
         // Writes the response into the four form fields; the two checked views throw if missing.
         // setText on the phone and card-number fields also fires the watchers added in init, so
         // cardPhone and cardNumber take the prefilled values.
         public void fillInformation(InformationReturnResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "t");
            ScanBusinessCardActivity.this.dismissLoadingDialog();
            TextView accountNameView = (TextView)ScanBusinessCardActivity.this.getCachedView(R.id.etCardAccountName);
            Intrinsics.checkExpressionValueIsNotNull(accountNameView, "etCardAccountName");
            accountNameView.setText(response.getApplyName());
            ((EditText)ScanBusinessCardActivity.this.getCachedView(R.id.etCardPhone)).setText(response.getCreditReservedPhone());
            TextView bankNameView = (TextView)ScanBusinessCardActivity.this.getCachedView(R.id.tvCardBankName);
            Intrinsics.checkExpressionValueIsNotNull(bankNameView, "tvCardBankName");
            // Only the label text is set; the bankName field keeps its value until showBankInfo
            // runs.
            bankNameView.setText(response.getCreditbankname());
            ((EditText)ScanBusinessCardActivity.this.getCachedView(R.id.etCardNumber)).setText(response.getCreditno());
         }

         @Override
         public void onData(Object data) {
            this.fillInformation((InformationReturnResponse)data);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            // On failure the dialog is closed and no message is shown; the fields keep what they
            // held.
            ScanBusinessCardActivity.this.dismissLoadingDialog();
         }

         @Override
         public void onStatus(Disposable disposable) {
            Intrinsics.checkParameterIsNotNull(disposable, "d");
            // Shows the loading dialog with its default arguments.
            UenBaseActivity.showLoadingDialogDefault(ScanBusinessCardActivity.this, (String)null, false, 3, (Object)null);
         }
      }));
   }

   /**
    * Looks up the bank for a card number that has already been validated; a result goes to
    * showBankInfo, and a failure shows the server's message as a toast.
    */
   private final void queryBankInfo(String params) {
      this.getCardModel().fetchBankInfo(params, (new PosListener() {
         public void handleBankInfo(BankInfoResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "t");
            ScanBusinessCardActivity.this.dismissLoadingDialog();
            ScanBusinessCardActivity.this.showBankInfo(response);
         }

         @Override
         public void onData(Object data) {
            this.handleBankInfo((BankInfoResponse)data);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            ScanBusinessCardActivity.this.dismissLoadingDialog();
            String message = throwable.getMsg();
            Intrinsics.checkExpressionValueIsNotNull(message, "throwable.msg");
            ViewUtils.showToast(message);
         }

         @Override
         public void onStatus(Disposable disposable) {
            Intrinsics.checkParameterIsNotNull(disposable, "d");
            UenBaseActivity.showLoadingDialogDefault(ScanBusinessCardActivity.this, (String)null, false, 3, (Object)null);
         }
      }));
   }

   /**
    * Replaces the watcher-held values with trimmed field text, so spaces around the input are not
    * sent.
    */
   private final void readInputs() {
      EditText input = (EditText)this.getCachedView(R.id.etCardNumber);
      Intrinsics.checkExpressionValueIsNotNull(input, "etCardNumber");
      CharSequence text = input.getText();
      Intrinsics.checkExpressionValueIsNotNull(text, "text");
      // For example, a field holding " 1234 " stores "1234".
      this.cardNumber = StringsKt.trim(text).toString();
      input = (EditText)this.getCachedView(R.id.etCardPhone);
      Intrinsics.checkExpressionValueIsNotNull(input, "etCardPhone");
      text = input.getText();
      Intrinsics.checkExpressionValueIsNotNull(text, "text");
      this.cardPhone = StringsKt.trim(text).toString();
      if(AddressHelper.instance.anyEmpty(this.cardNumber, this.bankName, this.cardPhone)) {
         return;
      }

   }

   /**
    * Keeps only the first matching bank. A null or empty list shows an
    * "unsupported card" toast while leaving the earlier bankItem and bankName in place.
    */
   public final void showBankInfo(BankInfoResponse data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      List items = data.getList();
      Integer count;
      if(items != null) {
         count = Integer.valueOf(items.size());
      } else {
         count = null;
      }

      // A missing list is treated the same as an empty one. Example: a list of three items gives a
      // count of 3, so index 0 is used.
      if(count == null) {
         count = Integer.valueOf(0);
      }

      if(count.intValue() <= 0) {
         ViewUtils.showToast("暂不支持此卡");
      } else {
         items = data.getList();
         BankInfoResponse.BankInfoItem item;
         if(items != null) {
            item = (BankInfoResponse.BankInfoItem)items.get(0);
         } else {
            item = null;
         }

         this.bankItem = item;
         item = this.bankItem;
         String name;
         if(item != null) {
            name = item.getBankName();
         } else {
            name = null;
         }

         this.bankName = name;
         TextView bankNameView = (TextView)this.getCachedView(R.id.tvCardBankName);
         if(bankNameView != null) {
            // The label is written from the stored field, so after a successful lookup it shows
            // exactly bankName.
            bankNameView.setText(this.bankName);
         }
      }

   }

   /**
    * Builds the authorization params from the shop id, cardNumber and cardPhone and sends them
    * through the business model's fourElementAuth.
    */
   private final void submitCardAuthorization() {
      ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
      String shopId = ShopSession.INSTANCE.getShopId();
      // As in initData, a missing shop id throws before the request is sent.
      if(shopId == null) {
         Intrinsics.throwNpe();
      }

      String params = paramService.applyCredit(shopId, this.cardNumber, this.cardPhone);
      this.getBusinessModel().fourElementAuth(params, (new PosListener() {
         public void handleSubmitResponse(BusinesssFillingUploadPicResponse response) {
            Intrinsics.checkParameterIsNotNull(response, "t");
            ScanBusinessCardActivity.this.dismissLoadingDialog();
            ViewUtils.showToast("鉴权成功");
            // On success a toast is shown and finish() closes the screen; the response body itself
            // is not read.
            ScanBusinessCardActivity.this.finish();
         }

         @Override
         public void onData(Object data) {
            this.handleSubmitResponse((BusinesssFillingUploadPicResponse)data);
         }

         @Override
         public void onFailure(ApiError throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            ScanBusinessCardActivity.this.dismissLoadingDialog();
            String message = throwable.getMsg();
            Intrinsics.checkExpressionValueIsNotNull(message, "throwable.msg");
            ViewUtils.showToast(message);
         }

         @Override
         public void onStatus(Disposable disposable) {
            Intrinsics.checkParameterIsNotNull(disposable, "d");
            UenBaseActivity.showLoadingDialogDefault(ScanBusinessCardActivity.this, (String)null, false, 3, (Object)null);
         }
      }));
   }

   /**
    * Checks the number last copied by the text watcher, which may include untrimmed spaces, then
    * asks for its bank info.
    */
   private final void validateAndQueryBank() {
      if(!PasswordChecker.INSTANCE.isBankCardNumber(this.cardNumber)) {
         // An invalid number only shows a short toast, and no request is sent.
         Toast toast = Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      } else {
         ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
         String number = this.cardNumber;
         if(number == null) {
            Intrinsics.throwNpe();
         }

         // The fixed second argument goes to the parameter service unchanged, together with the
         // card number.
         this.queryBankInfo(paramService.queryBankCardInfo(number, "199035"));
      }

   }
}
