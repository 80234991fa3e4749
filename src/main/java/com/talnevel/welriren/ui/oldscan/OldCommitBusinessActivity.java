/*
 * Collects the bank-reserved phone number and the branch region for a merchant application, then
 * submits them together with details passed in by the launching screen. initData copies the intent
 * extras into fields and shows the holder, ID, card and bank values. Tapping the region text opens
 * a multi-level address picker, whose choice is stored in the AddressItem fields and in derived
 * name and code fields. The submit button checks the region text and the phone, builds the
 * updateIndustry arguments from extras and picker fields, and hands the returned string to the
 * presenter. The view callbacks then set the activity result and close the screen.
 */
package com.talnevel.welriren.ui.oldscan;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AddressApi;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;

/**
 * The presenter built in init is given this activity, which implements View2, so the loading,
 * toast and scan result callbacks below are how it reports back to the screen.
 */
public final class OldCommitBusinessActivity extends UenBaseActivity implements View.OnClickListener, ScanAuthContract.View2 {
   /**
    * Created the first time the picker opens and kept afterwards, so every later picker reuses the
    * same AddressApi.
    */
   private AddressRepository addressRepository;
   /**
    * Set only in initData from intent extras and never reassigned afterwards; a missing extra
    * leaves the field null.
    */
   private String cityId;
   private String cityDisplayName;
   private String countyCode;
   private String countyName;
   private String shortName;
   private String detailAddress;
   private String weChatMcc;
   private String aliPayMcc;
   private String address;
   private String phone;
   private String bankName;
   private String bankNo;
   private String certNo;
   private String applyName;
   private String cardNumber;
   private String businessType;
   private String cityNo;
   /**
    * Trimmed phone input, overwritten on every submit attempt before validation runs.
    */
   private String bankPhone;
   /**
    * Read only by the picker listener: when the chosen city's code equals initialCityCode,
    * cityCode takes fallbackCityCode instead of the city's own code.
    */
   private String initialCityCode;
   private String fallbackCityCode;
   /**
    * Last picker choice per level, all four replaced together on each selection and passed back to
    * the picker so it reopens there; null until the first choice.
    */
   private AddressItem provinceAddress;
   private AddressItem cityAddress;
   private AddressItem countyAddress;
   private AddressItem townAddress;
   /**
    * Codes and names derived from the AddressItem fields in the picker listener; provinceName,
    * cityName and selectedCountyName are the ones sent to updateIndustry.
    */
   private String provinceId;
   private String provinceName;
   private String cityCode;
   private String cityName;
   private String countyId;
   private String selectedCountyName;
   /**
    * Null until init runs; submitBankInfo checks it before use.
    */
   private ScanAuthPresenter presenter;
   /**
    * Views already looked up, keyed by resource id and created lazily by getCachedView.
    */
   private HashMap viewCache;
   public static final Companion companion = new Companion((DefaultConstructorMarker)null);
   /**
    * These static accessors let the anonymous picker listener read and write the private fields of
    * the activity it captured.
    */
   public static final AddressItem access$getProvinceAddress$p(OldCommitBusinessActivity $this) {
      return $this.provinceAddress;
   }

   public static final void access$setProvinceAddress$p(OldCommitBusinessActivity $this, AddressItem item) {
      $this.provinceAddress = item;
   }

   public static final void access$setProvinceId$p(OldCommitBusinessActivity $this, String value) {
      $this.provinceId = value;
   }

   public static final AddressItem access$getCityAddress$p(OldCommitBusinessActivity $this) {
      return $this.cityAddress;
   }

   public static final void access$setCityAddress$p(OldCommitBusinessActivity $this, AddressItem item) {
      $this.cityAddress = item;
   }

   public static final void access$setProvinceName$p(OldCommitBusinessActivity $this, String value) {
      $this.provinceName = value;
   }

   public static final AddressItem access$getCountyAddress$p(OldCommitBusinessActivity $this) {
      return $this.countyAddress;
   }

   public static final void access$setCountyAddress$p(OldCommitBusinessActivity $this, AddressItem item) {
      $this.countyAddress = item;
   }

   public static final void access$setCityCode$p(OldCommitBusinessActivity $this, String value) {
      $this.cityCode = value;
   }

   public static final AddressItem access$getTownAddress$p(OldCommitBusinessActivity $this) {
      return $this.townAddress;
   }

   public static final void access$setTownAddress$p(OldCommitBusinessActivity $this, AddressItem item) {
      $this.townAddress = item;
   }

   public static final void access$setCityName$p(OldCommitBusinessActivity $this, String value) {
      $this.cityName = value;
   }

   public static final String access$getInitialCityCode$p(OldCommitBusinessActivity $this) {
      return $this.initialCityCode;
   }

