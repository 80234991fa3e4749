/*
 * Shows a merchant's settlement bank card, lets the user pick the bank branch region, and submits
 * the card with the merchant's shop, industry and licence data. initData copies values from the
 * launching Intent into fields and fills the read-only text views and the phone field. The address
 * picker overwrites the province, city and county name fields that initData set. submitBankInfo
 * checks the region label and phone, builds a parameter string through
 * ShopApi.updateIndustryAndLicense and passes it to ScanPayPresenter. The presenter calls back
 * through the ScanStatusView methods, and showProgress moves on to ScanBusinessImageActivity and
 * closes this screen. Views are looked up through getCachedView, which remembers each findViewById
 * result.
 */
package com.talnevel.welriren.ui.scan;

import android.content.Intent;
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
import com.talnevel.welriren.ui.scan.scanBusinessImage.ScanBusinessImageActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 开通扫码——入账卡界面
 */
public final class CommitBusinessActivity extends UenBaseActivity implements View.OnClickListener, ScanStatusContract.ScanStatusView {
    /**
     * Holder with only constructors and no state or methods.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Values copied from the launching Intent in initData and read back when the form is
     * submitted; applyName is also forwarded by showProgress.
     */
    private String applyName;
    private String certNo;
    private String cardNumber;
    private String bankName;
    private String bankNo;
    private String informationPhone;
    private String provinceId;
    private String provinceName;
    private String cityName;
    private String countyId;
    private String countyName;
    private String address;
    private String cityId;
    private String intentCityName;
    private String intentCountyId;
    private String intentCountyName;
    private String shortName;
    private String detailAddress;
    private String weChatMcc;
    private String aliPayMcc;
    private String cityNo;
    private String idStartDate;
    private String idEndDate;
    /**
     * These start as empty strings so they stay non-null when there is no Intent; initData
     * replaces them only after the non-null checks pass.
     */
    private String licenceStartDate = "";
    private String licenceEndDate = "";
    private String licenceNo = "";
    private String reservedPhone;
    private String businessScope;

    /**
     * Written only through setCityId from the picker callback, so it is kept apart from cityId,
     * which holds the Intent value.
     */
    private String selectedCityId;
    private ScanPayPresenter presenter;
    /**
     * Map from view id to view, created on the first getCachedView call.
     */
    private HashMap viewCache;
    /**
     * The picker's last selection; it is passed back as the preselection each time the picker
     * opens and is null before the first pick.
     */
    private AddressItem provinceItem;
    private AddressItem cityItem;
    private AddressItem countyItem;
    private AddressItem townItem;
    /**
     * Created on the first picker opening and reused for later openings.
     */
    private AddressRepository addressSource;

