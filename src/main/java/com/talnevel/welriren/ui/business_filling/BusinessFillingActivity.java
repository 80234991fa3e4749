/*
 * Runs a merchant filing form: the user enters shop name, contact person, licence number, detail
 * address and account phone, picks a business scope from a four-level MCC picker and a province,
 * city and district from an address popup, and the set goes to BusinessFillingPresenter as one
 * update request. The audit state in the launching intent shapes the screen: a banner shows the
 * earlier result, and for auditing or approved shops the presenter is asked for the saved status,
 * which showStatus writes back into locked fields. Picker listeners and validateInputs store their
 * results in fields that submitBusinessInfo later reads, so validation must pass before submission
 * builds its request. The remaining overrides are BusinessFillingContract.View2 callbacks for
 * loading, failure and moving on to the image upload screen.
 */
package com.talnevel.welriren.ui.business_filling;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AddressRepository;
import com.talnevel.welriren.data.api.MccDataSource;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.BankCardUtils;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;
import com.talnevel.welriren.widget.multiPicker.view.MultiPicker;
import com.talnevel.welriren.widget.text.SimpleTextWatcher;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.HashMap;

/**
 * Screen implementing View2 for BusinessFillingPresenter; the presenter receives this activity
 * twice in its constructor, and its calls back land in the overridden methods near the end.
 */