   public static final void access$setCountyId$p(OldCommitBusinessActivity $this, String value) {
      $this.countyId = value;
   }

   public static final String access$getFallbackCityCode$p(OldCommitBusinessActivity $this) {
      return $this.fallbackCityCode;
   }

   public static final void access$setSelectedCountyName$p(OldCommitBusinessActivity $this, String value) {
      $this.selectedCountyName = value;
   }

   /**
    * Only the submit button and the region text get this activity as click listener; the null
    * checks skip a view the layout lacks.
    */
   private final void initClickListeners() {
      Button addButton = (Button)this.getCachedView(R.id.btnShopBankAdd);
      if(addButton != null) {
         addButton.setOnClickListener(this);
      }

      TextView addressView = (TextView)this.getCachedView(R.id.tvBankCardAddress);
      if(addressView != null) {
         addressView.setOnClickListener(this);
      }

   }

   @Override
   public void onClick(View view) {
      // Matching uses equality against the cached views, so a click from any other view falls
      // through and does nothing.
      if(Intrinsics.areEqual(view, (Button)this.getCachedView(R.id.btnShopBankAdd))) {
         this.submitBankInfo();
      } else if(Intrinsics.areEqual(view, (TextView)this.getCachedView(R.id.tvBankCardAddress))) {
         this.showAddressPicker();
      }

   }

   @Override
   protected void init() {
      // The presenter is created here, after the listeners, and submitBankInfo skips the presenter
      // call while it is still null.
      this.initClickListeners();
      this.presenter = new ScanAuthPresenter(this, this);
   }

   @Override
   protected void initData() {
      // With a null intent every extra field stays null and the display views keep their layout
      // text.
      Intent args = this.getIntent();
      if(args != null) {
         this.cityId = args.getStringExtra("cityId");
         this.cityDisplayName = args.getStringExtra("cityName");
         this.countyCode = args.getStringExtra("countyId");
         this.countyName = args.getStringExtra("countyName");
         this.shortName = args.getStringExtra("shortName");
         this.detailAddress = args.getStringExtra("detailAddress");
         this.weChatMcc = args.getStringExtra("weChatMcc");
         this.aliPayMcc = args.getStringExtra("aliPayMcc");
         this.address = args.getStringExtra("informationAddress");
         this.phone = args.getStringExtra("informationphone");
         this.bankName = args.getStringExtra("informationBackName");
         this.bankNo = args.getStringExtra("informationBackNo");
         this.certNo = args.getStringExtra("informationCertNo");
         this.applyName = args.getStringExtra("informationApplyName");
         this.cardNumber = args.getStringExtra("informationCardNo");
         this.businessType = args.getStringExtra("informationBusines");
         this.cityNo = args.getStringExtra("informationCityNo");
         // Each display view must exist or the not-null check throws; a null extra is shown as
         // empty text.
         TextView userNameView = (TextView)this.getCachedView(R.id.tvBankUserName);
         Intrinsics.checkExpressionValueIsNotNull(userNameView, "tvBankUserName");
         userNameView.setText(this.applyName);
         TextView idNumberView = (TextView)this.getCachedView(R.id.tvBankUserIdNumber);
         Intrinsics.checkExpressionValueIsNotNull(idNumberView, "tvBankUserIdNumber");
         idNumberView.setText(this.certNo);
         TextView cardNumberView = (TextView)this.getCachedView(R.id.tvBankCardNumber);
         Intrinsics.checkExpressionValueIsNotNull(cardNumberView, "tvBankCardNumber");
         cardNumberView.setText(this.cardNumber);
         TextView bankNameView = (TextView)this.getCachedView(R.id.tvBankName);
         Intrinsics.checkExpressionValueIsNotNull(bankNameView, "tvBankName");
         bankNameView.setText(this.bankName);
         TextView branchView = (TextView)this.getCachedView(R.id.tvBankCardBranch);
         Intrinsics.checkExpressionValueIsNotNull(branchView, "tvBankCardBranch");
         branchView.setText(this.bankNo);
      }

   }

