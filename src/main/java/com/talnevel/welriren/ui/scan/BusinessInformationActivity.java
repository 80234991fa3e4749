/*
 * Collects a small merchant's scan-payment business details and hands them to
 * CommitBusinessActivity. init asks the presenter for saved information for the current shop.
 * showBusinessInfo copies that answer into both the form views and the activity's string fields.
 * onClick routes taps to pickers for area, WeChat and Alipay industry codes, ID card validity and
 * licence dates, and each picker's listener writes its choice back into those same fields.
 * submitBusinessInfo validates the form and fields, then starts CommitBusinessActivity with
 * request code 100; onActivityResult relays that result to this activity's caller.
 */
package com.talnevel.welriren.ui.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AddressApi;
import com.talnevel.welriren.data.api.MccDataSource;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.util.DateUtils;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;
import com.talnevel.welriren.widget.multiPicker.view.MultiPicker;
import com.talnevel.welriren.widget.wheel.formatter.WheelDatePickerDialog;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts both as the click listener for its own controls and as the BusinessInfoView handed to the
 * presenter in init.
 */
public final class BusinessInformationActivity extends UenBaseActivity
    implements View.OnClickListener, BusinessInfoContract.BusinessInfoView{

  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
  /**
   * Null until init assigns it; init's null check guards the single fetch call.
   */
  private BusinessInfoContract.BusinessInfoPresenter presenter;
  private String bankNo;
  private String bankName;
  private String cardNo;
  private String applyName;
  private String address;
  private String phone;
  private String reservedPhone;
  private String certNo;
  private String openBankProvince;
  private String openBankCity;
  private String openBankCounty;
  private String provinceId;
  private String provinceName;
  private String cityId;
  private String cityName;
  private String cachedCityCode;
  private String cachedCountyCode;
  private String countyId;
  private String countyName;
  /**
   * Starts empty rather than null, so the licence extra is an empty string when neither the
   * response nor the form supplies a number.
   */
  private String licenceNo = "";
  private AddressRepository addressRepository;
  /**
   * Last chosen area levels. showBusinessInfo seeds provinceItem and cityItem, and all three main
   * levels are passed back into the picker so it reopens on the previous choice.
   */
  private AddressItem provinceItem;
  private AddressItem cityItem;
  private AddressItem countyItem;
  private AddressItem townItem;

  /**
   * Date objects from the pickers. idStartDate is what the end-date text and the long-term prompt
   * format, so a start pick must set it before either runs.
   */
  private Date licenceStartDate;
  private Date licenceEndDate;
  private Date idStartDate;
  private Date idEndDate;
  /**
   * ID validity strings, either in the picker's display format or as loaded from the response;
   * submitBusinessInfo parses both with a year-month-day pattern.
   */
  private String idStartDateStr;
  private String idEndDateStr;
  private String licenceStartDateStr = "";
  private String licenceEndDateStr = "";

  private String weChatMcc;
  private String aliPayMcc;

  private String emptyText = "";
  private String zeroValue = "0";


  /**
   * Formats chosen by the date wheel's mode on each pick. displayFormat stays null until the first
   * pick, and every reader here falls back to null text when it is.
   */
  private SimpleDateFormat compactFormat;
  private SimpleDateFormat displayFormat;
  /**
   * Initialised to the current year and month as six digits; a mode 1 pick replaces it and a mode
   * 2 pick empties it.
   */
  private String currentYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());

  /**
   * Holds the eight-digit compact form of a mode 2 pick and is cleared by a mode 1 pick.
   */
  private String dateToken = "";

  /**
   * Raw map from view id to View, created lazily by getCachedView.
   */
  private HashMap viewCache;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_business_information;
  }

  @Override
  protected void initData() {
  }

  /**
   * Each lookup is null-checked, so a layout lacking one of these ids just leaves that control
   * without a listener.
   */
  private void bindClickListeners() {
    TextView btnAdd = (TextView) this.getCachedView(R.id.btnShopInfoAdd);
    if (btnAdd != null) {
      btnAdd.setOnClickListener(this);
    }
    RelativeLayout weChatLayout = (RelativeLayout) this.getCachedView(R.id.rlScanShopWeChatType);
    if (weChatLayout != null) {
      weChatLayout.setOnClickListener(this);
    }
    RelativeLayout aliPayLayout = (RelativeLayout) this.getCachedView(R.id.rlScanShopAliPayType);
    if (aliPayLayout != null) {
      aliPayLayout.setOnClickListener(this);
    }
    RelativeLayout areaLayout = (RelativeLayout) this.getCachedView(R.id.rlScanShopArea);
    if (areaLayout != null) {
      areaLayout.setOnClickListener(this);
    }
    TextView idDeadlineView = (TextView) this.getCachedView(R.id.tvShopAuthIdCardDeadline);
    if (idDeadlineView != null) {
      idDeadlineView.setOnClickListener(this);
    }
    TextView licenseRangeView = (TextView) this.getCachedView(R.id.tvScanShopLicenseRange);
    if (licenseRangeView != null) {
      licenseRangeView.setOnClickListener(this);
    }
  }

  /**
   * Compares the clicked view with each cached view in turn; the first match wins and any other
   * view is ignored. The string passed to showMccPicker decides which code its listener fills: "2"
   * for WeChat, "3" for Alipay.
   */
  @Override
  public void onClick(View view) {
    if (Intrinsics.areEqual(view,(TextView) this.getCachedView(R.id.btnShopInfoAdd))) {
      this.submitBusinessInfo();
    } else if (Intrinsics.areEqual(view,(RelativeLayout) this.getCachedView(R.id.rlScanShopWeChatType))) {
      this.showMccPicker("2");
    } else if (Intrinsics.areEqual(view,(RelativeLayout) this.getCachedView(R.id.rlScanShopAliPayType))) {
      this.showMccPicker("3");
    } else if (Intrinsics.areEqual(view,(RelativeLayout) this.getCachedView(R.id.rlScanShopArea))) {
      this.showAddressPicker();
    } else if (Intrinsics.areEqual(view,(TextView) this.getCachedView(R.id.tvShopAuthIdCardDeadline))) {
      this.showIdDatePicker(true);
    } else if (Intrinsics.areEqual(view,(TextView) this.getCachedView(R.id.tvScanShopLicenseRange))) {
      this.showLicenceDatePicker(true);
    }

  }

  /**
   * Listeners are bound and the presenter is built before the fetch, so the presenter exists when
   * fetchBusinessInfo is called.
   */
  @Override
  protected void init() {
    ((TextView) this.getCachedView(R.id.tvTitleBarCenter)).setText("开通扫码");
    this.bindClickListeners();
    this.presenter = new BusinessInfoPresenterImpl(this, this);
    ShopApi shopApi = UenParamServiceProvider.INSTANCE.getParamService();
    String shopId = ShopSession.INSTANCE.getShopId();
    // A missing shop id in the session stops init here with a NullPointerException, before any
    // limit query.
    if (shopId == null) {
      Intrinsics.throwNpe();
    }

    // The string returned for this shop id is what the presenter's fetch receives.
    String shopLimit = shopApi.queryShopLimit(shopId);
    BusinessInfoContract.BusinessInfoPresenter currentPresenter = this.presenter;
    if (currentPresenter != null) {
      currentPresenter.fetchBusinessInfo(shopLimit);
    }

  }

  /**
   * Checks run in a fixed order and the first failure shows a toast and returns, so one tap gives
   * at most one message. The order is short name, area, ID dates and their order, contact address,
   * business scope, then both industry codes. Only when all of them pass does it start
   * CommitBusinessActivity.
   */
  private final void submitBusinessInfo() {
    EditText shortView = (EditText) this.getCachedView(R.id.etScanShopShort);
    String shortStr = shortView != null ? StringsKt.trim(shortView.getText()).toString() : null;
    // A view missing from the layout yields null here, which counts as empty.
    if (AddressHelper.instance.isEmpty(shortStr)) {
      this.showToast("请输入商户简称");
      return;
    }
    // The area counts as chosen when countyName is non-empty and both countyId and countyName pass
    // anyEmpty; otherwise control drops to the final toast. These two fields come either from the
    // response or from the area picker.
    if (this.countyName != null && !Intrinsics.areEqual(this.countyName, "") && !AddressHelper.instance.anyEmpty(this.countyId, this.countyName)) {
      // This returns when either ID date is empty. Otherwise both dates go into
      // DateUtils.string2Date below, and the not-null check there throws if parsing gives null.
      if (AddressHelper.instance.isEmpty(this.idStartDateStr) || AddressHelper.instance.isEmpty(this.idEndDateStr)) {
        this.showToast("请选择身份证有效期");
        return;
      }
      Date startDate = DateUtils.string2Date(this.idStartDateStr, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
      Intrinsics.checkExpressionValueIsNotNull(startDate,"DateUtils.string2Date(iD…tr, DateUtils.YMD_FORMAT)");
      long startTime = startDate.getTime();
      Date endDate = DateUtils.string2Date(this.idEndDateStr, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
      Intrinsics.checkExpressionValueIsNotNull(endDate,"DateUtils.string2Date(iD…tr, DateUtils.YMD_FORMAT)");
      // Equal start and end dates pass; only a start later than the end is refused.
      if (startTime > endDate.getTime()) {
        this.showToast("请选择身份证截止日期大于起始时间");
        return;
      }
      EditText addressView = (EditText) this.getCachedView(R.id.etScanShopAddress);
      String addressStr = addressView != null ? StringsKt.trim(addressView.getText()).toString() : null;
      if (AddressHelper.instance.isEmpty(addressStr)) {
        this.showToast("请输入联系地址");
        return;
      }
      EditText rangeView = (EditText) this.getCachedView(R.id.tvScanShopRange);
      String rangeStr = rangeView != null ? StringsKt.trim(rangeView.getText()).toString() : null;
      if (AddressHelper.instance.isEmpty(rangeStr)) {
        this.showToast("请输入经营范围");
        return;
      }
      // Both the WeChat and the Alipay code must have been picked; either one alone is refused.
      if (AddressHelper.instance.anyEmpty(this.aliPayMcc, this.weChatMcc)) {
        this.showToast("请选择行业类型");
        return;
      }
      EditText tvShopStr = (EditText) this.getCachedView(R.id.etScanShopLicence);
      Intrinsics.checkExpressionValueIsNotNull(tvShopStr,"etScanShopLicence");
      Editable licenceText = tvShopStr.getText();
      Intrinsics.checkExpressionValueIsNotNull(licenceText,"text");
      String shopStr = StringsKt.trim(licenceText).toString();
      // The licence number is optional. A non-empty entry replaces licenceNo, while an empty one
      // keeps the value from the response or the initial empty string.
      if (!AddressHelper.instance.isEmpty(shopStr)) {
        this.licenceNo = shopStr;
      }

      // Each pair becomes an extra of the started activity. Keys are sent spelled exactly as
      // shown, so renaming one changes what the receiving screen is given.
      Pair[] extras = new Pair[26];
      extras[0] = TuplesKt.to("cityId",  this.cityId);
      extras[1] = TuplesKt.to("cityName",  this.cityName);
      extras[2] = TuplesKt.to("countyId",  this.countyId);
      extras[3] = TuplesKt.to("countyName",  this.countyName);
      // Sends cachedCountyCode, which showBusinessInfo fills with the response's city number.
      extras[4] = TuplesKt.to("informationCityNo",  this.cachedCountyCode);
      EditText shortNameView = (EditText) this.getCachedView(R.id.etScanShopShort);
      // Short name, address and scope are read again from the views here, trimmed the same way,
      // instead of reusing the strings checked above.
      extras[5] = TuplesKt.to("shortName",  shortNameView != null ? StringsKt.trim(shortNameView.getText()).toString() : null);
      EditText detailAddressView = (EditText) this.getCachedView(R.id.etScanShopAddress);
      extras[6] = TuplesKt.to("detailAddress",  detailAddressView != null ? StringsKt.trim(detailAddressView.getText()).toString() : null);
      extras[7] = TuplesKt.to("weChatMcc",  this.weChatMcc);
      extras[8] = TuplesKt.to("aliPayMcc",  this.aliPayMcc);
      extras[9] = TuplesKt.to("informationAddress",  this.address);
      extras[10] = TuplesKt.to("informationApplyName",  this.applyName);
      extras[11] = TuplesKt.to("informationphone",  this.phone);
      extras[12] = TuplesKt.to("informationBackName",  this.bankName);
      extras[13] = TuplesKt.to("informationBackNo",  this.bankNo);
      extras[14] = TuplesKt.to("informationCertNo",  this.certNo);
      extras[15] = TuplesKt.to("informationCardNo",  this.cardNo);
      EditText businessRangeView = (EditText) this.getCachedView(R.id.tvScanShopRange);
      extras[16] = TuplesKt.to("informationBusines",  businessRangeView != null ? StringsKt.trim(businessRangeView.getText()).toString() : null);
      extras[17] = TuplesKt.to("informationOpenBankProvince",  this.openBankProvince);
      extras[18] = TuplesKt.to("informationOpenBankCity",  this.openBankCity);
      extras[19] = TuplesKt.to("informationOpenBankCounty",  this.openBankCounty);
      extras[20] = TuplesKt.to("informationReservedPhone",  this.reservedPhone);
      extras[21] = TuplesKt.to("informationiDStartDateStr",  this.idStartDateStr);
      extras[22] = TuplesKt.to("informationiDEndDateStr",  this.idEndDateStr);
      extras[23] = TuplesKt.to("informationLicenceStartDateStr",  this.licenceStartDateStr);
      extras[24] = TuplesKt.to("informationLicenceEndDateStr",  this.licenceEndDateStr);
      extras[25] = TuplesKt.to("informationLicenceNo",  this.licenceNo);
      // Request code 100 is the value onActivityResult matches when the commit screen returns.
      AnkoInternals.internalStartActivityForResult(this,  CommitBusinessActivity.class, 100, extras);
      return;
    }
    // Reached when no usable county is set; the toast asks the user to choose the merchant's area.
    this.showToast("请选择商户所在地区");
  }

  /**
   * A null response leaves every copied field null and puts null text into the views. The licence
   * field and the ID range text are replaced only when the response carries values, so earlier
   * ones survive otherwise.
   */
  @Override
  public void showBusinessInfo(InformationReturnResponse response) {
    ((TextView) this.getCachedView(R.id.tvScanShopTel)).setText(response != null ? response.getPhone() : null);
    // Kept so submitBusinessInfo can forward them as extras; of these, only phone, applyName and
    // certNo are also shown on the form.
    this.address = response != null ? response.getAddress() : null;
    this.phone = response != null ? response.getPhone() : null;
    this.applyName = response != null ? response.getApplyName() : null;
    this.reservedPhone = response != null ? response.getReservedPhone() : null;
    this.certNo = response != null ? response.getCertNo() : null;
    this.bankName = response != null ? response.getBankName() : null;
    this.bankNo = response != null ? response.getBankNo() : null;
    this.cardNo = response != null ? response.getCardNo() : null;
    // Setting countyId and countyName here lets submitBusinessInfo pass its area check without the
    // user reopening the area picker. cityId is not set here and keeps whatever the area picker
    // last assigned.
    this.countyId = response != null ? response.getCountyId() : null;
    this.countyName = response != null ? response.getCounty() : null;
    this.cityName = response != null ? response.getCity() : null;
    this.openBankProvince = response != null ? response.getBanckProvince() : null;
    this.openBankCity = response != null ? response.getBanckCity() : null;
    this.openBankCounty = response != null ? response.getBanckCounty() : null;

    ((TextView) this.getCachedView(R.id.tvBusinessType)).setText("小微商户");
    ((TextView) this.getCachedView(R.id.tvBankUserName)).setText(this.applyName);
    ((TextView) this.getCachedView(R.id.tvBankUserIdNumber)).setText(this.certNo);
    ((EditText) this.getCachedView(R.id.etScanShopShort)).setText(response != null ? response.getMerchantShortName() : null);
    ((EditText) this.getCachedView(R.id.etScanShopAddress)).setText(response != null ? response.getAddrdetail() : null);
    ((EditText) this.getCachedView(R.id.tvScanShopRange)).setText(response != null ? response.getBusinescope() : null);
    // Stored as the response gives them and later parsed with a year-month-day pattern at submit.
    this.idStartDateStr = response != null ? response.getCertValidStart() : null;
    this.idEndDateStr = response != null ? response.getCertvalIDdEnd() : null;
    if (!AddressHelper.instance.anyEmpty(response != null ? response.getBusinessLicenseNo() : null)) {
      this.licenceNo = response != null ? response.getBusinessLicenseNo() : null;
      ((EditText) this.getCachedView(R.id.etScanShopLicence)).setText( this.licenceNo);
    }

    // Shown as start and end joined by two dashes, whereas the pickers join them with three.
    if (!AddressHelper.instance.anyEmpty(this.idStartDateStr, this.idEndDateStr)) {
      ((TextView) this.getCachedView(R.id.tvShopAuthIdCardDeadline)).setText(Intrinsics.stringPlus(this.idStartDateStr, "--" + this.idEndDateStr));
    }

    if (!AddressHelper.instance.anyEmpty(response != null ? response.getBusinessLicenseStartDate() : null, response != null ? response.getBusinessLicenseStartDate() : null)) {
      String licenceDate = response != null ? response.getBusinessLicenseStartDate() : null;
      if (licenceDate == null) {
        Intrinsics.throwNpe();
      }

      this.licenceStartDateStr = licenceDate;
      licenceDate = response != null ? response.getBusinessLicenseStartDate() : null;
      if (licenceDate == null) {
        Intrinsics.throwNpe();
      }

      this.licenceEndDateStr = licenceDate;
      ((TextView) this.getCachedView(R.id.tvScanShopLicenseRange)).setText(this.licenceStartDateStr + "--" + this.licenceEndDateStr);
    }

    ((TextView) this.getCachedView(R.id.tvScanShopArea)).setText((response != null ? response.getProvince() : null) + (response != null ? response.getCity() : null) + (response != null ? response.getCounty() : null));
    // Seeds the picker's preselection with the response's province and city. countyItem is left as
    // it was, which is null until the user picks an area.
    this.provinceItem = new AddressItem(response != null ? response.getProvinceId() : null, response != null ? response.getProvince() : null);
    this.cityItem = new AddressItem(response != null ? response.getCityNo() : null, response != null ? response.getCity() : null);
    // Both values feed the cityId choice in the area listener, and cachedCountyCode is also sent
    // as the informationCityNo extra.
    this.cachedCityCode = response != null ? response.getCity() : null;
    this.cachedCountyCode = response != null ? response.getCityNo() : null;

  }

  /**
   * Shows the area picker and records the chosen levels. The repository is built on first use and
   * reused by later pickers, and town and all-option choices are turned off through the picker's
   * setters.
   */
  private final void showAddressPicker() {
    SelectAddressPop pop = new SelectAddressPop();
    if (this.addressRepository == null) {
      this.addressRepository = new AddressApi(this);
    }

    pop.setAddressRepository(this.addressRepository);
    pop.setTownEnabled(false);
    pop.setAllOptionEnabled(false);
    pop.setSelectedAddress(this.provinceItem, this.cityItem, this.countyItem);
    pop.show(this.getSupportFragmentManager(), "address");
    // Registered after show. Each selection overwrites all four items together with the derived
    // ids and names.
    pop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
      @Override
      public final void onAddressSelected(AddressItem p, AddressItem c, AddressItem ct, AddressItem t) {

        BusinessInformationActivity.this.provinceItem = (p);
        BusinessInformationActivity.this.cityItem = (c);
        BusinessInformationActivity.this.countyItem = (ct);
        BusinessInformationActivity.this.townItem = (t);
        String address;

        // Joins the level names with no separator. With no town and no county it uses province and
        // city; otherwise it adds the county, and the town as well when one exists. Example: names
        // A, B and C with no town give "ABC".
        if (BusinessInformationActivity.this.townItem== null) {
          if (ct == null) {
             address = Intrinsics.stringPlus(BusinessInformationActivity.this.provinceItem!=null?BusinessInformationActivity.this.provinceItem.getName():null,BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getName():null);
          } else {
               address = new StringBuilder()
                    .append(BusinessInformationActivity.this.provinceItem!=null?BusinessInformationActivity.this.provinceItem.getName():null)
                    .append(BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getName():null)
                    .append(BusinessInformationActivity.this.countyItem!=null?BusinessInformationActivity.this.countyItem.getName():null)
                    .toString();
          }
        } else {
          address = new StringBuilder()
              .append(BusinessInformationActivity.this.provinceItem!=null?BusinessInformationActivity.this.provinceItem.getName():null)
              .append(BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getName():null)
              .append(BusinessInformationActivity.this.countyItem!=null?BusinessInformationActivity.this.countyItem.getName():null)
              .append(BusinessInformationActivity.this.townItem!=null?BusinessInformationActivity.this.townItem.getName():null)
              .toString();
        }

        TextView tvScanShopArea = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvScanShopArea);
        if (tvScanShopArea != null) {
          tvScanShopArea.setText(address);
        }

        BusinessInformationActivity.this.provinceId = BusinessInformationActivity.this.provinceItem!=null?BusinessInformationActivity.this.provinceItem.getCode():null;
        BusinessInformationActivity.this.provinceName = BusinessInformationActivity.this.provinceItem!=null?BusinessInformationActivity.this.provinceItem.getName():null;
        // If the picked city's name equals cachedCityCode (the response's city name), cityId takes
        // cachedCountyCode (the response's city number) instead of the picked code.
        BusinessInformationActivity.this.cityId =Intrinsics.areEqual(BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getName():null , BusinessInformationActivity.this. cachedCityCode) ? BusinessInformationActivity.this.cachedCountyCode : (BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getCode():null);
        BusinessInformationActivity.this.cityName = BusinessInformationActivity.this.cityItem!=null?BusinessInformationActivity.this.cityItem.getName():null;
        // Taken straight from ct. When ct is null both become null, and submitBusinessInfo will
        // ask for the area again.
        BusinessInformationActivity.this.countyId = ct!=null?ct.getCode():null;
        BusinessInformationActivity.this.countyName = ct!=null?ct.getName():null;
      }
    });
  }

  /**
   * The type string goes both to MccDataSource, which supplies the list, and to the listener's
   * switch, which picks the field to fill.
   */
  private final void showMccPicker(final String type) {
    MultiPicker picker = new MultiPicker();
    picker.setDataSource(new MccDataSource(this, type));
    picker.show(this.getSupportFragmentManager(), "Mcc");
    picker.setOnPickListener(new MultiPicker.OnPickListener<PickerItem>() {
      @Override
      public final void onPick( PickerItem p , PickerItem c, PickerItem ct, PickerItem t) {
        // Only the third level ct is read. When it is null the pick is ignored and the stored code
        // stays as before.
        if (ct!=null) {

          // A type other than "2" or "3" matches no case, so nothing is stored.
          switch (type) {
            case "2":

              BusinessInformationActivity.this.weChatMcc = ct.getMcc();
              TextView tvScanShopWeChatType = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvScanShopWeChatType);
              if (tvScanShopWeChatType != null) {
                tvScanShopWeChatType.setText(ct.getName());
              }
              break;
            case "3":

              BusinessInformationActivity.this.aliPayMcc = ct.getMcc();
              TextView tvScanShopAliPayType = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvScanShopAliPayType);
              if (tvScanShopAliPayType != null) {
                tvScanShopAliPayType.setText(ct.getName());
              }
              break;

          }
        }
        }

    });
  }


  @Override
  public void showLoading() {
    // shows the loading dialog with its default arguments
    UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
  }

  @Override
  public void hideLoading(){
    dismissLoadingDialog();
  }

  /**
   * Result codes -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Either one is passed on
   * unchanged to this activity's caller and the screen closes. Any other result or request code
   * leaves it open.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 100 && resultCode == -1) {
      this.setResult(-1);
      this.finish();
    } else if (requestCode == 100 && resultCode == 0) {
      this.setResult(0);
      this.finish();
    }

  }

  // 0: a hundred years back, 1: a hundred years ahead, 2: now
  private final Date getDateByOffset(int type) {
    // Each case starts from the same now. For type 1 with now in year Y, the result is the same
    // moment in year Y+100. Any other type skips every case and returns the current time, just as
    // type 2 does.
    Calendar calendar = Calendar.getInstance();
    Date now = new Date();

    switch (type) {
      case 0:
        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTime(now);
        calendar.add(Calendar.YEAR, -100);

        break;
      case 1:

        calendar = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTime(now);
        calendar.add(Calendar.YEAR, 100);

        break;
      case 2:

        calendar = Calendar.getInstance();

        Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
        calendar.setTime(now);
        // Adding zero months leaves the calendar at now.
        calendar.add(Calendar.MONTH, 0);

    }

    Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
    Date time = calendar.getTime();
    Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
    return time;
  }

  /**
   * selectStart is true from the click and false only from the long-term prompt's negative button,
   * which runs after a start pick has set idStartDate. The wheel covers a hundred years either
   * side of today and starts at today.
   */
  private final void showIdDatePicker(final boolean selectStart) {
    Date startDate = this.getDateByOffset(0);
    Date endDate = this.getDateByOffset(1);
    final WheelDatePickerDialog wheelPicker = new WheelDatePickerDialog(this);
    wheelPicker.show();
    wheelPicker.setNegativeButton("取消",null);
    wheelPicker.setPositiveButton("确定",(new WheelDatePickerDialog.OnDateSelectedListener() {
      @Override
      public boolean onDateSelected(View v, Date date, int year) {
        Intrinsics.checkParameterIsNotNull(v,"v");
        Intrinsics.checkParameterIsNotNull(date,"selectedDate");
        SimpleDateFormat format;
        String s;
        // The wheel's third argument sets the precision: 0 keeps only the year, 1 the year and
        // month, and 2 or any other value a full date. In this ID picker, mode 1 still displays
        // with a year-month-day pattern.
        switch (year) {
          case 0:
            BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyy");
            BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy");
            break;
          // compactFormat yields six digits here, which go to currentYearMonth, and dateToken is
          // cleared.
          case 1:
             BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMM");
             BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM-dd");
             format = BusinessInformationActivity.this.compactFormat;
             BusinessInformationActivity.this.currentYearMonth = format != null ? format.format(date) : null;
             BusinessInformationActivity.this.dateToken = "";
            break;
          // The eight-digit compact form goes to dateToken and currentYearMonth is emptied.
          case 2:
            BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMMdd");
            BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM-dd");
            BusinessInformationActivity.this.currentYearMonth = "";
            format = BusinessInformationActivity.this.compactFormat;
            s = format != null ? format.format(date) : null;
            if (s == null) {
              Intrinsics.throwNpe();
            }

            BusinessInformationActivity.this.dateToken = s;
            break;
          default:
            BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMMdd");
            BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        // A start pick shows only the start date, and the long-term prompt then decides how the
        // end is set.
        if (selectStart) {
          TextView tvShopAuthIdCardDeadline = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvShopAuthIdCardDeadline);
          Intrinsics.checkExpressionValueIsNotNull(tvShopAuthIdCardDeadline,"tvShopAuthIdCardDeadline");
          SimpleDateFormat display = BusinessInformationActivity.this.displayFormat;
          tvShopAuthIdCardDeadline.setText(display != null ? display.format(date) : null);
          BusinessInformationActivity.this.idStartDate = (date);
          format = BusinessInformationActivity.this.displayFormat;
          BusinessInformationActivity.this.idStartDateStr = format != null ? format.format(date) : null;
          // Called before dismiss, with displayFormat and idStartDate already set for the prompt
          // to read.
          BusinessInformationActivity.this.showLongTermConfirm();
          wheelPicker.dismiss();
        } else {
          // The end branch shows start and end joined by three dashes, both formatted with the
          // current displayFormat.
          BusinessInformationActivity.this.idEndDate = (date);
          format = BusinessInformationActivity.this.displayFormat;
          BusinessInformationActivity.this.idEndDateStr = format != null ? format.format(BusinessInformationActivity.this.idEndDate) : null;
          TextView deadlineView = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvShopAuthIdCardDeadline);
          Intrinsics.checkExpressionValueIsNotNull(deadlineView,"tvShopAuthIdCardDeadline");
          StringBuilder builder = new StringBuilder();
          format = BusinessInformationActivity.this.displayFormat;
          builder = builder.append(format != null ? format.format(BusinessInformationActivity.this.idStartDate) : null).append("---");
          format = BusinessInformationActivity.this.displayFormat;
          s = format != null ? format.format(date) : null;
          deadlineView.setText(builder.append(s).toString());
          wheelPicker.dismiss();
        }

        return false;
      }
    }));
    wheelPicker.setDateRange(startDate, endDate, true);
    wheelPicker.setCurrentDate(this.getDateByOffset(2));
    wheelPicker.show();
  }

  /**
   * Asks whether the ID is valid long term. Yes stores a fixed far-future end string and shows it
   * after the start date; No closes the prompt and opens the ID picker for the end date.
   */
  private final void showLongTermConfirm() {
       AndroidDialogsKt.alert(this, new Function1<AlertBuilder<? extends DialogInterface>, Unit>(){
         @Override
         public Unit invoke(AlertBuilder<? extends DialogInterface> $receiver) {
           Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
           $receiver.setMessage("身份证有效期是否为长期？");
           Function1<DialogInterface, Unit> listener = new Function1<DialogInterface, Unit>() {
             @Override
             public Unit invoke(DialogInterface p) {
               Intrinsics.checkParameterIsNotNull(p, "p");

               p.dismiss();
               // Only the string is set on this path, and that string is what submitBusinessInfo
               // parses and sends; idEndDate is left unchanged.
               idEndDateStr = "2099-12-31";
               TextView tvShopAuthIdCardDeadline = (TextView) getCachedView(R.id.tvShopAuthIdCardDeadline);
               Intrinsics.checkExpressionValueIsNotNull(tvShopAuthIdCardDeadline, "tvShopAuthIdCardDeadline");
               SimpleDateFormat format = displayFormat;
               // Formats idStartDate with the displayFormat left by the start pick that opened
               // this prompt.
               tvShopAuthIdCardDeadline.setText(Intrinsics.stringPlus(format != null ? format.format(idStartDate) : null, "---长期(2099-12-31)"));
               return Unit.INSTANCE;
             }
           };

           $receiver.positiveButton("是", listener);
           listener = new Function1<DialogInterface, Unit>() {
             @Override
             public Unit invoke(DialogInterface n) {
               Intrinsics.checkParameterIsNotNull(n, "n");

               n.dismiss();
               showIdDatePicker(false);
               return Unit.INSTANCE;
             }
           };

           $receiver.negativeButton("否", listener);
           return Unit.INSTANCE;
         }

       }).show();
  }

  /**
   * Follows the same steps as showIdDatePicker, except that a start pick opens the end picker
   * directly with no long-term prompt.
   */
  private final void showLicenceDatePicker(final boolean selectStart) {
    Date startDate = this.getDateByOffset(0);
    Date endDate = this.getDateByOffset(1);
    final WheelDatePickerDialog wheelPicker = new WheelDatePickerDialog(this);
    wheelPicker.show();
    wheelPicker.setNegativeButton("取消",null);
    wheelPicker.setPositiveButton("确定",(new WheelDatePickerDialog.OnDateSelectedListener() {
      @Override
      public boolean onDateSelected(View v, Date date, int year) {
        Intrinsics.checkParameterIsNotNull(v,"v");
        Intrinsics.checkParameterIsNotNull(date,"selectedDate");
        SimpleDateFormat format;
        String s;
        switch (year) {
          case 0:
             BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyy");
             BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy");
            break;
          // The display pattern here drops the day, unlike mode 1 in the ID picker.
          case 1:
             BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMM");
             BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM");
             format = BusinessInformationActivity.this.compactFormat;
             BusinessInformationActivity.this.currentYearMonth = format != null ? format.format(date) : null;
             BusinessInformationActivity.this.dateToken = "";
            break;
          case 2:

             BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMMdd");
             BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM-dd");
             BusinessInformationActivity.this.currentYearMonth = "";
             format = BusinessInformationActivity.this.compactFormat;
             s = format != null ? format.format(date) : null;
             if (s == null) {
               Intrinsics.throwNpe();
             }

             BusinessInformationActivity.this.dateToken = s;
            break;
          default:
             BusinessInformationActivity.this.compactFormat = new SimpleDateFormat("yyyyMMdd");
             BusinessInformationActivity.this.displayFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        if (selectStart) {
          TextView tvScanShopLicenseRange = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvScanShopLicenseRange);
          Intrinsics.checkExpressionValueIsNotNull(tvScanShopLicenseRange,"tvScanShopLicenseRange");
          SimpleDateFormat display = BusinessInformationActivity.this.displayFormat;
          tvScanShopLicenseRange.setText(display != null ? display.format(date) : null);
          BusinessInformationActivity.this.licenceStartDate = (date);
          format = BusinessInformationActivity.this.displayFormat;
          // String.valueOf turns a null format result into the text "null" rather than null.
          BusinessInformationActivity.this.licenceStartDateStr = String.valueOf(format != null ? format.format(date) : null);
          // Opens a new dialog with its own listener, where selectStart is false, before this
          // wheel is dismissed.
          BusinessInformationActivity.this.showLicenceDatePicker(false);
          wheelPicker.dismiss();
        } else {
          BusinessInformationActivity.this.licenceEndDate = (date);
          format = BusinessInformationActivity.this.displayFormat;
          BusinessInformationActivity.this.licenceEndDateStr = String.valueOf(format != null ? format.format(date) : null);
          TextView rangeView = (TextView) BusinessInformationActivity.this.getCachedView(R.id.tvScanShopLicenseRange);
          Intrinsics.checkExpressionValueIsNotNull(rangeView,"tvScanShopLicenseRange");
          StringBuilder builder = new StringBuilder();
          format = BusinessInformationActivity.this.displayFormat;
          builder = builder.append(format != null ? format.format(BusinessInformationActivity.this.licenceStartDate) : null).append("---");
          format = BusinessInformationActivity.this.displayFormat;
          s = format != null ? format.format(date) : null;
          rangeView.setText(builder.append(s).toString());
          wheelPicker.dismiss();
        }

        return false;
      }
    }));
    wheelPicker.setDateRange(startDate, endDate, true);
    wheelPicker.setCurrentDate(this.getDateByOffset(2));
    wheelPicker.show();
  }

  /**
   * Null messages are skipped; any other message shows as a short toast.
   */
  @Override
  public void showToast(String msg) {
    if (msg != null) {
      Toast toast=Toast.makeText(this,msg,Toast.LENGTH_SHORT);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
    }

  }

  /**
   * Memoises findViewById per id. A null lookup is stored too, but a null hit counts as a miss, so
   * that id is looked up again on every call.
   */
  @Override
  public View getCachedView(int resourceId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(resourceId));
    if (view == null) {
      view = this.findViewById(resourceId);
      this.viewCache.put(Integer.valueOf(resourceId), view);
    }

    return view;
  }

  /**
   * Has no members; its constructors exist only so the static Companion field can be created.
   */
  public static final class Companion {
    private Companion() {

    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
