/*
 * Collects a merchant's real-name details and sends them through a presenter, which calls back
 * into this activity's view methods. The details are name, ID number, credit card and its reserved
 * phone, and business region and address; a second stage adds ID photos, ID validity and ID
 * address. Submitting has two stages: until onFaceAuthPassed sets faceAuthPassed, the commit
 * button runs next(); after that it runs submitShopInfo(), which verifies the name and then either
 * opens face authentication or uploads the legal-person data and logs in again. Photos come back
 * under three request codes from the camera or album and become OCR uploads whose results fill the
 * form. Fields such as shopName and address are copied from the inputs just before each request
 * and read again by the later callbacks.
 */
package com.talnevel.welriren.ui.account.register;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CaptureResult;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AddressRepository;
import com.talnevel.welriren.data.api.ShopRemoteService;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.UploadOcrImageResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.bodyCheck.FaceAuthActivity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.utils.ImageSaveUtils;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.welriren.utils.image.BitmapUtils;
import com.talnevel.welriren.utils.image.GalleryUtils;
import com.talnevel.welriren.widget.wheel.formatter.WheelDatePickerDialog;
import com.talnevel.utilslib.widget.formatEditText.FormatEditText;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves both as the click listener for every control wired in bindClickListeners and as the
 * UploadView that the presenter built in the presenter field reports to.
 */
