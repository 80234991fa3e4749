/*
 * Lets a merchant change the short name and then the settlement bank card, using step state, the
 * presenter and bank selection values inherited from MerchantInfoAuthActivity. init loads the
 * current merchant record through the presenter and shows it as disabled fields, with current
 * values as hints and the short name filled in as text. bindClickListeners routes clicks to this
 * activity and routes text and checkbox changes to updateNextButton. The button calls onNextStep:
 * step 1 sends the trimmed short name and on success jumps straight to step 3, which sends the
 * card details with the stored account name and closes the screen on success. getCachedView looks
 * up each view once and keeps it in a map.
 */
package com.talnevel.welriren.ui.xinshanreceipt;

import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.data.response.MerchantInfoResponse;
import com.talnevel.welriren.data.session.ShopSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class MerchantInfoModifyActivity extends MerchantInfoAuthActivity {

    /**
     * Maps view id to view for getCachedView; it stays null until the first lookup creates it.
     */
    private HashMap viewCache;

    /**
     * Holds the last merchant record returned by the query in init. Only that callback sets it,
     * and nothing else in this class reads it.
     */
    private MerchantInfoResponse merchantInfo;

    /**
     * Holds the account holder name taken from the merchant record, which step 3 sends unchanged.
     * It starts as an empty string, so an empty name is sent if step 3 is submitted before the
     * query returns or if the record has no name.
     */
    private String bankAccountName = "";


    /**
     * Static setter that the anonymous query callback uses to store the record on the enclosing
     * activity.
     */
    public static final void setMerchantInfo(MerchantInfoModifyActivity activity, MerchantInfoResponse merchantInfo) {
        activity.merchantInfo = merchantInfo;
    }


    /**
     * Same pattern for the account name; the caller passes an empty string in place of null, so
     * the field is never null.
     */
    public static final void setBankAccountName(MerchantInfoModifyActivity activity, String bankAccountName) {
        activity.bankAccountName = bankAccountName;
    }


    @Override
    protected void initData() {
    }


    @Override
    protected void init() {
        TextView titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        titleView.setText("商户信息变更");
        // The step must be 1 before anything else runs, because onNextStep and updateNextButton
        // both branch on it.
        setStep(1);
        updateStepView(getStep());
        XinShanContract.Presenter presenter = getPresenter();
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        String token = ShopSession.INSTANCE.getBuildTag();
        String shopNo = ShopSession.INSTANCE.getShopNo();
        // A missing shop number ends init with NullPointerException before any request is sent or
        // any listener is bound.
        if (shopNo == null) {
            throw new NullPointerException();
        }
        // queryAppMerchant builds the request value handed to the presenter. The callback below
        // runs only on success, after the presenter has hidden the loading indicator.
        presenter.queryMerchantInfo(api.queryAppMerchant(token, shopNo), new Function1() {
            @Override
            public Object invoke(Object result) {
                applyMerchantInfo((MerchantInfoResponse) result);
                return Unit.INSTANCE;
            }


            // Name, address and email are disabled and show the current values only as hints, so
            // their text stays empty. The area hint joins province, city and district with no
            // separator: parts A, B and C give ABC.
            public final void applyMerchantInfo(MerchantInfoResponse info) {
                MerchantInfoModifyActivity.setMerchantInfo(MerchantInfoModifyActivity.this, info);
                EditText nameField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etMerchantName);
                nameField.setHint(info.getMerchantName());
                nameField.setEnabled(false);
                nameField.setClickable(false);
                EditText addressField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etAddress);
                addressField.setHint(info.getMerchantAddress());
                addressField.setEnabled(false);
                addressField.setClickable(false);
                TextView areaView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvShopArea);
                areaView.setHint(info.getProvinceName() + info.getCityName() + info.getDistrictName());
                TextView businessTypeView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvBusinessType);
                businessTypeView.setHint(info.getMccFullName());
                ((EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etMerchantShortName)).setText(info.getMerchantShortName());
                // Unlike the other fields, the short name is set as real text and is not disabled,
                // so it is the value step 1 later trims and submits.
                EditText shortNameField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etMerchantShortName);
                shortNameField.setClickable(false);
                String accountName = info.getBankAccountName();
                // A null account name is stored as an empty string so that step 3 always has a
                // non-null value to send.
                MerchantInfoModifyActivity.setBankAccountName(MerchantInfoModifyActivity.this, accountName == null ? "" : accountName);
                EditText emailField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etEmail);
                emailField.setHint(info.getLegalEmail());
                emailField.setEnabled(false);
                emailField.setClickable(false);
            }

        });
        // Listeners are bound synchronously at the end of init, independent of when the query
        // callback runs.
        bindClickListeners();
    }


    /**
     * The activity itself handles clicks for the button and for the card, bank, branch, agreement
     * and branch-area views. The four text fields share the inherited watcher, and ticking the
     * agreement box re-runs updateNextButton for the current step so it can enable the button.
     */
    private final void bindClickListeners() {
        Button nextButton = (Button) getCachedView(R.id.btnNext);
        View.OnClickListener listener = this;
        nextButton.setOnClickListener(listener);
        ((ImageView) getCachedView(R.id.bankCard)).setOnClickListener(listener);
        ((ImageView) getCachedView(R.id.reloadBankCard)).setOnClickListener(listener);
        ((TextView) getCachedView(R.id.tvCardBankName)).setOnClickListener(listener);
        ((TextView) getCachedView(R.id.tvBranchName)).setOnClickListener(listener);
        ((TextView) getCachedView(R.id.tvAgreement)).setOnClickListener(listener);
        ((TextView) getCachedView(R.id.tvBankBranchArea)).setOnClickListener(listener);
        ((EditText) getCachedView(R.id.etMerchantName)).addTextChangedListener(getAddressWatcher());
        ((EditText) getCachedView(R.id.etMerchantShortName)).addTextChangedListener(getAddressWatcher());
        ((EditText) getCachedView(R.id.etCardNumber)).addTextChangedListener(getAddressWatcher());
        ((EditText) getCachedView(R.id.etPhone)).addTextChangedListener(getAddressWatcher());
        ((AppCompatCheckBox) getCachedView(R.id.cbAgreement)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateNextButton(getStep());
                    }

                }
        );
    }


    /**
     * Closes the screen without calling the superclass, so this screen offers no way back from
     * step 3 to step 1.
     */
    @Override
    public void back(View view) {
        finish();
    }


    /**
     * The system back key behaves the same as the toolbar back and closes the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * The label is written after the superclass call, so the button reads 提交 on every step and
     * replaces any label that call applied.
     */
    @Override
    protected void updateStepView(int step) {
        super.updateStepView(step);
        Button nextButton = (Button) getCachedView(R.id.btnNext);
        nextButton.setText("提交");
    }


    // Step 1 submits the new short name, step 3 submits the settlement card details.
    @Override
    protected void onNextStep() {
        // Steps other than 1 and 3 fall through and do nothing; this class sets only steps 1 and
        // 3.
        switch (getStep()) {
        case 1:
            XinShanContract.Presenter presenter = getPresenter();
            ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
            String token = ShopSession.INSTANCE.getBuildTag();
            String xinshanShopNo = ShopSession.INSTANCE.getXinshanshopNo();
            if (xinshanShopNo == null) {
                throw new NullPointerException();
            }
            EditText shortNameField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etMerchantShortName);
            Editable shortName = shortNameField.getText();
            // The short name is trimmed before sending, so "  Tea House " goes out as "Tea House".
            // The step advances only in the success callback, so a failed check leaves the user on
            // step 1.
            presenter.modifyMerchantInfo(api.checkShortName(token, xinshanShopNo, StringsKt.trim(shortName).toString()), new Function0() {
                @Override
                public Object invoke() {
                    advanceStep();
                    return Unit.INSTANCE;
                }


                // Skips step 2 by going from 1 to 3, then redraws; updateStepView must come after
                // setStep because it is passed the new step.
                public final void advanceStep() {
                    MerchantInfoModifyActivity.this.setStep(3);
                    MerchantInfoModifyActivity.this.updateStepView(getStep());
                }

            });
            break;
        case 3:
            XinShanContract.Presenter settlePresenter = getPresenter();
            ShopApi settleApi = UenParamServiceProvider.INSTANCE.getParamService();
            String settleToken = ShopSession.INSTANCE.getBuildTag();
            String settleShopNo = ShopSession.INSTANCE.getXinshanshopNo();
            if (settleShopNo == null) {
                throw new NullPointerException();
            }
            // The card number, phone, bank name and branch name are trimmed. The account name
            // comes from the merchant record, not from any field on this screen, and the branch
            // number, bank number and card image URL come from inherited getters.
            EditText cardNumberField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etCardNumber);
            Editable cardNumberText = cardNumberField.getText();
            String cardNumber = StringsKt.trim(cardNumberText).toString();
            EditText phoneField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etPhone);
            Editable phoneText = phoneField.getText();
            String phone = StringsKt.trim(phoneText).toString();
            String accountName = bankAccountName;
            TextView cardBankView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvCardBankName);
            CharSequence cardBankText = cardBankView.getText();
            String cardBankName = StringsKt.trim(cardBankText).toString();
            TextView branchView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvBranchName);
            CharSequence branchText = branchView.getText();
            // Argument order must match updateMerchantBankCard; "BU" is passed as a fixed value.
            settlePresenter.saveMerchantInfo(settleApi.updateMerchantBankCard(settleToken, settleShopNo, cardNumber, phone, "BU", accountName, cardBankName, StringsKt.trim(branchText).toString(), getBranchNo(), getBankNo(), getBankCardUrl()), new Function0() {
                @Override
                public Object invoke() {
                    finishWithToast();
                    return Unit.INSTANCE;
                }


                // Runs only on the presenter's success path; on failure the screen stays open and
                // shows the error toast.
                public final void finishWithToast() {
                    MerchantInfoModifyActivity.this.showToast("修改信息完成");
                    MerchantInfoModifyActivity.this.finish();
                }

            });
            // The return here and the break in step 1 have the same effect, since nothing follows
            // the switch.
            return;
        }

    }


    // Enables the button only when the fields required by the given step are filled.
    @Override
    protected void updateNextButton(int step) {
        Button nextButton = (Button) getCachedView(R.id.btnNext);
        // Starts as false, so any step other than 1 or 3 leaves the button disabled.
        boolean enabled = false;
        switch (step) {
        case 1:
            EditText shortNameField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etMerchantShortName);
            Editable shortName = shortNameField.getText();
            // Length is checked before trimming, and trimming happens only in onNextStep, so a
            // name of only spaces still counts as filled here.
            enabled = shortName.length() > 0;
            break;
        case 3:
            EditText cardNumberField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etCardNumber);
            Editable cardNumber = cardNumberField.getText();
            boolean hasCardNumber = cardNumber.length() > 0;
            TextView cardBankView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvCardBankName);
            CharSequence cardBankName = cardBankView.getText();
            // The & operators evaluate every field instead of short-circuiting, but the result is
            // still a plain AND. For example, with every field filled but the agreement box
            // unticked, the result is false.
            boolean hasCardBank = hasCardNumber & (cardBankName.length() > 0);
            TextView branchView = (TextView) MerchantInfoModifyActivity.this.getCachedView(R.id.tvBranchName);
            CharSequence branchName = branchView.getText();
            boolean hasBranch = hasCardBank & (branchName.length() > 0);
            EditText phoneField = (EditText) MerchantInfoModifyActivity.this.getCachedView(R.id.etPhone);
            Editable phone = phoneField.getText();
            boolean hasPhone = phone.length() > 0;
            boolean allFilled = hasBranch & hasPhone;
            AppCompatCheckBox agreementBox = (AppCompatCheckBox) MerchantInfoModifyActivity.this.getCachedView(R.id.cbAgreement);
            enabled = agreementBox.isChecked() & allFilled;
            break;
        }
        nextButton.setEnabled(enabled);
    }


    @Override
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        // findViewById runs only on a cache miss. A null result is stored too, but get then
        // returns null again, so a missing view is searched for on every call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

}
