/*
 * Runs the wallet withdrawal screen: it loads the shop's bank card, balance and limits plus its
 * pay-password status, quotes fees for each typed amount, validates the request and submits it
 * behind a password dialog. Network work goes through WithdrawPresenter, which answers through the
 * show* callbacks. accountInfo from showAccountInfo feeds every balance and limit check, and
 * showPreInfo fills appPayId, paymount and realWithdrawAmount. Each edit of the amount clears
 * those three before asking for a new quote, so the withdraw button only proceeds once a quote has
 * arrived after the latest edit. A successful submit opens a result screen, and coming back from
 * it with an OK result reloads the account data.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalPwdActivity;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.talnevel.welriren.utils.DecimalInputFilter;
import com.talnevel.welriren.utils.BankCardUtils;
import com.talnevel.welriren.utils.view.ImageLoader;
import com.talnevel.welriren.utils.widget.CircleImageView;
import com.talnevel.welriren.widget.WithdrawalPasswordDialog;
import com.talnevel.welriren.widget.text.SimpleTextWatcher;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WithdrawActivity extends UenBaseActivity implements View.OnClickListener, WithdrawContract.WithdrawView {

    /**
     * Holds the single instance of the member-less Companion class.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Payment id from the latest fee quote, sent with the password on submit. It starts as "", is
     * set by showPreInfo, and is cleared on every amount edit and after a successful withdrawal.
     */
    private String appPayId;
    /**
     * Null until the presenter delivers account data. Every balance, minimum, maximum and count
     * check below reads it as strings and parses them on demand.
     */
    private AccountInfoResponse accountInfo;
    private WithdrawPresenter presenter;
    private WithdrawalPasswordDialog passwordDialog;
    /**
     * Amount from the quote that is passed to the password dialog; it is cleared on each edit.
     */
    private String realWithdrawAmount;
    /**
     * Quoted withdrawal amount. Because the click handler and the password confirm both stop when
     * it is empty, it acts as the gate that a quote for the current input exists.
     */
    private String paymount;
    /**
     * Lazily created cache from view id to view, filled by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Static accessors like this one let the anonymous text watcher and the dialog lambdas reach
     * the private fields and the private showPasswordDialog.
     */
    public static final AccountInfoResponse getAccountInfo(WithdrawActivity activity) {
        return activity.accountInfo;
    }

    public static final void setAppPayId(WithdrawActivity activity, String appPayId) {
        activity.appPayId = appPayId;
    }

    public static final String getAppPayId(WithdrawActivity activity) {
        return activity.appPayId;
    }

    public static final WithdrawPresenter getPresenter(WithdrawActivity activity) {
        return activity.presenter;
    }

    public static final String getWithdrawAmount(WithdrawActivity activity) {
        return activity.paymount;
    }

    public static final void reopenPasswordDialog(WithdrawActivity activity) {
        activity.showPasswordDialog();
    }

    /**
     * appPayId starts as an empty string rather than null, so payWithPassword never gets a null id
     * from this field.
     */
    public WithdrawActivity() {
        appPayId = "";
    }

    @Override
    protected void initData() {
        // The presenter must exist before loadShopInfo runs. Both requests are skipped while it is
        // null.
        presenter = new WithdrawPresenter(this, this);
        loadShopInfo();
    }

    /**
     * Does nothing when the session has no shop id. Otherwise it sends two requests: account info,
     * answered in showAccountInfo, and pay-password status, answered in showPayStatus. Both URLs
     * come from queryShopAudit with the same shop id.
     */
    private final void loadShopInfo() {
        String shopId = ShopSession.INSTANCE.getShopId();
        if (shopId != null) {
            String accountInfoUrl = UenParamServiceProvider.INSTANCE.getParamService().queryShopAudit(shopId);
            WithdrawPresenter withdrawPresenter = presenter;
            if (withdrawPresenter != null) {
                withdrawPresenter.loadAccountInfo(accountInfoUrl);
            }

            String payStatusUrl = UenParamServiceProvider.INSTANCE.getParamService().queryShopAudit(shopId);
            withdrawPresenter = presenter;
            if (withdrawPresenter != null) {
                withdrawPresenter.checkPayStatus(payStatusUrl);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.welriren.R.layout.activity_withdraw;
    }

    @Override
    protected void init() {
        // A null check guards only the title here, yet bindClickListeners dereferences its views
        // directly, so the layout must contain all of them.
        TextView titleView = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
        if (titleView != null) {
            titleView.setText("提现");
        }

        // FLAG_SECURE: keep this screen out of screenshots and recordings
        this.getWindow().setFlags(8192, 8192);
        ImageView helpIcon = (ImageView) this.getCachedView(R.id.ivTitleBarRight);
        if (helpIcon != null) {
            helpIcon.setImageResource(com.talnevel.welriren.R.drawable.iv_question_mark);
        }

        // Listeners are bound after the window and title setup, so the amount watcher is live from
        // the first keystroke. It still needs accountInfo before it does any work.
        this.bindClickListeners();
    }

    @Override
    public void showAccountInfo(AccountInfoResponse info) {
        // A null response leaves the previous accountInfo and views unchanged.
        if (info != null) {
            accountInfo = info;
            CircleImageView bankLogo = (CircleImageView) this.getCachedView(R.id.ivBankLogo);
            if (bankLogo != null) {
                // Without a picture url the placeholder logo shows.
                ImageLoader.showBankCardImage(bankLogo, "WithdrawActivity", info.getBankImage(), R.drawable.wallet_bank_logo);
            }

            TextView textView = (TextView) this.getCachedView(R.id.tvBankName);
            textView.setText(info.getBankName());
            textView = (TextView) this.getCachedView(R.id.tvBankType);
            textView.setText("储蓄卡");
            textView = (TextView) this.getCachedView(R.id.tvBankCardNum);
            // The card number is shown through BankCardUtils.maskCardNumber rather than in full.
            textView.setText(BankCardUtils.INSTANCE.maskCardNumber(info.getBankCardNo()));
            textView = (TextView) this.getCachedView(R.id.tvWithdrawBalance);
            StringBuilder builder = (new StringBuilder()).append("可提余额");
            String balance = info.getBalance();
            // The balance string is shown as received; a null balance would be appended as the
            // text "null".
            textView.setText(builder.append(balance).append((char) 20803).toString());
            ((TextView) this.getCachedView(R.id.tvWithdrawBalance)).setTextColor(Color.parseColor("#A2A2A2"));
        }

    }

    /**
     * All four clickable views share this activity as their listener, and onClick tells them apart
     * by identity against the cached views.
     */
    private final void bindClickListeners() {
        ImageView helpIcon = (ImageView) this.getCachedView(R.id.ivTitleBarRight);
        Object listener = this;
        helpIcon.setOnClickListener((View.OnClickListener) listener);
        ((TextView) this.getCachedView(R.id.tvAllWithdrawal)).setOnClickListener((View.OnClickListener) listener);
        ((TextView) this.getCachedView(R.id.tvWithdrawalAgreement)).setOnClickListener((View.OnClickListener) listener);
        ((Button) this.getCachedView(R.id.btnWithdraw)).setOnClickListener((View.OnClickListener) listener);
        EditText amountInput = (EditText) this.getCachedView(R.id.etWithdrawAmount);
        // This replaces any filters the layout set on the field with one DecimalInputFilter
        // limited to two decimal places.
        amountInput.setFilters(new InputFilter[]{(new DecimalInputFilter()).setDecimalDigits(2)});
        ((EditText) getCachedView(R.id.etWithdrawAmount)).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AccountInfoResponse info = accountInfo;
                String preParams = null;
                if (TextUtils.isEmpty(info != null ? info.getBalance() : null)) {
                    return;
                }

                info = accountInfo;
                if (info != null) {
                    String balance = info.getBalance();
                    // A balance of "0" or "0.00" parses to 0.0 and stops here, so no fee quote is
                    // ever requested for an empty wallet.
                    if (balance != null && Double.parseDouble(balance) == (double) 0) {
                        return;
                    }
                }

                TextView textView = (TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawalTotalFee);
                textView.setText("");
                textView = (TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawalFee);
                textView.setText("");
                // Clearing appPayId, paymount and realWithdrawAmount before any validation means
                // an out-of-range or empty entry leaves no usable quote, and the withdraw button
                // then stops silently at its paymount check.
                WithdrawActivity.setAppPayId(WithdrawActivity.this, "");
                WithdrawActivity.this.paymount = null;
                WithdrawActivity.this.realWithdrawAmount = null;
                // The balance hint is restored to grey on each edit, undoing a previous red limit
                // warning.
                textView = (TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance);
                StringBuilder builder = (new StringBuilder()).append("可提余额");
                info = accountInfo;
                String balanceText = info != null ? info.getBalance() : null;
                textView.setText(builder.append(balanceText).append('元').toString());
                ((TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance)).setTextColor(Color.parseColor("#A2A2A2"));
                // The input must be non-empty, must not start with '.', and must be non-zero. For
                // example "0" or "0.00" stops here, while "12.5" goes on to the limit checks.
                if (!TextUtils.isEmpty(s) && !StringsKt.startsWith(String.valueOf(s), ".", false) && Double.parseDouble(String.valueOf(s)) != (double) 0) {
                    info = accountInfo;
                    CharSequence minAmount = info != null ? info.getMinWithdrawAmount() : null;
                    // The minimum is checked only when the account supplies a non-blank value; a
                    // blank minimum skips the check.
                    if (minAmount != null && !StringsKt.isBlank(minAmount)) {
                        double inputAmount = Double.parseDouble(String.valueOf(s));
                        info = accountInfo;
                        String minWithdrawAmount;
                        Double minValue;
                        if (info != null && (minWithdrawAmount = info.getMinWithdrawAmount()) != null) {
                            minValue = Double.parseDouble(minWithdrawAmount);
                        } else {
                            minValue = null;
                        }

                        if (minValue == null) {
                            throw new NullPointerException();
                        }

                        // Example: with a minimum of "10", an input of 9.99 turns the balance line
                        // into a red warning and returns before any quote is requested.
                        if (inputAmount < minValue) {
                            textView = (TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance);
                            textView.setText("输入金额不能小于最小可提金额");
                            ((TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance)).setTextColor(-65536);
                            return;
                        }
                    }

                    info = accountInfo;
                    CharSequence maxAmount = info != null ? info.getMaxWithdrawAmount() : null;
                    // The same pattern applies to the maximum. Example: with a maximum of "5000",
                    // an input of 5000.01 shows the red warning and returns.
                    if (!(maxAmount == null || StringsKt.isBlank(maxAmount))) {
                        double inputAmount = Double.parseDouble(String.valueOf(s));
                        info = accountInfo;
                        String maxWithdrawAmount;
                        Double maxValue;
                        if (info != null && (maxWithdrawAmount = info.getMaxWithdrawAmount()) != null) {
                            maxValue = Double.parseDouble(maxWithdrawAmount);
                        } else {
                            maxValue = null;
                        }

                        if (maxValue == null) {
                            throw new NullPointerException();
                        }

                        if (inputAmount > maxValue) {
                            textView = (TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance);
                            textView.setText("输入金额不能大于最大可提金额");
                            ((TextView) WithdrawActivity.this.getCachedView(R.id.tvWithdrawBalance)).setTextColor(-65536);
                            return;
                        }
                    }

                    if (s != null) {
                        String payAmount = s.toString();
                        if (payAmount != null) {
                            // The quote request parameters are built from the shop id and the raw
                            // input text, not the parsed number, so "12.50" is sent as typed.
                            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
                            String shopId = ShopSession.INSTANCE.getShopId();
                            // A session without a shop id ends in a NullPointerException here
                            // rather than a skipped quote.
                            if (shopId == null) {
                                throw new NullPointerException();
                            }
                            preParams = paramService.submitPayment(shopId, payAmount);
                        }
                    }

                    WithdrawPresenter withdrawPresenter = WithdrawActivity.getPresenter(WithdrawActivity.this);
                    if (withdrawPresenter != null) {
                        if (preParams == null) {
                            throw new NullPointerException();
                        }
                        // The answer arrives in showPreInfo, which stores the quote fields and
                        // enables the withdraw button.
                        withdrawPresenter.loadPreInfo(preParams);
                    }
                }
            }
        });
    }

    @Override
    public void showPayStatus(CheckPayStatusResponse status) {
        // The session flag becomes "1" only for an explicit "1". A null status or any other value
        // stores "0", which later routes the withdraw button to the set-password prompt.
        if ("1".equals(status != null ? status.getShoppaypwdflag() : null)) {
            ShopSession.INSTANCE.setShopPayPwdFlag("1");
        } else {
            ShopSession.INSTANCE.setShopPayPwdFlag("0");
        }

    }

    @Override
    public void onClick(View view) {
        if (view == (ImageView) this.getCachedView(R.id.ivTitleBarRight)) {
            String helpUrl = H5UrlConfig.INSTANCE.getShopWithdrawHelpUrl();
            String shopId = ShopSession.INSTANCE.getShopId();
            // The help page gets the shop id appended as a query parameter to the configured URL.
            AnkoInternals.internalStartActivity(this, CommonH5Activity.class, new Pair[]{TuplesKt.to("url", helpUrl + "?shopId=" + shopId)});
        } else {
            if (view == (TextView) this.getCachedView(R.id.tvAllWithdrawal)) {
                AccountInfoResponse info = accountInfo;
                // "Withdraw all" copies the balance into the input only when it is positive. An
                // empty balance shows a toast, and a zero or negative balance does nothing.
                if (!TextUtils.isEmpty(info != null ? info.getBalance() : null)) {
                    info = accountInfo;
                    String balance;
                    Double balanceValue;
                    if (info != null && (balance = info.getBalance()) != null) {
                        balanceValue = Double.parseDouble(balance);
                    } else {
                        balanceValue = null;
                    }

                    if (balanceValue == null) {
                        throw new NullPointerException();
                    }

                    if (balanceValue > (double) 0) {
                        EditText amountInput = (EditText) this.getCachedView(R.id.etWithdrawAmount);
                        info = accountInfo;
                        // Setting the text fires the watcher above, so filling in the balance also
                        // requests a quote for it.
                        amountInput.setText(info != null ? info.getBalance() : null);
                        amountInput = (EditText) this.getCachedView(R.id.etWithdrawAmount);
                        info = accountInfo;
                        Integer balanceLength = null;
                        if (info != null) {
                            String currentBalance = info.getBalance();
                            if (currentBalance != null) {
                                balanceLength = currentBalance.length();
                            }
                        }

                        if (balanceLength == null) {
                            throw new NullPointerException();
                        }

                        // Moves the cursor to the end of the inserted balance. Example: for
                        // "120.50" the selection index is 6.
                        amountInput.setSelection(balanceLength.intValue());
                    }
                } else {
                    this.showToast("余额不足");
                }
            } else if (view == (TextView) this.getCachedView(R.id.tvWithdrawalAgreement)) {
                AnkoInternals.internalStartActivity(this, CommonH5Activity.class, new Pair[]{TuplesKt.to("title", "提现协议"), TuplesKt.to("url", H5UrlConfig.INSTANCE.getAgreementUrl1())});
            } else if (view == (Button) this.getCachedView(R.id.btnWithdraw)) {
                CheckBox agreementBox = (CheckBox) this.getCachedView(R.id.cbWithdrawalAgreement);
                // The agreement checkbox must be ticked before any amount check is made.
                if (!agreementBox.isChecked()) {
                    this.showToast("请先阅读并同意提现协议");
                    return;
                }

                EditText amountInput = (EditText) this.getCachedView(R.id.etWithdrawAmount);
                Editable text = amountInput.getText();
                String amount = StringsKt.trim(text).toString();
                if (TextUtils.isEmpty(amount)) {
                    this.showToast("请输入提现金额");
                    return;
                }

                if (StringsKt.startsWith(amount, ".", false)) {
                    this.showToast("请输入正确金额格式");
                    return;
                }

                // A leading zero is allowed only when a '.' (char 46) follows it. Example: "05" is
                // rejected and "0.5" passes. A single "0" is not caught here.
                if (amount.length() > 1 && StringsKt.startsWith(amount, "0", false) && amount.charAt(1) != 46) {
                    this.showToast("请输入正确金额格式");
                    return;
                }

                AccountInfoResponse info = accountInfo;
                // Balance, maximum and minimum must all be present before any of them is parsed.
                // Each missing value has its own toast.
                if (TextUtils.isEmpty(info != null ? info.getBalance() : null)) {
                    this.showToast("提现余额不能为空");
                    return;
                }

                info = accountInfo;
                if (TextUtils.isEmpty(info != null ? info.getMaxWithdrawAmount() : null)) {
                    this.showToast("最大提现金额不能为空");
                    return;
                }

                info = accountInfo;
                if (TextUtils.isEmpty(info != null ? info.getMinWithdrawAmount() : null)) {
                    this.showToast("最小提现金额不能为空");
                    return;
                }

                info = accountInfo;
                String balance;
                Double balanceValue;
                if (info != null && (balance = info.getBalance()) != null) {
                    balanceValue = Double.parseDouble(balance);
                } else {
                    balanceValue = null;
                }

                if (balanceValue == null) {
                    throw new NullPointerException();
                }

                // This branch needs a positive balance and an amount no greater than it. Either
                // failure falls through to the single "insufficient balance" toast at the end.
                if (!(balanceValue <= 0)) {
                    double inputAmount = Double.parseDouble(amount);
                    info = accountInfo;
                    String currentBalance;
                    Double balanceLimit;
                    if (info != null && (currentBalance = info.getBalance()) != null) {
                        balanceLimit = Double.parseDouble(currentBalance);
                    } else {
                        balanceLimit = null;
                    }

                    if (balanceLimit == null) {
                        throw new NullPointerException();
                    }

                    if (!(inputAmount > balanceLimit)) {
                        double amountForMax = Double.parseDouble(amount);
                        info = accountInfo;
                        String maxWithdrawAmount;
                        Double maxValue;
                        if (info != null && (maxWithdrawAmount = info.getMaxWithdrawAmount()) != null) {
                            maxValue = Double.parseDouble(maxWithdrawAmount);
                        } else {
                            maxValue = null;
                        }

                        if (maxValue == null) {
                            throw new NullPointerException();
                        }

                        // Unlike the watcher, these checks always run and name the configured
                        // limit in the toast, for example the maximum "5000".
                        if (amountForMax > maxValue) {
                            StringBuilder builder = (new StringBuilder()).append("单笔提现金额不能大于");
                            info = accountInfo;
                            this.showToast(builder.append(info != null ? info.getMaxWithdrawAmount() : null).toString());
                            return;
                        }

                        double amountForMin = Double.parseDouble(amount);
                        info = accountInfo;
                        String minWithdrawAmount;
                        Double minValue;
                        if (info != null && (minWithdrawAmount = info.getMinWithdrawAmount()) != null) {
                            minValue = Double.parseDouble(minWithdrawAmount);
                        } else {
                            minValue = null;
                        }

                        if (minValue == null) {
                            throw new NullPointerException();
                        }

                        if (amountForMin < minValue) {
                            StringBuilder builder = (new StringBuilder()).append("单笔提现金额不能小于");
                            info = accountInfo;
                            this.showToast(builder.append(info != null ? info.getMinWithdrawAmount() : null).toString());
                            return;
                        }

                        info = accountInfo;
                        String maxWithdrawCount;
                        Integer maxCount;
                        if (info != null && (maxWithdrawCount = info.getMaxWithdrawCount()) != null) {
                            maxCount = Integer.parseInt(maxWithdrawCount);
                        } else {
                            maxCount = null;
                        }

                        if (maxCount == null) {
                            throw new NullPointerException();
                        }

                        // maxWithdrawCount is parsed with Integer.parseInt, so a non-integer
                        // string throws. A value below 1 blocks the withdrawal.
                        if (maxCount.intValue() < 1) {
                            this.showToast("提现次数超限");
                            return;
                        }

                        // Returns with no message when no quote is stored, for example while the
                        // quote for the latest edit is still loading or the watcher rejected the
                        // amount.
                        if (TextUtils.isEmpty(this.paymount)) {
                            return;
                        }

                        ShopSession session = ShopSession.INSTANCE;
                        // Shops with the password flag "1" from showPayStatus go straight to
                        // entry. Any other value means no password is set yet, so the user is
                        // offered the setup screen.
                        if ("1".equals(session != null ? session.getShopPayPwdFlag() : null)) {
                            this.showPasswordDialog();
                            return;
                        }

                        this.showSetPasswordDialog();
                        return;
                    }
                }

                this.showToast("提现余额不足");
                return;
            }
        }

    }

    /**
     * Each call builds a new dialog from realWithdrawAmount and replaces the field. The retry path
     * reaches this method after showWithdrawError has dismissed the previous dialog.
     */
    private final void showPasswordDialog() {
        passwordDialog = WithdrawalPasswordDialog.WithdrawalPasswordDialogFactory.newInstance(realWithdrawAmount);
        WithdrawalPasswordDialog dialog = passwordDialog;
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), "wp");
        }

        dialog = passwordDialog;
        if (dialog != null) {
            // The confirm callback reads appPayId and paymount when it fires, not when the dialog
            // opens, so it uses the quote stored at that moment.
            dialog.setOnConfirmClickListener(password -> {
                CharSequence withdrawAmount = WithdrawActivity.getWithdrawAmount(WithdrawActivity.this);
                // An empty paymount makes the confirm do nothing, so no submit goes out without a
                // quote.
                if (withdrawAmount != null && withdrawAmount.length() != 0) {
                    ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
                    String shopId = ShopSession.INSTANCE.getShopId();
                    if (shopId == null) {
                        throw new NullPointerException();
                    }
                    String payId = WithdrawActivity.getAppPayId(WithdrawActivity.this);
                    String payAmount = WithdrawActivity.getWithdrawAmount(WithdrawActivity.this);
                    if (payAmount == null) {
                        throw new NullPointerException();
                    }
                    // The submit parameters combine shop id, entered password, quoted pay id and
                    // quoted amount. The result comes back through showWithdrawSuccess or
                    // showWithdrawError.
                    String withdrawParams = paramService.payWithPassword(shopId, password, payId, payAmount);
                    WithdrawPresenter withdrawPresenter = WithdrawActivity.getPresenter(WithdrawActivity.this);
                    if (withdrawPresenter != null) {
                        withdrawPresenter.submitWithdraw(withdrawParams);
                    }
                }
                return Unit.INSTANCE;
            });
        }

    }

    private final void showSetPasswordDialog() {
        AndroidDialogsKt.alert(this, builder -> {
            builder.setTitle("温馨提示");
            builder.setMessage("请先设置提现交易密码");
            builder.positiveButton("前往设置", dialog -> {
                dialog.dismiss();
                // Opens password setup with forget_password_type "0"; the negative button just
                // closes the prompt.
                AnkoInternals.internalStartActivity(WithdrawActivity.this, WithdrawalPwdActivity.class, new Pair[]{TuplesKt.to("forget_password_type", "0")});
                return Unit.INSTANCE;
            });
            builder.negativeButton("暂不设置", dialog -> Unit.INSTANCE);
            return Unit.INSTANCE;
        }).show();
    }

    @Override
    public void showWithdrawError(String msg) {
        // Every error closes the password dialog first, so a retry always starts from a new
        // dialog.
        WithdrawalPasswordDialog dialog = passwordDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Only this exact message gets the retry-or-forgot alert. Any other message is not shown
        // by this method.
        if (msg != null && "提现密码错误".equals(msg)) {
            AndroidDialogsKt.alert(this, builder -> {
                builder.setMessage("提现密码错误");
                builder.positiveButton("重新输入", retryDialog -> {
                    retryDialog.dismiss();
                    WithdrawActivity.reopenPasswordDialog(WithdrawActivity.this);
                    return Unit.INSTANCE;
                });
                builder.negativeButton("忘记密码", n -> {
                    n.dismiss();
                    // The forgot-password path opens the same password screen as setup, but passes
                    // no extras.
                    AnkoInternals.internalStartActivity(WithdrawActivity.this, WithdrawalPwdActivity.class, new Pair[0]);
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }).show();
        }

    }

    @Override
    public void showPreInfo(AccountInfoPreResponse info) {
        Button withdrawButton = (Button) this.getCachedView(R.id.btnWithdraw);
        if (withdrawButton != null) {
            // The button is enabled whenever a quote callback arrives, even for a null response.
            withdrawButton.setEnabled(true);
        }

        if (info != null) {
            String payId = info.getAppPayId();
            // A missing pay id is stored as "" so that later string use never sees null.
            if (payId == null) {
                payId = "";
            }

            appPayId = payId;
            realWithdrawAmount = info.getRealwithdrawamount();
            // Storing paymount here is what unblocks the withdraw button and the password confirm.
            paymount = info.getWithdrawamount();
            TextView textView = (TextView) this.getCachedView(R.id.tvWithdrawalFee);
            StringBuilder builder = (new StringBuilder()).append("单笔提现手续费：");
            String value = info.getTxFee();
            textView.setText(builder.append(value).append((char) 20803).toString());
            textView = (TextView) this.getCachedView(R.id.tvWithdrawalTotalFee);
            builder = (new StringBuilder()).append("提现费用合计：");
            value = info.getWithdrawamount();
            textView.setText(builder.append(value).append((char) 20803).toString());
        }

    }

    @Override
    public void showLoading() {
        // Shows the base class's default loading dialog with no message text.
        UenBaseActivity.showLoadingDialogDefault(this, (String) null, false, 3, (Object) null);
    }

    @Override
    public void hideLoading() {
        this.dismissLoadingDialog();
    }

    @Override
    public void showWithdrawSuccess() {
        WithdrawalPasswordDialog dialog = passwordDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // The stored pay id is dropped and the input is cleared, which also fires the watcher and
        // resets the other quote fields.
        appPayId = "";
        EditText amountInput = (EditText) this.getCachedView(R.id.etWithdrawAmount);
        if (amountInput != null) {
            amountInput.setText("");
        }

        // Request code 100 is matched in onActivityResult to reload balance and limits after the
        // result screen closes.
        AnkoInternals.internalStartActivityForResult(this, ResultsActivity.class, 100, new Pair[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK (-1) return from request 100 triggers a reload; cancelling the result
        // screen leaves the old data.
        if (requestCode == 100 && resultCode == -1) {
            this.loadShopInfo();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the password dialog from outliving the activity.
        WithdrawalPasswordDialog dialog = passwordDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void showToast(String msg) {
        // A null message is ignored instead of showing an empty toast.
        if (msg != null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @Override
    public View getCachedView(int viewId) {
        // The cache is built on first use, so any view lookup made before that still works.
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A null result is stored but reads back as absent, so an id missing from the layout is
        // searched again on each call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * It has no state or methods. The public constructor only forwards to the private one and
     * ignores its marker argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