   private final void submitBankInfo() {
      // A missing input view yields a null phone, which the blank check below then reports as a
      // missing phone number.
      EditText phoneInput = (EditText)this.getCachedView(R.id.etBankCardPhone);
      String inputPhone;
      if(phoneInput != null) {
         Editable phoneText = phoneInput.getText();
         Intrinsics.checkExpressionValueIsNotNull(phoneText, "text");
         inputPhone = StringsKt.trim(phoneText).toString();
      } else {
         inputPhone = null;
      }

      // Stored even when validation later fails, so the field always reflects the latest attempt.
      this.bankPhone = inputPhone;
      TextView addressView = (TextView)this.getCachedView(R.id.tvBankCardAddress);
      Intrinsics.checkExpressionValueIsNotNull(addressView, "tvBankCardAddress");
      // The region check runs first, so when both region and phone are empty only the region toast
      // appears.
      if(TextUtils.isEmpty(addressView.getText())) {
         this.showToast("请选择开户支行地区");
      } else {
         CharSequence phoneChars = this.bankPhone;
         boolean phoneBlank = false;
         if(phoneChars == null || StringsKt.isBlank(phoneChars)) {
            phoneBlank = true;
         }

         if(phoneBlank) {
            this.showToast("请输入银行预留手机号");
         } else if(!PasswordChecker.INSTANCE.isChinaMobile(this.bankPhone)) {
            Toast toast = Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
         } else {
            // Argument values are gathered only after the region, blank and format checks have all
            // passed.
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            String shopId = String.valueOf(ShopSession.INSTANCE.getShopId());
            if(shopId == null) {
               Intrinsics.throwNpe();
            }

            // String.valueOf turns a null MCC into the text null, whereas the fields below fall
            // back to an empty string.
            String aliPayValue = String.valueOf(this.aliPayMcc);
            if(aliPayValue == null) {
               Intrinsics.throwNpe();
            }

            String weChatValue = String.valueOf(this.weChatMcc);
            if(weChatValue == null) {
               Intrinsics.throwNpe();
            }

            // Each missing extra is sent as an empty string rather than null.
            String countyNameValue = this.countyName != null ? this.countyName : "";
            String selectedCountyValue;
            String countyCodeValue = this.countyCode != null ? this.countyCode : "";
            String detailAddressValue = this.detailAddress != null ? this.detailAddress : "";
            String shortNameValue = this.shortName != null ? this.shortName : "";
            if(shortNameValue == null) {
               Intrinsics.throwNpe();
            }

            String cityDisplayValue = this.cityDisplayName != null ? this.cityDisplayName : "";
            String cityNoValue = this.cityNo != null ? this.cityNo : "";
            // These three come from the picker listener; if no picker choice has been made they
            // are sent as empty strings.
            String provinceNameValue = this.provinceName != null ? this.provinceName : "";
            if(provinceNameValue == null) {
               Intrinsics.throwNpe();
            }

            String cityNameValue = this.cityName != null ? this.cityName : "";
            if(cityNameValue == null) {
               Intrinsics.throwNpe();
            }

            selectedCountyValue = this.selectedCountyName != null ? this.selectedCountyName : "";
            if(selectedCountyValue == null) {
               Intrinsics.throwNpe();
            }

            String bankPhoneValue = String.valueOf(this.bankPhone);
            String businessTypeValue = this.businessType != null ? this.businessType : "";
            // Every argument is a String, so swapping two of them still compiles. Keep this order
            // in step with the parameters of updateIndustry. The county name, county code,
            // detail address, short name and city values come from the intent extras. The
            // province, city and selected county names come from the last picker choice.
            String result = paramService.updateIndustry(shopId, aliPayValue, weChatValue, countyNameValue, countyCodeValue, detailAddressValue, shortNameValue, cityDisplayValue, cityNoValue, provinceNameValue, cityNameValue, selectedCountyValue, bankPhoneValue, businessTypeValue);
            // Nothing is submitted when the presenter is null; otherwise the presenter receives
            // the string returned by updateIndustry.
            ScanAuthPresenter scanPresenter = this.presenter;
            if(scanPresenter != null) {
               scanPresenter.submitScanResult(result);
            }
         }
      }

   }

   @Override
   public void onScanSuccess() {
      // -1 is RESULT_OK, letting the launching screen tell success apart from the RESULT_CANCELED
      // value sent on failure.
      this.setResult(-1);
      this.finish();
   }

   @Override
   public void onScanFailure() {
      // Both outcomes close this screen; only the result code differs.
      this.setResult(0);
      this.finish();
   }

   @Override
   public void showLoading() {
      // Delegates to the base class's default loading dialog with no message text.
      showLoadingDialogDefault(this, (String)null, false, 3, (Object)null);
   }

   @Override
   public void hideLoading() {
      this.dismissLoadingDialog();
   }

