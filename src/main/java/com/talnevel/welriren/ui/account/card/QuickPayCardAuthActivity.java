/*
 * Runs quick-pay card authentication: the user enters a real name, ID card number, card number and
 * the phone number held by the bank, and each text watcher copies its field into a member and
 * re-checks the submit button. Submitting validates these fields and hands a card-info request to
 * AuthCardPresenter. showOcrResult, a View2 callback, then builds the bind request from the first
 * returned entry plus the four fields and the session shop id, and onAuthSuccess closes the screen
 * with RESULT_OK. Camera buttons check the camera permission and open AuthCameraActivity.
 * onActivityResult uploads the captured image, and the upload callbacks write the recognised
 * numbers back into the input fields.
 */
package com.talnevel.welriren.ui.account.card;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CaptureResult;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.welriren.widget.click.DebouncedClickListener;
import com.talnevel.welriren.widget.text.SimpleTextWatcher;
import com.talnevel.utilslib.widget.formatEditText.FormatEditText;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 快捷支付卡认证
 */
public final class QuickPayCardAuthActivity
        extends UenBaseActivity
        implements AuthCardContract.View2, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    public static final Companion companion = new Companion(null);
    /**
     * These mirror the inputs and are set only by the text watchers, so each stays null until its
     * field first changes.
     */
    private String realName, idCardNumber, creditCardNumber, phoneNumber;

    /**
     * Created at the end of init. Every call site checks it for null, so a presenter call reached
     * before init is skipped rather than thrown.
     */
    private AuthCardPresenter presenter;
    /**
     * A card number handed in under "card_no" (the trade result screen's card), put into the card
     * field once the screen is set up.
     */
    private String cardNo;
    /**
     * Maps a view id to its view. A failed lookup stores null, which reads as a miss, so that id
     * is searched again on the next call.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_card_auth;
    }

    @Override
    protected void initData() {
        // Null when the extra is absent; the isEmpty check in init then leaves the card field
        // untouched.
        cardNo = getIntent().getStringExtra("card_no");
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (tvTitleBarCenter != null) {
            tvTitleBarCenter.setText("磁条卡认证");
        }
        TextView tvTitleBarRight = (TextView) getCachedView(R.id.tvTitleBarRight);
        if (tvTitleBarRight != null) {
            tvTitleBarRight.setText("认证记录");
        }
        if (tvTitleBarRight != null) {
            // Opens the record list screen with no extras.
            tvTitleBarRight.setOnClickListener((v ->
                    AnkoInternals.internalStartActivity(this, QuickPayCardAuthRecordActivity.class, new Pair[0]))
            );
        }

        EditText etAccountName = (EditText) getCachedView(R.id.etAccountName);
        if (etAccountName != null) {
            etAccountName.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Every watcher follows the same two steps, store then refresh, so the button
                    // state always reflects the latest stored values.
                    QuickPayCardAuthActivity.this.setRealName(String.valueOf(s));
                    QuickPayCardAuthActivity.this.refreshSubmitState();
                }
            });
        }

        FormatEditText etIdCardNumber = (FormatEditText) getCachedView(R.id.etIdCardNumber);
        if (etIdCardNumber != null) {
            etIdCardNumber.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Spaces are stripped before storing, so validation and the bind request get
                    // digits only; for example, "1234 5678" is stored as "12345678".
                    QuickPayCardAuthActivity.this.setIdCardNumber(StringsKt.replace(String.valueOf(s), " ", "", false));
                    QuickPayCardAuthActivity.this.refreshSubmitState();
                }
            });
        }

        EditText etAccountCreditCard = (EditText) getCachedView(R.id.etAccountCreditCard);
        if (etAccountCreditCard != null) {
            etAccountCreditCard.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    QuickPayCardAuthActivity.this.setCreditCardNumber(String.valueOf(s));
                    QuickPayCardAuthActivity.this.refreshSubmitState();
                }
            });
        }

        EditText etAccountCardPhone = (EditText) getCachedView(R.id.etAccountCardPhone);
        if (etAccountCardPhone != null) {
            etAccountCardPhone.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    QuickPayCardAuthActivity.this.setPhoneNumber(String.valueOf(s));
                    QuickPayCardAuthActivity.this.refreshSubmitState();
                }
            });
        }

        Button btnCreditCardAuth = (Button) getCachedView(R.id.btnCreditCardAuth);
        if (btnCreditCardAuth != null) {
            btnCreditCardAuth.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onSafeClick(View view) {
                    QuickPayCardAuthActivity.this.submitAuthRequest();
                }
            });
        }

        ImageView ivCardAuthTakeIdCard = (ImageView) getCachedView(R.id.ivCardAuthTakeIdCard);
        if (ivCardAuthTakeIdCard != null) {
            ivCardAuthTakeIdCard.setOnClickListener(view -> takeIdCardOcr());
        }
        ImageView ivCardAuthTakeBankCard = (ImageView) getCachedView(R.id.ivCardAuthTakeBankCard);
        if (ivCardAuthTakeBankCard != null) {
            ivCardAuthTakeBankCard.setOnClickListener(view -> takeBankCardOcr());
        }

        presenter = new AuthCardPresenter(this, this);
        // setText fires the card field's watcher, so creditCardNumber and the button state update
        // exactly as if the user had typed the number.
        if (!TextUtils.isEmpty(cardNo) && etAccountCreditCard != null) {
            etAccountCreditCard.setText(cardNo);
        }
    }

    /**
     * Each OCR method has its own permission request code, so after a grant the library reruns
     * only the method that asked, opening the camera for that card type alone.
     */
    @AfterPermissionGranted(123)
    public final void takeIdCardOcr() {
        // With the permission held, the camera opens with two hint texts. Otherwise the permission
        // is requested with code 123, and on grant the annotation calls this method again.
        String[] permissions = new String[]{"android.permission.CAMERA"};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, AuthCameraActivity.class);
            intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
            intent.putExtra("right_msg", "拍摄身份证照片，尝试对齐边缘");
            // Request code 101 sends the result to the ID-card branch of onActivityResult.
            startActivityForResult(intent, 101);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, this.getString(R.string.rationale_camera), 123, permissions);
        }
    }

    @AfterPermissionGranted(125)
    public final void takeBankCardOcr() {
        String[] permissions = new String[]{"android.permission.CAMERA"};
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, permissions)) {
            Intent intent = new Intent(this, AuthCameraActivity.class);
            intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照");
            intent.putExtra("right_msg", "拍摄银行卡照片，尝试对齐边缘");
            // Request code 100 sends the result to the bank-card branch of onActivityResult.
            this.startActivityForResult(intent, 100);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, this.getString(R.string.rationale_camera), 125, permissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Once the permission is permanently denied, the system prompt no longer appears, so the
        // user is pointed to app settings; a plain denial only shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            (new AppSettingsDialog.Builder(this))
                    .setRationale(this.getString(R.string.rationale_camera))
                    .setTitle("温馨提示")
                    .setNegativeButton("取消")
                    .setPositiveButton("前往设置")
                    .setRequestCode(124).build().show();
        } else {
            this.showToast(this.getString(R.string.denied_camera_ocr));
        }

    }

    /**
     * Checks run in order (name, ID number, phone), and the first failure shows its toast and
     * returns without any request. The card number is checked only for null.
     */
    private final void submitAuthRequest() {
        if (!PasswordChecker.INSTANCE.isChineseName(realName)) {
            Toast
                    .makeText(this, "请输入正确的真实姓名", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // a non-zero result is an error code for the ID card number
        if (PasswordChecker.INSTANCE.validateIdCard(idCardNumber) != 0) {
            Toast
                    .makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (!PasswordChecker.INSTANCE.isValidMobile(phoneNumber)) {
            Toast
                    .makeText(this, "请输入正确的银行预留手机号", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // A card number that was never entered stays null and ends here with a
        // NullPointerException instead of a request.
        if (creditCardNumber == null) {
            throw new NullPointerException();
        }

        // The request string is built from the entered card number and a fixed code, then handed
        // to the presenter.
        String requestStr = UenParamServiceProvider
                .INSTANCE
                .getParamService()
                .queryBankCardInfo(creditCardNumber, "199035");

        if (presenter != null) {
            presenter.recognizeCard(requestStr);
        }
    }

    private final void refreshSubmitState() {
        // the button is only enabled once every field has been filled in
        if (AddressHelper.instance.anyEmpty(realName, idCardNumber, creditCardNumber, phoneNumber)) {
            return;
        }

        // Reached only when all four values are non-empty. This method only ever enables the
        // button.
        Button btnCreditCardAuth = (Button) getCachedView(R.id.btnCreditCardAuth);
        if (btnCreditCardAuth != null) {
            btnCreditCardAuth.setEnabled(true);
        }
    }

    @Override
    public void showOcrResult(CardAuthOcrResponse data) {
        String requestStr;

        // A null or empty list means the card type could not be found, so binding stops. Only the
        // first entry is used.
        if (data.getList() == null || data.getList().isEmpty()) {
            Toast
                    .makeText(this, "暂不支持此类型", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Only the bank name and card type are taken from this entry; the card number and personal
        // details come from the stored fields.
        CardAuthOcrResponse.CardAuthOcrItem ocrItem = data
                .getList()
                .get(0);

        String bankName = ocrItem.getBankName();
        String cardType = ocrItem.getCardType();

        ShopApi paramService = UenParamServiceProvider
                .INSTANCE
                .getParamService();

        // A missing field or a missing shop id throws here instead of sending a partial bind
        // request.
        if (creditCardNumber == null || realName == null || idCardNumber == null || phoneNumber == null) {
            throw new NullPointerException();
        }
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId == null) {
            throw new NullPointerException();
        }

        // A null or empty bank name or card type is sent as "", so a missing value in the response
        // never reaches the request as null.
        requestStr = paramService.bindBankCard(
                creditCardNumber, realName, TextUtils.isEmpty(bankName) ? "" : bankName, idCardNumber,
                phoneNumber, shopId, TextUtils.isEmpty(cardType) ? "" : cardType
        );

        if (presenter != null)
            presenter.submitAuth(requestStr);
    }

    @Override
    public void onAuthSuccess() {
        Toast
                .makeText(this.getApplication(), "卡认证成功", Toast.LENGTH_SHORT)
                .show();
        // RESULT_OK tells a caller that waits for the result (the trade result screen) that the
        // card is now authenticated.
        this.setResult(Activity.RESULT_OK);
        // finish runs after setResult so the caller receives RESULT_OK.
        this.finish();
    }

    @Override
    public void showUploadResult(AuthUploadPicResponse info) {
        // Setting the text fires the ID field's watcher, which strips spaces into idCardNumber and
        // re-checks the button.
        FormatEditText etIdCardNumber = (FormatEditText) getCachedView(R.id.etIdCardNumber);
        if (etIdCardNumber != null) {
            etIdCardNumber.setText(info.getAuthIDNum());
        }
    }

    @Override
    public void showCardInfo(String phoneNumber, String creditCardNumber) {
        // Writing the card field triggers its watcher, so creditCardNumber follows the recognised
        // number.
        EditText etAccountCreditCard = (EditText) getCachedView(R.id.etAccountCreditCard);
        if (etAccountCreditCard != null) {
            etAccountCreditCard.setText(creditCardNumber);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK, so cancelled or failed captures are ignored.
        if (resultCode != -1) {
            return;
        }

        String requestStr;

        switch (requestCode) {
            // bank card photo
            case 100:
                // The captured image is read from the static CaptureResult.base64Image, not from
                // the returned Intent. An empty value skips the upload.
                String base64Str = CaptureResult.base64Image;

                if (!TextUtils.isEmpty(base64Str)) {
                    ShopApi paramService = UenParamServiceProvider
                            .INSTANCE
                            .getParamService();
                    // The response is expected through showCardInfo, which fills the card field.
                    requestStr = paramService.uploadPhotos("199021", base64Str);

                    if (presenter != null) {
                        presenter.queryCardInfo(requestStr);
                    }
                }
                break;
            // ID card photo
            case 101:
                if (!TextUtils.isEmpty(CaptureResult.base64Image)) {

                    ShopApi paramService = UenParamServiceProvider
                            .INSTANCE
                            .getParamService();
                    // The uploaded ID photo is tied to the logged-in user's session phone number,
                    // not to the phone number entered on this screen; a null session value throws.
                    String userPhoneNumber = UserSession.INSTANCE.getPhoneNumber();
                    if (userPhoneNumber == null) {
                        throw new NullPointerException();
                    }
                    // The response is expected through showUploadResult, which fills the ID number
                    // field.
                    requestStr = paramService.uploadPhoto(
                            "199021", userPhoneNumber, CaptureResult.base64Image, "IDPIC_AUTH");

                    if (presenter != null)
                        presenter.uploadAuthPic(requestStr);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        if (msg != null) {
            Toast
                    .makeText(this, msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public View getCachedView(int id) {
        // Created lazily on the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View cacheView = (View) viewCache.get(id);
        if (cacheView == null) {
            cacheView = this.findViewById(id);
            viewCache.put(id, cacheView);
        }

        return cacheView;
    }

    private void setRealName(String realName) {
        this.realName = realName;
    }

    private void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    private void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    private void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