    /**
     * Compared with the picked city code in the picker callback; on a match, cachedCountyCode is
     * stored as the city id instead of the city code.
     */
    private String cachedCityCode;
    private String cachedCountyCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commit_business;
    }

    @Override
    protected void init() {
        // Listeners are bound before the presenter exists, but a click only reaches the presenter
        // through submitBankInfo, which checks it for null.
        bindClickListeners();
        TextView tvTitle = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (tvTitle != null) {
            tvTitle.setText("开通扫码-入账卡");
        }
        // The activity is passed for both constructor arguments, so presenter results arrive in
        // the ScanStatusView methods of this class.
        presenter = new ScanPayPresenter(this,this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With no Intent, no field is read and every label stays empty, so a submit stops at the
        // region check.
        if (intent != null) {
            this.cityId = intent.getStringExtra("cityId");
            this.intentCityName = intent.getStringExtra("cityName");
            this.intentCountyId = intent.getStringExtra("countyId");
            this.intentCountyName = intent.getStringExtra("countyName");
            this.shortName = intent.getStringExtra("shortName");
            this.detailAddress = intent.getStringExtra("detailAddress");
            this.weChatMcc = intent.getStringExtra("weChatMcc");
            this.aliPayMcc = intent.getStringExtra("aliPayMcc");
            this.address = intent.getStringExtra("informationAddress");
            this.informationPhone = intent.getStringExtra("informationphone");
            this.bankName = intent.getStringExtra("informationBackName");
            this.bankNo = intent.getStringExtra("informationBackNo");
            this.certNo = intent.getStringExtra("informationCertNo");
            this.applyName = intent.getStringExtra("informationApplyName");
            this.cardNumber = intent.getStringExtra("informationCardNo");
            this.businessScope = intent.getStringExtra("informationBusines");
            this.cityNo = intent.getStringExtra("informationCityNo");
            // The ID dates may be null here; submitBankInfo throws when either is still null after
            // validation passes.
            idStartDate = intent.getStringExtra("informationiDStartDateStr");
            idEndDate = intent.getStringExtra("informationiDEndDateStr");
            String licenceStart = intent.getStringExtra("informationLicenceStartDateStr");
            // Throws when the extra is missing, so an Intent without the three licence extras
            // fails here, before the views below are filled.
            Intrinsics.checkExpressionValueIsNotNull(licenceStart, "getStringExtra(INFORMATION_LICENCESTARTDATESTR)");
            licenceStartDate = licenceStart;
            String licenceEnd = intent.getStringExtra("informationLicenceEndDateStr");
            Intrinsics.checkExpressionValueIsNotNull(licenceEnd, "getStringExtra(INFORMATION_LICENCEENDDATESTR)");
            licenceEndDate = licenceEnd;
            String licence = intent.getStringExtra("informationLicenceNo");
            Intrinsics.checkExpressionValueIsNotNull(licence, "getStringExtra(INFORMATION_LICENCENO)");
            licenceNo = licence;
            // These start as the opening-bank region from the Intent; a pick in the address picker
            // replaces them, and submit sends whichever values are current.
            provinceName = intent.getStringExtra("informationOpenBankProvince");
            cityName = intent.getStringExtra("informationOpenBankCity");
            countyName = intent.getStringExtra("informationOpenBankCounty");
            this.reservedPhone = intent.getStringExtra("informationReservedPhone");
            // Each lookup is asserted non-null, so a layout without one of these ids throws
            // instead of skipping the label.
            TextView tvBankUserName = (TextView) getCachedView(R.id.tvBankUserName);
            Intrinsics.checkExpressionValueIsNotNull(tvBankUserName, "tvBankUserName");
            tvBankUserName.setText(applyName);
            TextView tvBankUserIdNumber = (TextView) getCachedView(R.id.tvBankUserIdNumber);
            Intrinsics.checkExpressionValueIsNotNull(tvBankUserIdNumber, "tvBankUserIdNumber");
            tvBankUserIdNumber.setText(certNo);
            TextView tvBankCardNumber = (TextView) getCachedView(R.id.tvBankCardNumber);
            Intrinsics.checkExpressionValueIsNotNull(tvBankCardNumber, "tvBankCardNumber");
            tvBankCardNumber.setText(cardNumber);
            TextView tvBankName = (TextView) getCachedView(R.id.tvBankName);
            Intrinsics.checkExpressionValueIsNotNull(tvBankName, "tvBankName");
            tvBankName.setText(bankName);
            TextView tvBankCardBranch = (TextView) getCachedView(R.id.tvBankCardBranch);
            Intrinsics.checkExpressionValueIsNotNull(tvBankCardBranch, "tvBankCardBranch");
            tvBankCardBranch.setText(bankNo);
            // Fall back to the merchant phone when no reserved phone was passed
            if (reservedPhone == null || StringsKt.isBlank(reservedPhone)) {
                ((EditText) getCachedView(R.id.etBankCardPhone)).setText(informationPhone);
            } else {
                ((EditText) getCachedView(R.id.etBankCardPhone)).setText(reservedPhone);
            }
            // The region label is filled only when AddressHelper reports none of the three names
            // empty; otherwise it stays blank and submitting asks the user to pick a region. Names
            // are joined without separators, so "A", "B", "C" shows "ABC".
            if (!AddressHelper.instance.anyEmpty(provinceName, cityName, countyName)) {
                TextView tvBankCardAddress = (TextView) getCachedView(R.id.tvBankCardAddress);
                Intrinsics.checkExpressionValueIsNotNull(tvBankCardAddress, "tvBankCardAddress");
                tvBankCardAddress.setText(provinceName + cityName + countyName);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is compared against the same instances getCachedView handed to
        // bindClickListeners, so a click from any other view does nothing.
        if (Intrinsics.areEqual(view, (Button) getCachedView(R.id.btnShopBankAdd))) {
            submitBankInfo();
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(R.id.tvBankCardAddress))) {
            showAddressPicker();
        }
    }

    /**
     * Opens the region picker, and on a selection updates the label and the region fields that
     * submit sends.
     */
    private void showAddressPicker() {
        SelectAddressPop pop = new SelectAddressPop();

        if (addressSource == null) {
            addressSource = new AddressApi(this);
        }
        pop.setAddressRepository(addressSource);
        // Preselects the previous choice; all three are null on the first opening.
        pop.setSelectedAddress(provinceItem, cityItem, countyItem);
        pop.show(getSupportFragmentManager(), "address");
        // The listener is attached after show; it runs later when the user confirms a selection.
        pop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public final void onAddressSelected(AddressItem province, AddressItem city, AddressItem county, AddressItem town) {

                provinceItem = province;
                cityItem = city;
                countyItem = county;
                townItem = town;
                // The label joins the names of every chosen level: with a town,
                // province+city+county+town; with a county but no town, three names; with neither,
                // province+city. Example: province "A", city "B", no county or town gives "AB".
                String result = townItem == null ? (
                        countyItem == null ? Intrinsics.stringPlus(provinceItem != null ? provinceItem.getName() : null, cityItem != null ? cityItem.getName() : null) : (
                                provinceItem != null ? provinceItem.getName() : null) + (cityItem != null ? cityItem.getName() : null) + (countyItem != null ? countyItem.getName() : null)
                )
                        : (provinceItem != null ? provinceItem.getName() : null) + (cityItem != null ? cityItem.getName() : null) + (countyItem != null ? countyItem.getName() : null) + (townItem != null ? townItem.getName() : null);

                TextView tvBankCardAddress = (TextView) getCachedView(R.id.tvBankCardAddress);
                if (tvBankCardAddress != null) {
                    tvBankCardAddress.setText(result);
                }

                // The static setters write into the same fields initData filled, so a pick
                // replaces the Intent's opening-bank names before submit reads them.
                setProvinceId(CommitBusinessActivity.this, provinceItem != null ? provinceItem.getCode() : null);
                setProvinceName(CommitBusinessActivity.this, provinceItem != null ? provinceItem.getName() : null);
                // If the picked city's code equals cachedCityCode, cachedCountyCode is stored
                // instead; otherwise the picked city code is stored.
                setCityId(CommitBusinessActivity.this, Intrinsics.areEqual(cityItem != null ? cityItem.getCode() : null, cachedCityCode) ? cachedCountyCode : (cityItem != null ? cityItem.getCode() : null));
                setCityName(CommitBusinessActivity.this, cityItem != null ? cityItem.getName() : null);
                setCountyId(CommitBusinessActivity.this, countyItem != null ? countyItem.getCode() : null);
                setCountyName(CommitBusinessActivity.this, countyItem != null ? countyItem.getName() : null);
            }
        });
    }

    /**
     * Checks run in order: empty region label, blank phone, then PasswordChecker's mobile check;
     * the first failure shows a message and nothing is sent.
     */
    private void submitBankInfo() {
        EditText et = (EditText) getCachedView(R.id.etBankCardPhone);
        // Trimmed phone text, null only if the field is absent from the layout.
        String phone = et != null ? StringsKt.trim(et.getText()).toString() : null;
        // Stored before validation, so reservedPhone holds the latest input even when a check
        // fails.
        this.reservedPhone = phone;
        TextView tvBankCardAddress = (TextView) getCachedView(R.id.tvBankCardAddress);
        Intrinsics.checkExpressionValueIsNotNull(tvBankCardAddress, "tvBankCardAddress");
        CharSequence charSequence = tvBankCardAddress.getText();
        // The label text, not the region fields, decides this check, so a label filled by initData
        // or the picker passes.
        if (TextUtils.isEmpty(charSequence)) {
            showToast("请选择开户支行地区");
        } else if (reservedPhone == null || StringsKt.isBlank(reservedPhone)) {
            showToast("请输入银行预留手机号");
        } else if (!PasswordChecker.INSTANCE.isValidMobile(reservedPhone)) {
            Toast toast = Toast.makeText(this,
                                           "请输入正确的手机号码",
                                           Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast,
                             "Toast\n        .makeText(…         show()\n        }");
        } else {
            // The service is fetched on each submit rather than kept in a field.
            ShopApi protocolServiceApi = UenParamServiceProvider.INSTANCE.getParamService();
            // The session shop id is turned into its string form for the request.
            String shopId = String.valueOf(ShopSession.INSTANCE.getShopId());
            String aliPay = aliPayMcc;
            // The MCC values and ID dates are required: a null one throws a NullPointerException
            // here, after validation and before the presenter is called.
            if (aliPay == null) {
                Intrinsics.throwNpe();
            }
            String wechatMcc = this.weChatMcc;
            if (wechatMcc == null) {
                Intrinsics.throwNpe();
            }
            // A null field is sent as an empty string, so these parameters are never null.
            String shopCountyName = intentCountyName == null ? "" : intentCountyName;
            String shopCountyId = intentCountyId == null ? "" : intentCountyId;
            String shopDetailAddress = detailAddress == null ? "" : detailAddress;
            String shopShortName = shortName == null ? "" : shortName;
            String shopCityName = intentCityName == null ? "" : intentCityName;
            String shopCityNo = cityNo == null ? "" : cityNo;
            String openingBankPro = provinceName == null ? "" : provinceName;
            String openingBankCity = cityName == null ? "" : cityName;
            String openingBankCountry = countyName == null ? "" : countyName;
            // reservedPhone is non-null at this point because the blank check above already
            // passed.
            String bankPhone = String.valueOf(reservedPhone);
            String business = businessScope == null ? "" : businessScope;
            String idStart = this.idStartDate;
            if (idStart == null) {
                Intrinsics.throwNpe();
            }
            String idEnd = this.idEndDate;
            if (idEnd == null) {
                Intrinsics.throwNpe();
            }
            // Positional call, so the argument order must match updateIndustryAndLicense exactly. The
            // licence values are non-null because their fields start as "" and are only replaced
            // after the checks in initData.
            String params = protocolServiceApi.updateIndustryAndLicense(shopId, aliPay, wechatMcc, shopCountyName, shopCountyId, shopDetailAddress, shopShortName, shopCityName,
                                               shopCityNo, openingBankPro, openingBankCity, openingBankCountry,
                                               bankPhone,
                                               business,
                                               "10A", idStart, idEnd, licenceNo, licenceStartDate, licenceEndDate);
            // The request goes out only if init created the presenter; the built string is passed
            // on unchanged.
            if (presenter != null) {
                presenter.requestScanPay(params);
            }
        }


    }




    @Override
    public void showLoading() {
        // Empty message; the presenter calls this while its request runs.
        this.showLoadingDialog("", false);

    }

    @Override
    public void hideLoading() {
        this.dismissLoadingDialog();
    }

    @Override
    public void showProgress() {
        // Opens the next step with the applicant name under "informationApplyName", then finishes
        // so Back does not return to this form.
        AnkoInternals.internalStartActivity(this, ScanBusinessImageActivity.class, new Pair[] {TuplesKt.to("informationApplyName", this.applyName)});
        finish();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showToast(String s) {
        // A null message is ignored.
        if(null!=s){
            Toast toast = Toast.makeText(this,
                                           s,
                                           Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast,
                             "Toast\n        .makeText(…         show()\n        }");
        }
    }

    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    private void bindClickListeners() {
        // Both listeners are null-guarded, so a layout without one of these views still opens.
        Button btnShopBankAdd = (Button) getCachedView(R.id.btnShopBankAdd);
        if (btnShopBankAdd != null) {
            btnShopBankAdd.setOnClickListener(this);
        }
        TextView tvBankCardAddress = (TextView) getCachedView(R.id.tvBankCardAddress);
        if (tvBankCardAddress != null) {
            tvBankCardAddress.setOnClickListener(this);
        }
    }

    /**
     * Static accessors that read or write the given instance's picker fields; the picker callback
     * uses the setters to update this activity.
     */
    public static final AddressItem getProvince(final CommitBusinessActivity $this) {
        return $this.provinceItem;
    }

    public static final void setProvince(final CommitBusinessActivity $this, final AddressItem provinceItem) {
        $this.provinceItem = provinceItem;
    }

    public static final void setProvinceId(final CommitBusinessActivity $this, final String provinceId) {
        $this.provinceId = provinceId;
    }

    public static final AddressItem getCity(final CommitBusinessActivity $this) {
        return $this.cityItem;
    }

    public static final void setCity(final CommitBusinessActivity $this, final AddressItem cityItem) {
        $this.cityItem = cityItem;
    }

    public static final void setProvinceName(final CommitBusinessActivity $this, final String provinceName) {
        $this.provinceName = provinceName;
    }

    public static final AddressItem getCounty(final CommitBusinessActivity $this) {
        return $this.countyItem;
    }

    public static final void setCounty(final CommitBusinessActivity $this, final AddressItem countyItem) {
        $this.countyItem = countyItem;
    }

    /**
     * Despite its name this writes selectedCityId, leaving the Intent's cityId unchanged.
     */
    public static final void setCityId(final CommitBusinessActivity $this, final String selectedCityId) {
        $this.selectedCityId = selectedCityId;
    }

    public static final AddressItem getTown(final CommitBusinessActivity $this) {
        return $this.townItem;
    }

    public static final void setTown(final CommitBusinessActivity $this, final AddressItem townItem) {
        $this.townItem = townItem;
    }

    /**
     * Overwrites the opening-bank city name that initData read from the Intent.
     */
    public static final void setCityName(final CommitBusinessActivity $this, final String cityName) {
        $this.cityName = cityName;
    }

    public static final String getCachedCityCode(final CommitBusinessActivity $this) {
        return $this.cachedCityCode;
    }

    public static final void setCountyId(final CommitBusinessActivity $this, final String countyId) {
        $this.countyId = countyId;
    }

    public static final String getCachedCountyCode(final CommitBusinessActivity $this) {
        return $this.cachedCountyCode;
    }

    public static final void setCountyName(final CommitBusinessActivity $this, final String countyName) {
        $this.countyName = countyName;
    }

    /**
     * Its public constructor only delegates to the private one; the marker argument is unused.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