   private final void showAddressPicker() {
      SelectAddressPop pop = new SelectAddressPop();
      if(this.addressRepository == null) {
         this.addressRepository = new AddressApi(this);
      }

      pop.setAddressRepository(this.addressRepository);
      // Passing the previous choice reopens the picker at it; on the first opening all three are
      // null.
      pop.setSelectedAddress(this.provinceAddress, this.cityAddress, this.countyAddress);
      pop.show(this.getSupportFragmentManager(), "address");
      // The listener replaces all four AddressItem fields at once, so a level the new selection
      // leaves null clears the earlier value.
      pop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
         @Override
         public final void onAddressSelected(AddressItem provinceItem, AddressItem cityItem, AddressItem countyItem, AddressItem townItem) {
            OldCommitBusinessActivity.access$setProvinceAddress$p(OldCommitBusinessActivity.this, provinceItem);
            OldCommitBusinessActivity.access$setCityAddress$p(OldCommitBusinessActivity.this, cityItem);
            OldCommitBusinessActivity.access$setCountyAddress$p(OldCommitBusinessActivity.this, countyItem);
            OldCommitBusinessActivity.access$setTownAddress$p(OldCommitBusinessActivity.this, townItem);
            // Join the names of every selected level down to the deepest one
            String displayAddress;
            // Three cases: province and city when county is null, province, city and county when
            // only town is null, all four otherwise. For example province A, city B, county C with
            // no town shows ABC; a null name inside the chosen path is appended as the text null.
            if(OldCommitBusinessActivity.access$getTownAddress$p(OldCommitBusinessActivity.this) == null) {
               if(countyItem == null) {
                  String provinceText = null;
                  AddressItem item = OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this);
                  if(item != null) {
                     provinceText = item.getName();
                  }

                  item = OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this);
                  displayAddress = Intrinsics.stringPlus(provinceText, item != null?item.getName():null);
               } else {
                  StringBuilder builder = new StringBuilder();
                  AddressItem item = OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this);
                  builder = builder.append(item != null?item.getName():null);
                  item = OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this);
                  builder = builder.append(item != null?item.getName():null);
                  item = OldCommitBusinessActivity.access$getCountyAddress$p(OldCommitBusinessActivity.this);
                  displayAddress = builder.append(item != null?item.getName():null).toString();
               }
            } else {
               StringBuilder builder = new StringBuilder();
               AddressItem names = OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this);
               builder = builder.append(names != null?names.getName():null);
               names = OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this);
               builder = builder.append(names != null?names.getName():null);
               names = OldCommitBusinessActivity.access$getCountyAddress$p(OldCommitBusinessActivity.this);
               builder = builder.append(names != null?names.getName():null);
               names = OldCommitBusinessActivity.access$getTownAddress$p(OldCommitBusinessActivity.this);
               displayAddress = builder.append(names != null?names.getName():null).toString();
            }

            // The text set here is what submitBankInfo checks for emptiness before allowing a
            // submit.
            TextView addressView = (TextView)OldCommitBusinessActivity.this.getCachedView(R.id.tvBankCardAddress);
            if(addressView != null) {
               addressView.setText(displayAddress);
            }

            // Derived values are recomputed from the items just stored, so each selection
            // overwrites the codes and names of the previous one.
            OldCommitBusinessActivity.access$setProvinceId$p(OldCommitBusinessActivity.this, (OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this) != null?OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this).getCode():null));
            OldCommitBusinessActivity.access$setProvinceName$p(OldCommitBusinessActivity.this, (OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this) != null?OldCommitBusinessActivity.access$getProvinceAddress$p(OldCommitBusinessActivity.this).getName():null));
            // areEqual treats two nulls as equal, so a null city code matching a null
            // initialCityCode also yields fallbackCityCode.
            OldCommitBusinessActivity.access$setCityCode$p(OldCommitBusinessActivity.this, (Intrinsics.areEqual(OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this) != null?OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this).getCode():null, OldCommitBusinessActivity.access$getInitialCityCode$p(OldCommitBusinessActivity.this))?OldCommitBusinessActivity.access$getFallbackCityCode$p(OldCommitBusinessActivity.this):(OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this) != null?OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this).getCode():null)));
            OldCommitBusinessActivity.access$setCityName$p(OldCommitBusinessActivity.this, (OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this) != null?OldCommitBusinessActivity.access$getCityAddress$p(OldCommitBusinessActivity.this).getName():null));
            // County values come from the listener argument, which is the same item just stored in
            // countyAddress.
            OldCommitBusinessActivity.access$setCountyId$p(OldCommitBusinessActivity.this, (countyItem != null?countyItem.getCode():null));
            OldCommitBusinessActivity.access$setSelectedCountyName$p(OldCommitBusinessActivity.this, countyItem != null?countyItem.getName():null);
         }
      });
   }

   @Override
   public void showToast(String msg) {
      // A null message shows no toast at all.
      if(msg != null) {
         Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
      }

   }

   // Looks views up once and keeps them by id
   @Override
   public View getCachedView(int resId) {
      // A null result from findViewById is stored too, but get then returns null again, so a
      // missing view is searched for anew on every call.
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(resId));
      if(view == null) {
         view = this.findViewById(resId);
         this.viewCache.put(Integer.valueOf(resId), view);
      }

      return view;
   }

   @Override
   protected int getLayoutId() {
      // Supplies the content layout whose ids getCachedView searches.
      return R.layout.activity_commit_business;
   }

   /**
    * Holds no members; only the static companion instance refers to it.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
