/*
 * Collects the holder's name, ID number and reserved phone number for a bank card and submits them
 * for verification. The card number comes from the "card_no" extra in initData. init then builds
 * the services, shows the masked number and asks for the card's bank name and card type, which are
 * kept in fields. goToCardAuthRequest checks the inputs locally, builds the request text from
 * those fields and the shop id, and finishes with RESULT_OK on success. init reads cardNo, so it
 * only sees the extra if initData has already run.
 */
package com.talnevel.welriren.ui.collection;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.AuthVerifyApi;
import com.talnevel.welriren.data.api.CardAuthApi;
import com.talnevel.welriren.data.api.ShopRateApi;
import com.talnevel.welriren.data.api.TradeModel;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;
import com.talnevel.welriren.utils.PasswordChecker;
import com.talnevel.utilslib.widget.formatEditText.FormatTextWatcher;

/**
 * 银行卡信息校验界面
 */

public class QuickPayCardAuthActivity extends UenBaseActivity {
    @Bind(R.id.tvTitleBarCenter)
    TextView tvTitleCenter;         //标题栏

    @Bind(R.id.tvBankName)
    TextView tvBankName;            //银行名称

    @Bind(R.id.tvCardNo)
    TextView tvCardNo;              //银行卡号

    @Bind(R.id.etName)
    EditText etName;                //持卡人姓名

    @Bind(R.id.etIdNo)
    EditText etIdNo;                //持卡人的身份证号

    @Bind(R.id.etPhone)
    EditText etPhone;               //银行卡预留手机号

    @Bind(R.id.tvTitleTip)
    TextView tvTitleTip;            //标题中第一行提示

    /**
     * Null when the intent has no "card_no" extra. In that case init skips both the display and
     * the lookup.
     */
    private String cardNo;
    /**
     * bankName and cardType are set only by a successful card lookup. Otherwise they stay null and
     * are passed to bindBankCard that way, since submission does not check them.
     */
    private String bankName;
    private String cardType;
    private ShopRateApi cardOcrService;
    private AuthVerifyApi cardAuthRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.pos_activity_quick_pay_card_auth;
    }

    @Override
    protected void init() {
        initViews();
        cardOcrService = new TradeModel(this);
        cardAuthRequest = new CardAuthApi(this);
        // TextUtils.isEmpty treats both null and "" as empty, so neither one starts a lookup.
        if (!TextUtils.isEmpty(cardNo)) {
            tvCardNo.setText("卡号:      " + AddressHelper.instance.maskCardNo(cardNo));
            requestCardOcr(cardNo);
        }
    }

    @Override
    protected void initData() {
        if (QuickPayCardAuthActivity.this.getIntent() != null) {
            // getStringExtra returns null when the extra is absent.
            cardNo = QuickPayCardAuthActivity.this.getIntent().getStringExtra("card_no");
        }
    }

    private void initViews() {
        // The phone field is formatted as the user types. The submit path strips spaces before
        // validating.
        etPhone.addTextChangedListener(new FormatTextWatcher("phone", etPhone));
        tvTitleCenter.setText("银行卡认证");
        SpannableString msp = new SpannableString("银行卡信息(磁条卡首次交易需先认证)");
        // The bold span covers indices 0 to 5 with an exclusive end, which is the five characters
        // 银行卡信息 before the parenthesis.
        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitleTip.setText(msp);
    }

    /**
     * 提交校验信息
     */
    @OnClick(R.id.btnConfirm)
    public void goToCardAuthRequest() {
        String name = etName.getText().toString().trim();
        String idCardNo = etIdNo.getText().toString().trim();
        // Spaces anywhere in the phone text are removed, so a grouped number reaches the mobile
        // check as digits only.
        String phone = etPhone.getText().toString().trim().replace(" ", "");

        // The checks run in order: completeness, name, ID and phone. The first one that fails
        // shows a toast and stops the submission.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNo) || TextUtils.isEmpty(phone)) {
            Toast.makeText(QuickPayCardAuthActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PasswordChecker.INSTANCE.isChineseName(name)) {
            Toast.makeText(QuickPayCardAuthActivity.this, "请输入正确的姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        // validateIdCard signals a valid number with 0, and any other return value rejects the
        // entry.
        if (PasswordChecker.INSTANCE.validateIdCard(idCardNo) != 0) {
            Toast.makeText(QuickPayCardAuthActivity.this, "请填写正确的身份证！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!PasswordChecker.INSTANCE.isValidMobile(phone)) {
            Toast.makeText(QuickPayCardAuthActivity.this, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Closed again in both onData and onFailure below.
        showLoadingDialog("", false);
        //银行卡信息，姓名，银行名，身份证号，手机号，门店
        String reqText = UenParamServiceProvider.INSTANCE.getParamService()
                .bindBankCard(cardNo, name, bankName, idCardNo, phone,
                        ShopSession.INSTANCE.getShopId(), cardType);

        cardAuthRequest.submitAuthText(reqText, new PosListener<String>() {
            @Override
            public void onData(String response) {
                dismissLoadingDialog();
                // The response string is ignored. The caller gets only RESULT_OK with no data.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ApiError error) {
                dismissLoadingDialog();
                // On failure the screen stays open with the server's message, so the user can
                // correct the input and submit again.
                Toast.makeText(QuickPayCardAuthActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStatus(io.reactivex.disposables.Disposable error) {
            }
        });
    }

    /**
     * 识别卡号所属银行及卡类型。
     */
    private void requestCardOcr(final String cardNo) {
        showLoadingDialog("", false);

        String reqText = UenParamServiceProvider.INSTANCE.getParamService().queryBankCardInfo(cardNo, "199035");

        // The card lookup goes through the same cardAuthRequest object as the submission.
        cardAuthRequest.recognizeCardOcr(reqText, new PosListener<CardAuthOcrResponse>() {

            @Override
            public void onData(CardAuthOcrResponse response) {
                dismissLoadingDialog();
                // A null response, a null list and an empty list all show the unsupported-card
                // toast and leave bankName and cardType unset.
                if (response == null || response.getList() == null || response.getList().isEmpty()) {
                    Toast.makeText(QuickPayCardAuthActivity.this, "暂不支持此卡", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first item is used, even when the list holds several.
                    CardAuthOcrResponse.CardAuthOcrItem item = response.getList().get(0);
                    bankName = item.getBankName();
                    cardType = item.getCardType();
                    tvBankName.setText("银行:      " + bankName);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                dismissLoadingDialog();
                // This path shows error.toString(), whereas the submission failure shows
                // error.getMsg().
                Toast.makeText(QuickPayCardAuthActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
            }
        });
    }
}