public final class BusinessFillingActivity
        extends UenBaseActivity implements BusinessFillingContract.View2 {
    /**
     * Empty holder object with no members besides its constructors.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Lazily created map from view id to the result of findViewById, filled by getCachedView.
     */
    private HashMap viewCache;
    /**
     * Created on the first opening of the address popup and reused on later openings.
     */
    private AddressRepository addressCallback;
    /**
     * Province, city and district names joined by the address listener and shown in
     * tvBusinessAddress.
     */
    private String fullAddress;
    /**
     * Overwritten with the phone field's current text by the text watcher in bindListeners.
     */
    private String provinceName;
    /**
     * Province, city and district from the last popup selection; validateInputs needs all three
     * names non-blank, and submitBusinessInfo sends those names.
     */
    private AddressItem provinceItem;
    private AddressItem cityItem;
    private AddressItem districtItem;
    private String businessScope;
    /**
     * Audit state from the AuditState extra; the code tests for auditing, audit_success and
     * no_audit, and any other value, null included, shows the failure banner.
     */
    private String auditState;
    /**
     * Reason text shown under the failure banner.
     */
    private String auditFailReason;
    /**
     * Set in initData; each use checks for null, so a request made while it is null is dropped.
     */
    private BusinessFillingPresenter presenter;
    /**
     * addressDetail, accountPhone, linkPerson, businessLicenseNo and merchantName are written only
     * by validateInputs, each after its own check passes, so a full successful validation leaves
     * all five set.
     */
    private String addressDetail;
    private String accountPhone;
    /**
     * Never reassigned here; passed to the image upload screen under the MERCHANTNAME extra, and
     * the update request sends the same value as a literal.
     */
    private String businessCode = "10B";
    private String linkPerson;
    private String businessLicenseNo;
    /**
     * Set together with businessScope from the third level of the MCC picker.
     */
    private String mcc;
    private String merchantName;

    /**
     * Reads the audit extras, builds the presenter and draws the banner, then for auditing or
     * approved shops requests the stored filing status. A null shop number in ShopSession throws
     * NullPointerException instead of sending a query.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            auditState = intent.getStringExtra("AuditState");
            auditFailReason = intent.getStringExtra("audit_fail_reason");
        }
        presenter = new BusinessFillingPresenter(this, this);
        showAuditResult();
        // Only these two states load the stored filing; for every other state the form starts
        // empty.
        if ("auditing".equals(auditState) || "audit_success".equals(auditState)) {
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            String shopNo = ShopSession.INSTANCE.getShopNo();
            if (shopNo == null) {
                throw new NullPointerException();
            }
            // queryShopByNo returns the request parameters as a string, which is handed to
            // requestStatus.
            String params = paramService.queryShopByNo(shopNo);
            BusinessFillingPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.requestStatus(params);
            }
        }
    }

    // Shows the audit result banner unless the merchant has not been submitted for audit yet.
    private void showAuditResult() {
        String state = auditState;
        // Null counts as submitted here: with no AuditState extra, the else branch shows the
        // failure image with the audit_fail_reason text.
        if (state == null || !state.equals("no_audit")) {
            LinearLayout llBusinessResult = (LinearLayout) getCachedView(R.id.llBusinessResult);
            llBusinessResult.setVisibility(View.VISIBLE);
            String currentState = auditState;
            // Approved shops get the success image and lose both the next button and the reason
            // line, so they cannot resubmit from this screen.
            if (currentState != null && currentState.equals("audit_success")) {
                ((ImageView) getCachedView(R.id.ivBusinessFillingResult))
                        .setImageResource(R.drawable.business_filling_result_success);
                TextView tvBusinessFillingResult = (TextView) getCachedView(R.id.tvBusinessFillingResult);
                tvBusinessFillingResult.setText("审核通过");
                Button btnNextStep = (Button) getCachedView(R.id.btnNextStep);
                btnNextStep.setVisibility(View.GONE);
                TextView tvBusinessFillingResultReason = (TextView) getCachedView(R.id.tvBusinessFillingResultReason);
                tvBusinessFillingResultReason.setVisibility(View.GONE);
            } else {
                ((ImageView) getCachedView(R.id.ivBusinessFillingResult))
                        .setImageResource(R.drawable.business_filling_result_fail);
                // Every other state, auditing included, shows the failure image and reason here;
                // showStatus hides the whole banner when it runs with state auditing.
                TextView tvBusinessFillingResult = (TextView) getCachedView(R.id.tvBusinessFillingResult);
                tvBusinessFillingResult.setText("审核失败");
                TextView tvBusinessFillingResultReason = (TextView) getCachedView(R.id.tvBusinessFillingResultReason);
                tvBusinessFillingResultReason.setText(auditFailReason);
            }
        }
    }

    /**
     * Sets the title and the bound account details, then attaches the click and text listeners.
     */
    @Override
    protected void init() {
        initView();
        bindListeners();
    }

    private void initView() {
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (tvTitleBarCenter != null) {
            tvTitleBarCenter.setText("商户报备");
        }

        TextView tvAccountName = (TextView) getCachedView(R.id.tvAccountName);
        // Account name and card number come from ShopSession.CardAccount; the card number is
        // masked by BankCardUtils before display.
        tvAccountName.setText(ShopSession.CardAccount.INSTANCE.getAccountName());
        TextView tvOpenAccount = (TextView) getCachedView(R.id.tvOpenAccount);
        tvOpenAccount.setText(BankCardUtils.INSTANCE.maskCardNumber(ShopSession.CardAccount.INSTANCE.getCardNo()));
    }

    private void bindListeners() {
        // The address row opens the popup with updateAddressText false, which makes the selection
        // listener write the joined address into tvBusinessAddress.
        LinearLayout llBusinessAddress = (LinearLayout) getCachedView(R.id.llBusinessAddress);
        if (llBusinessAddress != null) {
            llBusinessAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showAddressPicker(BusinessFillingActivity.this, false);
                }
            });
        }

        // The business range row opens the MCC picker, which fills businessScope and mcc.
        LinearLayout llBusinessRange = (LinearLayout) getCachedView(R.id.llBusinessRange);
        if (llBusinessRange != null) {
            llBusinessRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    openMccPicker(BusinessFillingActivity.this);
                }
            });
        }

        // Copies the phone field's text into provinceName after each change, including changes
        // made by setText in showStatus.
        EditText etOpenAccountPhoneNumber = (EditText) getCachedView(R.id.etOpenAccountPhoneNumber);
        if (etOpenAccountPhoneNumber != null) {
            etOpenAccountPhoneNumber.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    setProvinceName(BusinessFillingActivity.this, String.valueOf(s));
                }
            });
        }

        ((Button) getCachedView(R.id.btnNextStep)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // While auditing, the button only shows a toast; auditState is assigned only in
                // initData, so the button stays blocked until the activity is opened again with
                // another state.
                if ("auditing".equals(getAuditState(BusinessFillingActivity.this))) {
                    Toast toast = Toast.makeText(BusinessFillingActivity.this, "审核中，请稍后再试", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                submitIfValid(BusinessFillingActivity.this);
            }
        });
    }

    /**
     * Stops at the first failed check; reaching submitBusinessInfo means the fields it reads from
     * the form have been stored.
     */
    private void submitIfValid() {
        if (validateInputs()) {
            return;
        }

        submitBusinessInfo();
    }

    // Returns true when an input is invalid and a message has been shown.
    private boolean validateInputs() {
        // Checks run in form order: shop name, contact person, licence number, scope, address,
        // detail address, phone presence, phone format; only the first failure's toast appears.
        EditText etShopName = (EditText) getCachedView(R.id.etShopName);
        String shopName;
        if (etShopName != null) {
            // Trimming makes input of only spaces count as empty.
            shopName = StringsKt.trim(etShopName.getText()).toString();
        } else {
            shopName = null;
        }
        if (shopName == null || shopName.length() == 0) {
            Toast toast = Toast.makeText(this, "营业名称不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
        // Stored at once, so after a later check fails this value stays updated for the next
        // attempt.
        this.merchantName = shopName;

        EditText etLinkPerson = (EditText) getCachedView(R.id.etLinkPerson);
        String person;
        if (etLinkPerson != null) {
            person = StringsKt.trim(etLinkPerson.getText()).toString();
        } else {
            person = null;
        }
        if (person == null || person.length() == 0) {
            Toast toast = Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
        this.linkPerson = person;

        EditText etBusinessLicense = (EditText) getCachedView(R.id.etBusinessLicense);
        String licenseNo;
        if (etBusinessLicense != null) {
            licenseNo = StringsKt.trim(etBusinessLicense.getText()).toString();
        } else {
            licenseNo = null;
        }
        if (licenseNo == null || licenseNo.length() == 0) {
            Toast toast = Toast.makeText(this, "营业执照号不能为空", Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }
        this.businessLicenseNo = licenseNo;

        // businessScope is set only by the MCC picker, so this check fails until a third-level
        // item has been picked.
        CharSequence scope = this.businessScope;
        if (scope == null || StringsKt.isBlank(scope)) {
            Toast toast = Toast.makeText(this, "请选择经营范围", Toast.LENGTH_SHORT);
            toast.show();
            return true;
        }

        // Province, city and district must each have a non-blank name; if any is missing or blank,
        // control falls past the nested blocks to the single address message at the end.
        AddressItem province = this.provinceItem;
        CharSequence provinceText = province != null ? province.getName() : null;
        if (provinceText != null && !StringsKt.isBlank(provinceText)) {
            AddressItem city = this.cityItem;
            CharSequence cityText = city != null ? city.getName() : null;
            if (cityText != null && !StringsKt.isBlank(cityText)) {
                AddressItem district = this.districtItem;
                CharSequence districtText = district != null ? district.getName() : null;
                if (districtText != null && !StringsKt.isBlank(districtText)) {
                    EditText etAddressDetail = (EditText) getCachedView(R.id.etAddressDetail);
                    String detail;
                    if (etAddressDetail != null) {
                        detail = StringsKt.trim(etAddressDetail.getText()).toString();
                    } else {
                        detail = null;
                    }
                    if (detail == null || detail.length() == 0) {
                        Toast toast = Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                    this.addressDetail = detail;

                    // The phone is checked twice: first for emptiness, then for format with
                    // PasswordChecker.isValidMobile.
                    EditText etOpenAccountPhoneNumber = (EditText) getCachedView(R.id.etOpenAccountPhoneNumber);
                    String phone = null;
                    if (etOpenAccountPhoneNumber != null) {
                        phone = StringsKt.trim(etOpenAccountPhoneNumber.getText()).toString();
                    }
                    if (phone == null || phone.length() == 0) {
                        Toast toast = Toast.makeText(this, "银行预留手机号不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                    if (!PasswordChecker.INSTANCE.isValidMobile(phone)) {
                        Toast toast = Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                    this.accountPhone = phone;
                    // The only path that returns false; every stored field is set by now.
                    return false;
                }
            }
        }

        // Reached when any of the three address levels is missing or has a blank name.
        Toast toast = Toast.makeText(this, "请选择经营地址", Toast.LENGTH_SHORT);
        toast.show();
        return true;
    }

    /**
     * Shows a MultiPicker fed by MccDataSource with the argument 1. Only the third level of a pick
     * is used: its name goes to the range text and businessScope, its mcc to mcc; a pick with no
     * third level leaves the earlier values unchanged.
     */
    private void openMccPicker() {
        MultiPicker picker = new MultiPicker<>();
        picker.setDataSource(new MccDataSource(this, "1"));
        picker.show(this.getSupportFragmentManager(), "Mcc");
        picker.setOnPickListener(new MultiPicker.OnPickListener<PickerItem>() {
            @Override
            public final void onPick(PickerItem level1, PickerItem level2, PickerItem level3, PickerItem level4) {
                if (level3 != null) {
                    TextView tvBusinessRange = (TextView) BusinessFillingActivity.this.getCachedView(R.id.tvBusinessRange);
                    tvBusinessRange.setText(level3.getName());
                    setMcc(BusinessFillingActivity.this, level3.getMcc());
                    setBusinessScope(BusinessFillingActivity.this, level3.getName());
                }
            }
        });
    }

    /**
     * Gathers session values and stored form fields into the update request. Each null check
     * throws NullPointerException instead of sending a partial request; the form fields are filled
     * by validateInputs, while the ShopSession values are checked for the first time here.
     */
    private void submitBusinessInfo() {
        ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            throw new NullPointerException();
        }

        String shopNo = ShopSession.INSTANCE.getShopNo();
        if (shopNo == null) {
            throw new NullPointerException();
        }

        String merchantName = this.merchantName;
        if (merchantName == null) {
            throw new NullPointerException();
        }

        String businessScope = this.businessScope;
        if (businessScope == null) {
            throw new NullPointerException();
        }

        String addressDetail = this.addressDetail;
        if (addressDetail == null) {
            throw new NullPointerException();
        }

        String mcc = this.mcc;
        if (mcc == null) {
            throw new NullPointerException();
        }

        String authUserName = ShopSession.INSTANCE.getAuthUserName();
        if (authUserName == null) {
            throw new NullPointerException();
        }

        String cardNo = ShopSession.CardAccount.INSTANCE.getCardNo();
        if (cardNo == null) {
            throw new NullPointerException();
        }

        String linkPerson = this.linkPerson;
        if (linkPerson == null) {
            throw new NullPointerException();
        }

        AddressItem province = this.provinceItem;
        String provinceText = province != null ? province.getName() : null;
        if (provinceText == null) {
            throw new NullPointerException();
        }

        AddressItem city = this.cityItem;
        String cityText = city != null ? city.getName() : null;
        if (cityText == null) {
            throw new NullPointerException();
        }

        AddressItem district = this.districtItem;
        String districtText = district != null ? district.getName() : null;
        if (districtText == null) {
            throw new NullPointerException();
        }

        String businessLicenseNo = this.businessLicenseNo;
        if (businessLicenseNo == null) {
            throw new NullPointerException();
        }

        // The session certificate number is sent in the merchantNo position.
        String merchantNo = ShopSession.INSTANCE.getCertNo();
        if (merchantNo == null) {
            throw new NullPointerException();
        }

        String accountPhone = this.accountPhone;
        if (accountPhone == null) {
            throw new NullPointerException();
        }

        // The literal 10B matches the initial businessCode value; the returned parameter string
        // goes to requestReport, which is skipped when the presenter is null.
        String params = paramService.updateMerchantInfo(shopId, shopNo, merchantName, "10B", businessScope,
                addressDetail, mcc, authUserName, cardNo, linkPerson, provinceText, cityText, districtText,
                businessLicenseNo, merchantNo, accountPhone);
        BusinessFillingPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.requestReport(params);
        }
    }

    /**
     * Opens the address popup, preselecting the last choice only when all three levels are set; a
     * partial choice opens with nothing selected.
     */
    private void showAddressPicker(final boolean updateAddressText) {
        SelectAddressPop selectAddressPop = new SelectAddressPop();
        if (addressCallback == null) {
            // Kept in a field so that repeated openings share one repository.
            addressCallback = new AddressRepository(this);
        }

        selectAddressPop.setAddressRepository(addressCallback);
        if (provinceItem != null && cityItem != null && districtItem != null) {
            selectAddressPop.setSelectedAddress(provinceItem, cityItem, districtItem);
        } else {
            selectAddressPop.setSelectedAddress(null, null, null);
        }

        selectAddressPop.show(getSupportFragmentManager(), "address");
        selectAddressPop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public final void onAddressSelected(AddressItem province, AddressItem city, AddressItem district,
                    AddressItem street) {
                // Stores the three chosen levels; the street level is ignored.
                setProvinceItem(BusinessFillingActivity.this, province);
                setCityItem(BusinessFillingActivity.this, city);
                setDistrictItem(BusinessFillingActivity.this, district);
                // Names are joined with no separator, so province A, city B and district C give
                // ABC; a null item adds the text null, as StringBuilder does for a null String.
                StringBuilder builder = new StringBuilder();
                AddressItem selectedProvince = getProvinceItem(BusinessFillingActivity.this);
                builder.append(selectedProvince != null ? selectedProvince.getName() : null);
                AddressItem selectedCity = getCityItem(BusinessFillingActivity.this);
                builder.append(selectedCity != null ? selectedCity.getName() : null);
                AddressItem selectedDistrict = getDistrictItem(BusinessFillingActivity.this);
                builder.append(selectedDistrict != null ? selectedDistrict.getName() : null);
                setFullAddress(BusinessFillingActivity.this, builder.toString());
                // The only caller passes false, so the address text view is refreshed from
                // fullAddress on each selection.
                if (!updateAddressText) {
                    TextView tvBusinessAddress = (TextView) BusinessFillingActivity.this.getCachedView(R.id.tvBusinessAddress);
                    if (tvBusinessAddress != null) {
                        tvBusinessAddress.setText(getFullAddress(BusinessFillingActivity.this));
                    }
                }
            }
        });
    }

    /**
     * Starts BusinessFillingImageActivity with businessCode under the MERCHANTNAME extra, then
     * finishes so that going back does not return to this form.
     */
    @Override
    public void navigateToImageUpload() {
        AnkoInternals.internalStartActivity(this, BusinessFillingImageActivity.class, new Pair[]{
                TuplesKt.to("MERCHANTNAME", businessCode)});
        finish();
    }

    /**
     * Shows the base class loading dialog with its default settings.
     */
    @Override
    public void showLoading() {
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Reuses the result banner with the failure image and the given reason, and also toasts the
     * reason; the next button keeps its current visibility, so the user can edit and submit again.
     */
    @Override
    public void showSubmitFailed(String reason) {
        LinearLayout llBusinessResult = (LinearLayout) getCachedView(R.id.llBusinessResult);
        llBusinessResult.setVisibility(View.VISIBLE);
        ((ImageView) getCachedView(R.id.ivBusinessFillingResult)).setImageResource(R.drawable.business_filling_result_fail);
        TextView tvBusinessFillingResult = (TextView) getCachedView(R.id.tvBusinessFillingResult);
        tvBusinessFillingResult.setText("报备失败");
        TextView tvBusinessFillingResultReason = (TextView) getCachedView(R.id.tvBusinessFillingResultReason);
        tvBusinessFillingResultReason.setText(reason);
        showToast(reason);
    }

    /**
     * Fills the form from a status response and locks it. For auditing, the banner is hidden and
     * the button grayed with new text, while its click listener still runs and shows the auditing
     * toast.
     */
    @Override
    public void showStatus(BusinessFillingStatusResponse t) {
        if ("auditing".equals(auditState)) {
            LinearLayout llBusinessResult = (LinearLayout) getCachedView(R.id.llBusinessResult);
            llBusinessResult.setVisibility(View.GONE);
            Button btnNextStep = (Button) getCachedView(R.id.btnNextStep);
            btnNextStep.setText("审核中");
            ((Button) getCachedView(R.id.btnNextStep)).setBackgroundColor(Color.GRAY);
        }

        disableInputs();
        // Values go into views only; provinceItem, businessScope, mcc and the other fields read by
        // validation are not set from the response.
        TextView tvBusinessRange = (TextView) getCachedView(R.id.tvBusinessRange);
        tvBusinessRange.setText(t.getBusinessscope());
        TextView tvBusinessAddress = (TextView) getCachedView(R.id.tvBusinessAddress);
        // String concatenation turns any null part into the text null; String.valueOf below does
        // the same for null values.
        tvBusinessAddress.setText(t.getProvince() + t.getCity() + t.getDistrict());
        ((EditText) getCachedView(R.id.etBusinessLicense)).setText(String.valueOf(t.getBusinesslicenseno()));
        ((EditText) getCachedView(R.id.etOpenAccountPhoneNumber)).setText(String.valueOf(t.getPhone()));
        ((EditText) this.getCachedView(R.id.etBusinessLicense)).setText(String.valueOf(t.getBusinesslicenseno()));
        ((EditText) getCachedView(R.id.etAddressDetail)).setText(String.valueOf(t.getAddrdetail()));
        ((EditText) getCachedView(R.id.etShopName)).setText(String.valueOf(t.getMerchantName()));
        ((EditText) this.getCachedView(R.id.etLinkPerson)).setText(String.valueOf(t.getLinkperson()));
    }

    /**
     * Disables the two picker rows, the address text and every edit field; the next button stays
     * enabled, so the block during auditing comes from its click handler.
     */
    private void disableInputs() {
        LinearLayout llBusinessAddress = (LinearLayout) getCachedView(R.id.llBusinessAddress);
        if (llBusinessAddress != null) {
            llBusinessAddress.setEnabled(false);
        }

        LinearLayout llBusinessRange = (LinearLayout) getCachedView(R.id.llBusinessRange);
        if (llBusinessRange != null) {
            llBusinessRange.setEnabled(false);
        }

        EditText etBusinessLicense = (EditText) getCachedView(R.id.etBusinessLicense);
        etBusinessLicense.setEnabled(false);
        TextView tvBusinessAddress = (TextView) getCachedView(R.id.tvBusinessAddress);
        tvBusinessAddress.setEnabled(false);
        etBusinessLicense = (EditText) this.getCachedView(R.id.etBusinessLicense);
        etBusinessLicense.setEnabled(false);
        EditText etAddressDetail = (EditText) getCachedView(R.id.etAddressDetail);
        etAddressDetail.setEnabled(false);
        EditText etShopName = (EditText) getCachedView(R.id.etShopName);
        etShopName.setEnabled(false);
        EditText etLinkPerson = (EditText) this.getCachedView(R.id.etLinkPerson);
        etLinkPerson.setEnabled(false);
        EditText etOpenAccountPhoneNumber = (EditText) getCachedView(R.id.etOpenAccountPhoneNumber);
        etOpenAccountPhoneNumber.setEnabled(false);
    }

    /**
     * Null messages are dropped, so callers can pass a reason that may be missing.
     */
    @Override
    public void showToast(String message) {
        if (message != null) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Finds views through a lazily created map keyed by id, and callers cast the result to the
     * expected widget. A view not found is stored as null, and a null entry reads back like an
     * absent one, so later calls repeat findViewById each time.
     */
    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Layout resource for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bussiness_filling;
    }

    /**
     * These static helpers let the anonymous listeners above reach private methods and fields
     * through an explicit activity argument.
     */
    public static final void openMccPicker(BusinessFillingActivity activity) {
        activity.openMccPicker();
    }

    public static final void showAddressPicker(BusinessFillingActivity activity, boolean updateAddressText) {
        activity.showAddressPicker(updateAddressText);
    }

    public static final void submitIfValid(BusinessFillingActivity activity) {
        activity.submitIfValid();
    }

    public static final String getAuditState(BusinessFillingActivity activity) {
        return activity.auditState;
    }

    public static final AddressItem getDistrictItem(BusinessFillingActivity activity) {
        return activity.districtItem;
    }

    public static final void setDistrictItem(BusinessFillingActivity activity, AddressItem val) {
        activity.districtItem = val;
    }

    public static final AddressItem getProvinceItem(BusinessFillingActivity activity) {
        return activity.provinceItem;
    }

    public static final void setProvinceItem(BusinessFillingActivity activity, AddressItem val) {
        activity.provinceItem = val;
    }

    public static final AddressItem getCityItem(BusinessFillingActivity activity) {
        return activity.cityItem;
    }

    public static final void setCityItem(BusinessFillingActivity activity, AddressItem val) {
        activity.cityItem = val;
    }

    public static final void setBusinessScope(BusinessFillingActivity activity, String val) {
        activity.businessScope = val;
    }

    public static final void setMcc(BusinessFillingActivity activity, String val) {
        activity.mcc = val;
    }

    public static final void setProvinceName(BusinessFillingActivity activity, String val) {
        activity.provinceName = val;
    }

    public static final String getFullAddress(BusinessFillingActivity activity) {
        return activity.fullAddress;
    }

    public static final void setFullAddress(BusinessFillingActivity activity, String val) {
        activity.fullAddress = val;
    }

   /**
    * Has no fields or methods; the public constructor ignores its marker argument and calls the
    * private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