public final class UploadShopInfoActivity extends UenBaseActivity
        implements View.OnClickListener, RegisterUploadContract.UploadView {

    public static final Companion Companion = new Companion();

    /**
     * Built only on first access through the Lazy, with this activity passed to its constructor.
     */
    private final Lazy<ShopRemoteService> shopModel = LazyKt.lazy(() -> new ShopRemoteService(this));

    private String shopName = "";

    private String authIDNum = "";

    private String creditCardNumber = "";

    private String creditCardPhone = "";

    private String regionText = "";

    private String address = "";

    private String legalPicFront = "";

    private String legalPicBack = "";

    private String idValidity = "";

    private String idAddress = "";

    /**
     * Records which card the scan camera (request 100) was opened for, "IDPIC_AUTH" or
     * "credit_card"; uploadCameraImage picks the recognition call from it, and any other value
     * uploads nothing.
     */
    private String imageType = "IDPIC_AUTH";

    /**
     * Records which ID side the photo chooser serves: "IDPIC_AUTH" for the front, "IDPIC_AUTH2"
     * for the back. It is sent with the upload and later decides in onOcrResult which preview and
     * path field the result fills, so it must stay unchanged between the pick and the OCR
     * callback.
     */
    private String picType = "IDPIC_AUTH";

    private String status = "0";

    /**
     * Starts as the current month formatted yyyyMM; the date picker replaces it on a month-level
     * pick and empties it on a day-level pick.
     */
    private String currentYearMonth = new SimpleDateFormat("yyyyMM").format(new Date());

    private String validityHint = "";

    /**
     * Read once from AppPreferences.getPassWord when the activity is constructed; fetchAccountInfo
     * sends it for the token login and finishWithResult writes it back unchanged.
     */
    private final String accountId = AppPreferences.INSTANCE.getPassWord();

    /**
     * Read once when the activity is constructed; used for the phone query and token login, and
     * stored again in finishWithResult.
     */
    private final String phone = AppPreferences.INSTANCE.getPhone();

    /**
     * Built on the first getPresenter call with this activity as both context and view; initData
     * triggers that first call.
     */
    private final Lazy<RegisterUploadContract.UploadPresenter> presenter =
            LazyKt.lazy(() -> new RegisterPresenter(this, this));

    /**
     * Maps a view id to the view found for it; created on the first getCachedView call.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Province, city and district are set together by the address picker; validation only counts a
     * region as chosen when all three are non-null, and their codes go into every submit request.
     */
    private AddressItem province;

    private AddressItem city;

    private AddressItem district;

    /**
     * Switches the commit button from next() to submitShopInfo(); only onFaceAuthPassed sets it,
     * and nothing in this class resets it.
     */
    private boolean faceAuthPassed;

    /**
     * True when the activity was opened with the "authvaid" extra; front-side OCR results then no
     * longer overwrite name and ID number.
     */
    private boolean fromAuthVaid;

    /**
     * Start of the ID validity from the first picker step; the long-term and end-date paths format
     * it again, which works because tapping the validity field always begins with the start-date
     * step.
     */
    private Date validityStart;

    private String startDateText;

    private Date validityEnd;

    private String endDateText;

    /**
     * Display format picked by the last picker selection; kept after the picker closes because
     * showLongTermPrompt formats validityStart with it.
     */
    private SimpleDateFormat timeFormat;

    private SimpleDateFormat dateFormat;

    /**
     * Last face-status response from fillAuthInfo or onFaceAuthPassed; submitShopInfo reads its
     * switchStatus, and a null response counts as not "2".
     */
    private AuthFaceStatusResponse authResponse;

    @Override
    protected void init() {
        TextView titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        // The title text means real-name authentication.
        titleView.setText("实名认证");
        ViewUtils.show(getCachedView(R.id.tvTitleBarCenter));
        // Must run for any tap to reach onClick, since onClick only reacts to the views registered
        // there.
        bindClickListeners();
    }

    /**
     * Each view registered here is matched by identity in onClick. cbProtocol has no branch there,
     * so a tap only toggles the box; its checked state is read during validation.
     */
    private void bindClickListeners() {
        ((ImageButton) getCachedView(R.id.btnScanIdCard)).setOnClickListener(this);
        ((ImageButton) getCachedView(R.id.btnScanCreditCard)).setOnClickListener(this);
        ((TextView) getCachedView(R.id.tvShopRegion)).setOnClickListener(this);
        ((ImageButton) getCachedView(R.id.btnRegion)).setOnClickListener(this);
        ((Button) getCachedView(R.id.btnCommitShopInfo)).setOnClickListener(this);
        ((CheckBox) getCachedView(R.id.cbProtocol)).setOnClickListener(this);
        ((TextView) getCachedView(R.id.tvProtocolShop)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.llIdCardFront)).setOnClickListener(this);
        ((LinearLayout) getCachedView(R.id.llIdCardBack)).setOnClickListener(this);
        ((TextView) getCachedView(R.id.tvShopIdCardValidity)).setOnClickListener(this);
    }

    @Override
    public void fillAuthInfo(AuthFaceStatusResponse t) {
        // Fills and locks each field the server already knows. A non-null value is written, drawn
        // in a fixed color and disabled; for ID number and card number the matching scan button is
        // disabled as well, so the scan path can't replace them. Null fields stay editable.
        String acctName = t.getAcctName();
        if (acctName != null) {
            ((EditText) getCachedView(R.id.etShopRealName)).setText(acctName);
            ((EditText) getCachedView(R.id.etShopRealName)).setTextColor(Color.parseColor("#c5c5cb"));
            ((EditText) getCachedView(R.id.etShopRealName)).setEnabled(false);
        }
        String idNumber = t.getIdNumber();
        if (idNumber != null) {
            ((FormatEditText) getCachedView(R.id.etShopIdCardNum)).setText(idNumber);
            ((FormatEditText) getCachedView(R.id.etShopIdCardNum)).setTextColor(Color.parseColor("#c5c5cb"));
            ((FormatEditText) getCachedView(R.id.etShopIdCardNum)).setEnabled(false);
            ((ImageButton) getCachedView(R.id.btnScanIdCard)).setClickable(false);
            ((ImageButton) getCachedView(R.id.btnScanIdCard)).setEnabled(false);
        }
        String authCardNo = t.getAuthCardNo();
        if (authCardNo != null) {
            ((FormatEditText) getCachedView(R.id.etShopCreditCardNumber)).setText(authCardNo);
            ((FormatEditText) getCachedView(R.id.etShopCreditCardNumber)).setTextColor(Color.parseColor("#c5c5cb"));
            ((FormatEditText) getCachedView(R.id.etShopCreditCardNumber)).setEnabled(false);
            ((ImageButton) getCachedView(R.id.btnScanCreditCard)).setClickable(false);
            ((ImageButton) getCachedView(R.id.btnScanCreditCard)).setEnabled(false);
        }
        String authPhoneNo = t.getAuthPhoneNo();
        if (authPhoneNo != null) {
            ((FormatEditText) getCachedView(R.id.etShopCreditCardPhone)).setText(authPhoneNo);
            ((FormatEditText) getCachedView(R.id.etShopCreditCardPhone)).setTextColor(Color.parseColor("#c5c5cb"));
            ((FormatEditText) getCachedView(R.id.etShopCreditCardPhone)).setEnabled(false);
        }
        // Kept so submitShopInfo can read switchStatus later without another request.
        this.authResponse = t;
    }

    @Override
    protected void initData() {
        // The face-auth status is queried on every start, whatever the intent holds.
        getPresenter().checkFaceAuthStatus();
        Intent intent = getIntent();
        if (intent != null) {
            String fromAuthVaidExtra = intent.getStringExtra("FROMAUTHVAID");
            // The emptiness check runs first so that a missing extra never reaches equals, which
            // would throw on null.
            if (!TextUtils.isEmpty(fromAuthVaidExtra) && fromAuthVaidExtra.equals("authvaid")) {
                this.fromAuthVaid = true;
                ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
                String shopId = ShopSession.INSTANCE.getShopId();
                // A missing shop id ends in a NullPointerException here instead of an audit query
                // without an id.
                if (shopId == null) {
                    throw new NullPointerException();
                }
                String params = api.queryShopAudit(shopId);
                getPresenter().checkAuthStatus(params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference; getCachedView returns the same instance for an id each
        // time, so the comparison holds. The region text and its button both open the picker.
        if (v == getCachedView(R.id.btnScanIdCard)) {
            openIdCardCamera();
        } else if (v == getCachedView(R.id.btnScanCreditCard)) {
            openCreditCardCamera();
        } else if (v == getCachedView(R.id.tvShopRegion) || v == getCachedView(R.id.btnRegion)) {
            showAddressPicker();
        } else if (v == getCachedView(R.id.btnCommitShopInfo)) {
            // Before face auth has passed, only the basic fields are checked and verified; after
            // it, the full form including ID photos and validity is submitted.
            if (faceAuthPassed) {
                submitShopInfo();
            } else {
                next();
            }
        } else if (v == getCachedView(R.id.tvProtocolShop)) {
            WebViewLauncher.INSTANCE.openInsurancePage(this);
        } else if (v == getCachedView(R.id.llIdCardFront)) {
            // picType is set before pickPhoto so the later upload and onOcrResult know which side
            // the photo is.
            picType = "IDPIC_AUTH";
            pickPhoto();
        } else if (v == getCachedView(R.id.llIdCardBack)) {
            picType = "IDPIC_AUTH2";
            pickPhoto();
        } else if (v == getCachedView(R.id.tvShopIdCardValidity)) {
            // Tapping the validity field always restarts at the start-date step; the end date is
            // only reached through showLongTermPrompt.
            showDatePicker(true);
        }
    }

    /**
     * Shows the wheel date picker; with singleDate the start date is picked, otherwise the end date.
     */
    private void showDatePicker(final boolean singleDate) {
        // The selectable range runs from 100 years before now to 100 years after, and the wheel
        // starts at the current date.
        Date dateYearsAgo = getDefaultDate(0);
        Date dateYearsAfter = getDefaultDate(1);
        final WheelDatePickerDialog dateSelector = new WheelDatePickerDialog(this);
        dateSelector.show();
        dateSelector.setNegativeButton("取消", null);
        dateSelector.setPositiveButton("确定", new WheelDatePickerDialog.OnDateSelectedListener() {
            @Override
            public boolean onDateSelected(View view, Date selectedDate, int whichFloor) {
                // whichFloor sets both the stored and the displayed format. 0 uses "yyyy" for
                // both. 1 stores the pick as yyyyMM in currentYearMonth and clears validityHint. 2
                // stores it as yyyyMMdd in validityHint and clears currentYearMonth. Other values
                // use day formats and leave both fields alone. Every case except 0 displays
                // yyyy-MM-dd.
                switch (whichFloor) {
                    case 0:
                        dateFormat = new SimpleDateFormat("yyyy");
                        timeFormat = new SimpleDateFormat("yyyy");
                        break;
                    case 1:
                        dateFormat = new SimpleDateFormat("yyyyMM");
                        timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        currentYearMonth = dateFormat != null ? dateFormat.format(selectedDate) : null;
                        validityHint = "";
                        break;
                    case 2: {
                        dateFormat = new SimpleDateFormat("yyyyMMdd");
                        timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        currentYearMonth = "";
                        String hint = dateFormat != null ? dateFormat.format(selectedDate) : null;
                        if (hint == null) {
                            throw new NullPointerException();
                        }
                        validityHint = hint;
                        break;
                    }
                    default:
                        dateFormat = new SimpleDateFormat("yyyyMMdd");
                        timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        break;
                }
                // Start step: show the start date, keep it, ask whether the ID is long-term, then
                // close. End step: keep the end date and build "start---end" for both the label
                // and idValidity. Both halves use the current timeFormat, so a year-level end pick
                // shows the start as a year as well.
                if (singleDate) {
                    TextView validityView = (TextView) getCachedView(R.id.tvShopIdCardValidity);
                    validityView.setText(timeFormat != null ? timeFormat.format(selectedDate) : null);
                    validityStart = selectedDate;
                    startDateText = timeFormat != null ? timeFormat.format(selectedDate) : null;
                    showLongTermPrompt();
                    dateSelector.dismiss();
                } else {
                    validityEnd = selectedDate;
                    endDateText = timeFormat != null ? timeFormat.format(validityEnd) : null;
                    TextView validityView = (TextView) getCachedView(R.id.tvShopIdCardValidity);
                    validityView.setText(new StringBuilder()
                            .append(timeFormat != null ? timeFormat.format(validityStart) : null)
                            .append("---")
                            .append(timeFormat != null ? timeFormat.format(selectedDate) : null)
                            .toString());
                    idValidity = new StringBuilder()
                            .append(timeFormat != null ? timeFormat.format(validityStart) : null)
                            .append("---")
                            .append(timeFormat != null ? timeFormat.format(selectedDate) : null)
                            .toString();
                    dateSelector.dismiss();
                }
                // Both branches dismiss the dialog themselves before returning.
                return false;
            }
        });
        // The range and current date are applied after the listener is set and before the final
        // show call.
        dateSelector.setDateRange(dateYearsAgo, dateYearsAfter, true);
        dateSelector.setCurrentDate(getDefaultDate(2));
        dateSelector.show();
    }

    /**
     * Asks whether the ID validity is long-term. "Yes" fixes the end text at 2099-12-31, and the
     * label and idValidity become the formatted start followed by "---长期(2099-12-31)"; validityEnd
     * is left untouched on this path. "No" reopens the picker in end-date mode.
     */
    private void showLongTermPrompt() {
        AndroidDialogsKt.alert(this, receiver -> {
            receiver.setMessage("身份证有效期是否为长期？");
            receiver.positiveButton("是", (DialogInterface p) -> {
                p.dismiss();
                endDateText = "2099-12-31";
                TextView validityView = (TextView) getCachedView(R.id.tvShopIdCardValidity);
                validityView.setText((timeFormat != null ? timeFormat.format(validityStart) : null)
                        + "---长期(2099-12-31)");
                idValidity = (timeFormat != null ? timeFormat.format(validityStart) : null)
                        + "---长期(2099-12-31)";
                return Unit.INSTANCE;
            });
            receiver.negativeButton("否", (DialogInterface n) -> {
                n.dismiss();
                showDatePicker(false);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }).show();
    }

    /**
     * Field 1 of Calendar is YEAR and field 2 is MONTH. 0 gives now minus 100 years, 1 gives now
     * plus 100 years, and 2 adds zero months, so it gives now. Any other value also returns now,
     * because Calendar.getInstance starts at the current time.
     */
    private Date getDefaultDate(int i) {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        switch (i) {
            case 0:
                calendar.setTime(now);
                calendar.add(1, -100);
                break;
            case 1:
                calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(1, 100);
                break;
            case 2:
                calendar = Calendar.getInstance();
                calendar.setTime(now);
                calendar.add(2, 0);
                break;
            default:
                break;
        }
        return calendar.getTime();
    }

    private void submitShopInfo() {
        // Each input is trimmed and all inner spaces are removed, so a grouped number such as
        // "6222 0000 1111" is sent as "622200001111"; the region text is taken exactly as shown.
        this.shopName = StringsKt.trim(((EditText) getCachedView(R.id.etShopRealName)).getText()).toString().replace(" ", "");
        this.authIDNum = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopIdCardNum)).getText()).toString().replace(" ", "");
        this.creditCardNumber = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopCreditCardNumber)).getText()).toString().replace(" ", "");
        this.creditCardPhone = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopCreditCardPhone)).getText()).toString().replace(" ", "");
        this.regionText = ((TextView) getCachedView(R.id.tvShopRegion)).getText().toString();
        this.address = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopAddress)).getText()).toString().replace(" ", "");
        this.idAddress = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopIdCardAddress)).getText()).toString().replace(" ", "");
        // Both checks must return true; checkFullInfo runs first, so its toast is the one the user
        // sees for a missing field.
        if (checkFullInfo(shopName, authIDNum, creditCardNumber, creditCardPhone, regionText, address, idAddress)
                && checkBasicInfo(shopName, authIDNum, creditCardNumber, creditCardPhone, regionText, address)) {
            ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
            String phoneNumber = UserSession.INSTANCE.getPhoneNumber();
            if (phoneNumber == null) {
                throw new NullPointerException();
            }
            String params = api.authenticateUser(phoneNumber, shopName, authIDNum, creditCardPhone, creditCardNumber, "1");
            // After the name check succeeds, a cached switchStatus of "2" goes straight to face
            // auth. Otherwise the switch is queried again: "1" submits the legal-person data
            // directly, and any other value opens face auth.
            getPresenter().verifyRealName(params, () -> {
                AuthFaceStatusResponse response = authResponse;
                if ("2".equals(response != null ? response.getSwitchStatus() : null)) {
                    openFaceAuth();
                } else {
                    getPresenter().queryFaceAuthSwitch((AuthFaceStatusResponse it) -> {
                        if ("1".equals(it.getSwitchStatus())) {
                            submitAuthInfo();
                        } else {
                            openFaceAuth();
                        }
                        return Unit.INSTANCE;
                    });
                }
                return Unit.INSTANCE;
            });
        }
    }

    private void submitAuthInfo() {
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            throw new NullPointerException();
        }
        // Region codes are null for any level not picked, and the photo paths and validity come
        // from onOcrResult or the date picker.
        String params = api.updateLegalPerson(shopId, address,
                district != null ? district.getCode() : null,
                city != null ? city.getCode() : null,
                province != null ? province.getCode() : null,
                shopName, creditCardNumber, authIDNum, creditCardPhone,
                UserSession.INSTANCE.getPhoneNumber(), legalPicFront, legalPicBack, idValidity, idAddress);
        // Only after the legal-person update succeeds does the activity log in again through
        // fetchAccountInfo.
        getPresenter().submitLegalPersonInfo(params, () -> {
            fetchAccountInfo();
            return Unit.INSTANCE;
        });
    }

    /**
     * Logs in again in two steps: the phone query returns a token in the callback, and the token
     * login then sends phone, the stored account value and that token.
     */
    private void fetchAccountInfo() {
        String params = UenParamServiceProvider.INSTANCE.getParamService().queryPhoneInfo("199006", phone);
        getPresenter().requestLoginToken(params, (String it) -> {
            String value = UenParamServiceProvider.INSTANCE.getParamService()
                    .loginByToken("199002", phone, accountId, it, "获取不到");
            // The presenter's login result comes back through onAccountUnavailable,
            // onAccountFrozen or onAccountBindCheck.
            getPresenter().login(value, accountId);
            return Unit.INSTANCE;
        });
    }

    private void openFaceAuth() {
        // Packs the same fields that submitAuthInfo sends into UploadShopInfo, so the face-auth
        // screen receives the form data along with the name of the page that opened it.
        UploadShopInfo uploadShopInfo = new UploadShopInfo(address,
                district != null ? district.getCode() : null,
                city != null ? city.getCode() : null,
                province != null ? province.getCode() : null,
                shopName, creditCardNumber, authIDNum, creditCardPhone,
                UserSession.INSTANCE.getPhoneNumber(), legalPicFront, legalPicBack, idValidity, idAddress);
        AnkoInternals.internalStartActivity(this, FaceAuthActivity.class, new Pair[]{
                TuplesKt.to("origin_page", "UploadShopInfoActivity"),
                TuplesKt.to("origin_upload_info", uploadShopInfo)});
    }

    @Override
    public void onFaceAuthPassed(AuthFaceStatusResponse t) {
        // Enters the second stage: the button text means "next step", and the ID photo, validity
        // and ID address sections, which checkFullInfo requires, become visible.
        this.faceAuthPassed = true;
        this.authResponse = t;
        ((Button) getCachedView(R.id.btnCommitShopInfo)).setText("下一步");
        ((LinearLayout) getCachedView(R.id.llIdCard)).setVisibility(View.VISIBLE);
        ((LinearLayout) getCachedView(R.id.llShopIdCardValidity)).setVisibility(View.VISIBLE);
        ((LinearLayout) getCachedView(R.id.llShopIdCardAddress)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onIdPicUploaded(AuthUploadPicResponse info) {
        String type = info.getType();
        // Only front-side results fill the ID number; any other type is ignored.
        if (type != null && type.equals("IDPIC_AUTH")) {
            FormatEditText idCardNumView = (FormatEditText) getCachedView(R.id.etShopIdCardNum);
            if (idCardNumView != null) {
                idCardNumView.setText(info.getAuthIDNum());
            }
        }
    }

    @Override
    public void onCreditCardChecked(String cardType, String cardNumber) {
        // Card type "2" is rejected with a toast asking for a credit card, and the number is left
        // unfilled.
        if ("2".equals(cardType)) {
            Toast toast = Toast.makeText(this, "请使用信用卡完善信息", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            FormatEditText cardNumberView = (FormatEditText) getCachedView(R.id.etShopCreditCardNumber);
            if (cardNumberView != null) {
                cardNumberView.setText(cardNumber);
            }
        }
    }

    @Override
    public void requestSaveShopInfo() {
        // Uses the fields copied by the latest next() or submitShopInfo call, so one of them must
        // have run before this callback arrives.
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        String phoneNumber = UserSession.INSTANCE.getPhoneNumber();
        if (phoneNumber == null) {
            throw new NullPointerException();
        }
        String params = api.registerMerchantByPhone(phoneNumber, null, address,
                district != null ? district.getCode() : null,
                city != null ? city.getCode() : null,
                province != null ? province.getCode() : null,
                shopName, creditCardNumber, authIDNum, creditCardPhone);
        getPresenter().saveShopInfo(params);
    }

    @Override
    public void onSaveSuccess() {
        Toast toast = Toast.makeText(this, "完善信息成功", Toast.LENGTH_SHORT);
        toast.show();
        // Other screens can react to the save through the default EventBus. The activity then
        // finishes without setting a result.
        EventBus.getDefault().post(new EventMessage(301));
        finish();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Both scan cameras use request code 100, so imageType is the only record of which recognition
     * onActivityResult should run.
     */
    private void openCreditCardCamera() {
        this.imageType = "credit_card";
        Intent intent = new Intent(this, AuthCameraActivity.class);
        intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
        intent.putExtra("right_msg", "拍摄信用卡正面照，尝试对齐边缘");
        // The left and right messages ask for a landscape photo of the credit card front with the
        // edges aligned.
        startActivityForResult(intent, 100);
    }

    private void openIdCardCamera() {
        this.imageType = "IDPIC_AUTH";
        Intent intent = new Intent(this, AuthCameraActivity.class);
        intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
        intent.putExtra("right_msg", "拍摄身份证正面照，尝试对齐边缘");
        startActivityForResult(intent, 100);
    }

    /**
     * A previous selection is restored only when all three levels are set. The region label joins
     * the names without separators; names "A", "B" and "C" show as "ABC".
     */
    private void showAddressPicker() {
        SelectAddressPop selectAddressPop = new SelectAddressPop();
        selectAddressPop.setAddressRepository(new AddressRepository(this));
        if (province != null && city != null && district != null) {
            selectAddressPop.setSelectedAddress(province, city, district);
        } else {
            selectAddressPop.setSelectedAddress(null, null, null);
        }
        selectAddressPop.show(getSupportFragmentManager(), "address");
        selectAddressPop.setOnAddressSelectedListener(new SelectAddressPop.OnAddressSelectedListener() {
            @Override
            public final void onAddressSelected(AddressItem selectedProvince, AddressItem selectedCity,
                    AddressItem selectedDistrict, AddressItem selectedStreet) {
                province = selectedProvince;
                city = selectedCity;
                district = selectedDistrict;
                TextView regionView = (TextView) getCachedView(R.id.tvShopRegion);
                if (regionView != null) {
                    regionView.setText(new StringBuilder()
                            .append(province != null ? province.getName() : null)
                            .append(city != null ? city.getName() : null)
                            .append(district != null ? district.getName() : null)
                            .toString());
                }
            }
        });
    }

    private void next() {
        this.shopName = StringsKt.trim(((EditText) getCachedView(R.id.etShopRealName)).getText()).toString().replace(" ", "");
        // Only the basic fields are read here; the ID address stays out until the second stage.
        this.authIDNum = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopIdCardNum)).getText()).toString().replace(" ", "");
        this.creditCardNumber = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopCreditCardNumber)).getText()).toString().replace(" ", "");
        this.creditCardPhone = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopCreditCardPhone)).getText()).toString().replace(" ", "");
        this.regionText = ((TextView) getCachedView(R.id.tvShopRegion)).getText().toString();
        this.address = StringsKt.trim(((FormatEditText) getCachedView(R.id.etShopAddress)).getText()).toString().replace(" ", "");
        if (checkBasicInfo(shopName, authIDNum, creditCardNumber, creditCardPhone, regionText, address)) {
            ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
            String phoneNumber = UserSession.INSTANCE.getPhoneNumber();
            if (phoneNumber == null) {
                throw new NullPointerException();
            }
            String params = api.authenticateUser(phoneNumber, shopName, authIDNum, creditCardPhone, creditCardNumber, "1");
            // The presenter's reply decides what comes next, through onFaceAuthPassed or another
            // view callback.
            getPresenter().verifyBasicInfo(params);
        }
    }

    private boolean checkBasicInfo(String shopName, String authIDNum, String creditCardNumber, String creditCardPhone,
            String regionText, String address) {
        // Checks run in a fixed order, and only the first missing item shows a toast before
        // returning false.
        if (shopName.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入商户真实姓名", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (authIDNum.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (creditCardNumber.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入信用卡卡号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (creditCardPhone.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入信用卡预留手机号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        // The region counts as chosen only when all three levels exist and the label isn't empty;
        // otherwise the "please choose a region" toast ends the check. Inside, the address comes
        // before the protocol checkbox.
        if (province != null && city != null && district != null && regionText.length() != 0) {
            if (address.length() == 0) {
                Toast toast = Toast.makeText(this, "请输入经营详细地址", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            CheckBox protocolBox = (CheckBox) getCachedView(R.id.cbProtocol);
            if (!protocolBox.isChecked()) {
                Toast toast = Toast.makeText(this, "请先阅读并勾选保障服务协议", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            return true;
        }
        Toast toast = Toast.makeText(this, "请选择经营地区", Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    private boolean checkFullInfo(String shopName, String authIDNum, String creditCardNumber, String creditCardPhone,
            String regionText, String address, String idAddress) {
        // Photo paths are only filled by onOcrResult, so both sides must have passed OCR with a
        // save path before anything else is checked.
        if (TextUtils.isEmpty(this.legalPicFront)) {
            Toast toast = Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (TextUtils.isEmpty(this.legalPicBack)) {
            Toast toast = Toast.makeText(this, "请上传身份证反面照", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (shopName.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入商户真实姓名", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (authIDNum.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (idAddress.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入身份证住址", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        // idValidity can come from the date picker or from back-side OCR.
        if (TextUtils.isEmpty(this.idValidity)) {
            Toast toast = Toast.makeText(this, "请选择身份证有效期", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (creditCardNumber.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入信用卡卡号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (creditCardPhone.length() == 0) {
            Toast toast = Toast.makeText(this, "请输入信用卡预留手机号", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        if (province != null && city != null && district != null && regionText.length() != 0) {
            if (address.length() == 0) {
                Toast toast = Toast.makeText(this, "请输入经营详细地址", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            CheckBox protocolBox = (CheckBox) getCachedView(R.id.cbProtocol);
            if (!protocolBox.isChecked()) {
                Toast toast = Toast.makeText(this, "请先阅读并勾选保障服务协议", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            return true;
        }
        Toast toast = Toast.makeText(this, "请选择经营地区", Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    /**
     * Request codes: 100 scans a card for OCR, 101 takes an ID card photo, 103 picks a photo from the album.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other result, including a cancel, shows the upload-failed
        // toast and returns, whatever the request code.
        if (resultCode != -1) {
            Toast toast = Toast.makeText(this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (requestCode != 101) {
            // Request 103 carries the album image as a content Uri; without one, a "couldn't get
            // the image" toast is shown.
            if (requestCode == 103) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    loadImageFromUri(uri);
                } else {
                    Toast toast = Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } else {
            // Request 101 is the ID photo taken from pickPhoto. The camera leaves its result in
            // the static CaptureResult fields, and picType records whether this is the front or the
            // back. An empty base64 uploads nothing, and no toast is shown.
            String base64Str = CaptureResult.base64Image;
            if (!TextUtils.isEmpty(base64Str)) {
                String params = UenParamServiceProvider.INSTANCE.getParamService().uploadFile(picType, base64Str);
                RegisterUploadContract.UploadPresenter uploadPresenter = getPresenter();
                if (uploadPresenter != null) {
                    Bitmap bitmap = CaptureResult.bitmap;
                    uploadPresenter.uploadOcrImage(params, bitmap);
                }
            }
        }
        // Request 100 does nothing inside the branch above and is handled only here.
        if (requestCode == 100 && resultCode == -1) {
            uploadCameraImage(imageType);
        }
    }

    /**
     * Reads the picked image in the background, scales down large pictures and uploads the result.
     */
    private void loadImageFromUri(final Uri uri) {
        // Decoding runs off the UI thread. Any exception in the background block goes to the first
        // lambda, which dismisses the loading dialog and shows the toast on the UI thread.
        showLoadingDialog();
        AsyncKt.doAsync(this, thrown -> {
            runOnUiThread(() -> {
                dismissLoadingDialog();
                ViewUtils.showToast("识别失败，请重新选取照片");
            });
            return Unit.INSTANCE;
        }, receiver -> {
            try {
                ContentResolver contentResolver = getContentResolver();
                InputStream inputStream;
                if (contentResolver != null) {
                    inputStream = contentResolver.openInputStream(uri);
                } else {
                    inputStream = null;
                }
                // With no resolver, bytesToBitmap gets null; a null bitmap ends in the toast with
                // no upload.
                Bitmap bitmap = BitmapUtils.bytesToBitmap(inputStream != null ? readStream(inputStream) : null);
                if (bitmap == null) {
                    AsyncKt.uiThread(receiver, (UploadShopInfoActivity it) -> {
                        dismissLoadingDialog();
                        ViewUtils.showToast("识别失败，请重新选取照片");
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // Example: 3000 wide by 4000 high has a longest side of 4000, which is over 2000.
                // The ratio is 4000/3000 ≈ 1.333, so scaleBitmap gets 800 and about 1066.7. A
                // longest side of exactly 2000 is not scaled.
                if (Math.max(height, width) > 2000) {
                    // The float cast matters: 4000/3000 in int arithmetic would give 1.
                    double ratio = (float) height / width;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, 800.0, ratio * 800.0);
                }
                final Bitmap compressed = BitmapUtils.compressBitmap(bitmap);
                final String base64 = ImageSaveUtils.encodeBase64(
                        compressed != null ? ImageSaveUtils.bitmapToBytes(compressed) : null);
                AsyncKt.uiThread(receiver, (UploadShopInfoActivity it) -> {
                    dismissLoadingDialog();
                    // An empty base64 string shows the toast, and nothing is uploaded.
                    if (TextUtils.isEmpty(base64)) {
                        ViewUtils.showToast("识别失败，请重新选取照片");
                        return Unit.INSTANCE;
                    }
                    uploadBitmap(compressed, base64);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        });
    }

    /**
     * Same upload as camera request 101: picType goes into the parameters, and the bitmap is
     * handed to the presenter with them.
     */
    private void uploadBitmap(Bitmap bitmap, String base64Str) {
        String params = UenParamServiceProvider.INSTANCE.getParamService().uploadFile(picType, base64Str);
        RegisterUploadContract.UploadPresenter uploadPresenter = getPresenter();
        if (uploadPresenter != null) {
            uploadPresenter.uploadOcrImage(params, bitmap);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte image takes reads
     * of 1024, 1024 and 452. Checked IOExceptions leave through sneakyThrow.
     */
    public final byte[] readStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    return byteBuffer.toByteArray();
                }
                byteBuffer.write(buffer, 0, len);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onOcrResult(Bitmap bitmap, UploadOcrImageResponse t) {
        // The preview is a new bitmap rotated by 270 degrees with filtering. Front side: hide the
        // placeholder, fill ID number and name unless fromAuthVaid, keep the save path. Back side:
        // show the OCR validity, keep the path, and store the validity only when it is non-null. A
        // non-null validity replaces any value set with the picker.
        if ("IDPIC_AUTH".equals(picType)) {
            ((FrameLayout) getCachedView(R.id.flFront)).setVisibility(View.GONE);
            ((ImageView) getCachedView(R.id.ivShowIdFrontPic)).setVisibility(View.VISIBLE);
            Matrix matrix = new Matrix();
            matrix.setRotate(270.0f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ((ImageView) getCachedView(R.id.ivShowIdFrontPic)).setImageBitmap(rotated);
            if (!fromAuthVaid) {
                ((FormatEditText) getCachedView(R.id.etShopIdCardNum)).setText(t.getIdNumber());
                ((EditText) getCachedView(R.id.etShopRealName)).setText(t.getName());
            }
            // A null save path keeps the previous path, so an earlier successful upload still
            // counts for checkFullInfo.
            String savePath = t.getSavePath();
            if (savePath != null) {
                legalPicFront = savePath;
            }
        } else {
            ((FrameLayout) getCachedView(R.id.flback)).setVisibility(View.GONE);
            ((ImageView) getCachedView(R.id.ivShowIdBackPic)).setVisibility(View.VISIBLE);
            Matrix matrix = new Matrix();
            matrix.setRotate(270.0f);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ((ImageView) getCachedView(R.id.ivShowIdBackPic)).setImageBitmap(rotated);
            ((TextView) getCachedView(R.id.tvShopIdCardValidity)).setText(t.getValidity());
            String savePath = t.getSavePath();
            if (savePath != null) {
                legalPicBack = savePath;
            }
            String validity = t.getValidity();
            if (validity != null) {
                idValidity = validity;
            }
        }
    }

    /**
     * The ID scan uses uploadPhoto with the user's phone, and the credit card scan uses
     * uploadPhotos without it. Both read the image from CaptureResult.base64Image.
     */
    private void uploadCameraImage(String imageType) {
        if ("IDPIC_AUTH".equals(imageType)) {
            ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
            String phoneNumber = UserSession.INSTANCE.getPhoneNumber();
            if (phoneNumber == null) {
                throw new NullPointerException();
            }
            String params = api.uploadPhoto("199021", phoneNumber, CaptureResult.base64Image, imageType);
            getPresenter().recognizeIdCard(params);
        } else if ("credit_card".equals(imageType)) {
            ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
            String params = api.uploadPhotos("199021", CaptureResult.base64Image);
            getPresenter().recognizeCreditCard(params);
        }
    }

    private void pickPhoto() {
        // Needs camera and storage permissions. Without them, only the permission request (code
        // 123) is made, and no chooser is shown.
        if (EasyPermissions.hasPermissions(this, "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The chooser's "拍照" button opens the camera under request 101, and "相册" opens the
            // album under request 103.
            AndroidDialogsKt.alert(this, "选择图片来源", null, receiver -> {
                receiver.positiveButton("拍照", (DialogInterface dialog) -> {
                    Intent intent = new Intent(this, AuthCameraActivity.class);
                    intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
                    intent.putExtra("right_msg", "拍摄身份证照片，尝试对齐边缘");
                    startActivityForResult(intent, 101);
                    return Unit.INSTANCE;
                });
                receiver.negativeButton("相册", (DialogInterface it) -> {
                    GalleryUtils.startGallery(this, 103);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }).show();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 123,
                    "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    @Override
    public void onAccountUnavailable() {
        Toast toast = Toast.makeText(this, "您的账号暂时无法登陆，请联系客服帮您解决！", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onAccountFrozen() {
        Toast toast = Toast.makeText(this, "您的账号已被冻结，请联系客服帮您解决！", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onAccountBindCheck(boolean pass) {
        // A failed bind check shows a toast naming the app and keeps the activity open.
        if (!pass) {
            Toast toast = Toast.makeText(this,
                    "抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        finishWithResult();
    }

    /**
     * Stores phone, account value and the current time, then sets RESULT_OK (-1) before finishing.
     */
    private void finishWithResult() {
        AppPreferences.INSTANCE.setPhone(phone);
        AppPreferences.INSTANCE.setPassWord(accountId);
        AppPreferences.INSTANCE.setLastTime(System.currentTimeMillis());
        setResult(-1);
        finish();
    }

    @Override
    public void showToast(String msg) {
        // A null message is ignored.
        if (msg != null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private RegisterUploadContract.UploadPresenter getPresenter() {
        return presenter.getValue();
    }

    /**
     * A null lookup is stored too, but since get then returns null again, that id is looked up
     * once more on the next call.
     */
    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_shop_info;
    }

    /**
     * Rethrows checked exceptions from code that cannot declare them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds no members; the private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
