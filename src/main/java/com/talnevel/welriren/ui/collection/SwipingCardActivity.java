/*
 * initData reads the trade type, and init builds the rate and order presenters, wires the number
 * pad and the security-fee box, and asks for the shop's rate. The presenters answer through the
 * view callbacks below, which fill the fee rows, keep the shop fee id in AppGlobal.rateId and set
 * bigShopSelect. confirmReceipt is reached from the confirm text or the pad's complete key; it
 * checks and rounds the amount before asking orderPresenter for an order. showOrder then opens
 * DectectDeviceActivity with that order.
 */
package com.talnevel.welriren.ui.collection;

import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.response.BuySecurityResponse;
import com.talnevel.welriren.data.response.IndustryListResponse;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.response.ShopRateResponse;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.redpacket.RedPacketActivity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.welriren.widget.keyboard.MyNumPan;

import java.math.BigDecimal;
import java.util.List;

/**
 * Amount entry for a card payment: the trade type comes from the home screen ("pos_trade_type"),
 * the shop's rate and, for the quick pass type 304, its limit from the rate presenter; confirming
 * creates the order and hands it to the reader screen ("pos_order").
 */
public class SwipingCardActivity extends UenBaseActivity
        implements SecurityRateContract.SecurityRateView, GenOrderContract.GenOrderView {

    @Bind(R.id.tvPaymentAmount)
    TextView tvPaymentAmount;
    @Bind(R.id.tvConfirmReceipt)
    TextView tvConfirmReceipt;
    @Bind(R.id.tvSelectMerchant)
    TextView tvSelectMerchant;
    @Bind(R.id.tvMerchantName)
    TextView tvMerchantName;
    @Bind(R.id.etPaymentAmount)
    EditText etPaymentAmount;
    @Bind(R.id.tvCollectionCommission)
    TextView tvCollectionCommission;
    @Bind(R.id.tvFundsSafeguardH5)
    TextView tvFundsSafeguardH5;
    @Bind(R.id.tvFundSecurityFee)
    TextView tvFundSecurityFee;
    @Bind(R.id.ivCollect)
    ImageView ivCollect;
    @Bind(R.id.num_pan)
    MyNumPan numPan;
    @Bind(R.id.tv_symbol)
    TextView tvSymbol;
    @Bind(R.id.llAmount)
    LinearLayout llAmount;
    @Bind(R.id.llTradeType)
    LinearLayout llTradeType;
    /**
     * The field name and the view id differ; binding follows R.id.llIsHide.
     */
    @Bind(R.id.llIsHide)
    LinearLayout llInsurance;
    @Bind(R.id.llSingleLimit)
    LinearLayout llSingleLimit;
    @Bind(R.id.llSelectMerchant)
    LinearLayoutCompat llSelectMerchant;
    @Bind(R.id.ivDelete)
    ImageView ivDelete;
    @Bind(R.id.btnSelect)
    ImageButton btnSelect;
    @Bind(R.id.tvTitleBarCenter)
    TextView tvTitleCenter;
    @Bind(R.id.tvTitleBarRight)
    TextView tvTitleRight;
    @Bind(R.id.rlMerchantInfo)
    RelativeLayout rlMerchantInfo;
    @Bind(R.id.tvMerchantFee)
    TextView tvMerchantFee;
    @Bind(R.id.tvServiceFee)
    TextView tvServiceFee;
    @Bind(R.id.rlSecurityFee)
    RelativeLayout rlSecurityFee;
    @Bind(R.id.tvSecurityFee)
    TextView tvSecurityFee;
    @Bind(R.id.llActivityCoupon)
    LinearLayout llActivityCoupon;
    @Bind(R.id.viewLineDeductFee)
    View viewLineDeductFee;
    @Bind(R.id.rlDeductCouponFee)
    RelativeLayout rlDeductCouponFee;
    @Bind(R.id.tvDeductCoupon)
    TextView tvDeductCoupon;
    @Bind(R.id.cbFundSecurityFee)
    AppCompatCheckBox cbFundSecurityFee;

    /**
     * Null when the intent carries none; confirmReceipt then refuses, and the type-304 load is
     * skipped.
     */
    private TradeType posTradeType;
    /**
     * Set once the platform has taken a merchant selection; the order carries it as "1".
     */
    private boolean bigShopSelect;
    /**
     * Both presenters are made in init and report back through the two view interfaces this class
     * implements.
     */
    private RatePresenterImpl ratePresenter;
    private GenOrderPresenter orderPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_swiping_card;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // getParcelableExtra returns null for a missing extra, leaving posTradeType null.
            posTradeType = getIntent().getParcelableExtra("pos_trade_type");
        }
    }

    @Override
    protected void init() {
        tvTitleCenter.setText("收款");
        ratePresenter = new RatePresenterImpl(this, this);
        orderPresenter = new GenOrderPresenter(this, this, null);
        // The pad types into etPaymentAmount; its complete key and tvConfirmReceipt both lead to
        // confirmReceipt.
        numPan.bindEditText(etPaymentAmount);
        numPan.setOnCompleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceipt();
            }
        });
        // The security fee is priced for the amount entered when the box is ticked.
        cbFundSecurityFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read as typed, untrimmed and unrounded, unlike the amount confirmReceipt sends.
                String amount = etPaymentAmount.getText().toString();
                if (isChecked && !TextUtils.isEmpty(amount)) {
                    ratePresenter.updateShop(amount, ShopSession.INSTANCE.getShopId(), "dzgp");
                } else {
                    // Unticking, or ticking with no amount yet, hides the fee row instead of
                    // pricing it.
                    ViewUtils.hide(rlSecurityFee);
                }
            }
        });
        String shopId = ShopSession.INSTANCE.getShopId();
        // The shop's rate is requested for every trade type, and even when none was passed.
        ratePresenter.loadRate(shopId);
        // Only the quick pass type has a single limit and fee of its own.
        if (posTradeType != null && posTradeType.getType() == 304) {
            ratePresenter.loadIndustry(shopId);
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvConfirmReceipt:
                confirmReceipt();
                break;
            case R.id.tvSelectMerchant:
                // The selection goes with the trade type's code, or an empty string when no type
                // was passed.
                ratePresenter.saveSecurity(ShopSession.INSTANCE.getShopId(), "", "1",
                        posTradeType != null ? posTradeType.getPosTradeTypeCode() : "");
                break;
            case R.id.ivDelete:
                // Clearing the field also empties what the pad edits and what the checkbox
                // listener reads.
                etPaymentAmount.setText("");
                break;
            case R.id.tvFundsSafeguardH5:
                WebViewLauncher.INSTANCE.openInsurancePage(this);
                break;
            case R.id.tvFundSecurityFee:
                WebViewLauncher.INSTANCE.openWebPage(this, "保障服务协议", H5UrlConfig.INSTANCE.getInsuProtocolsUrl());
                break;
            case R.id.tvCouponsBalance:
                startActivity(new Intent(this, RedPacketActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A positive amount and a trade type are needed; the order is then made for the bound terminal.
     */
    private void confirmReceipt() {
        String amount = etPaymentAmount.getText().toString().trim();
        // Empty, zero and negative amounts stop here; for example, "0" and "0.00" both have signum
        // 0.
        if (TextUtils.isEmpty(amount) || new BigDecimal(amount).signum() <= 0) {
            showToast("请输入收款金额");
            return;
        }
        // Checked after the amount, so a missing amount is reported first.
        if (posTradeType == null) {
            showToast("交易类型异常，请重新操作");
            return;
        }
        // The readers and the result screen take the amount in yuan with two decimals.
        amount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        String phone = UserSession.INSTANCE.getPhoneNumber();
        // Without a bound terminal the order still goes to the reader screen, which refuses it.
        String terminal = AppHolder.INSTANCE.getActivityCode();
        // A null phone or terminal is sent as an empty string, so the presenter never gets null
        // for either.
        orderPresenter.createOrder(amount, phone == null ? "" : phone, posTradeType,
                terminal == null ? "" : terminal, bigShopSelect);
    }

    @Override
    public void showOrder(PosOrder order) {
        // This screen is not finished, so it stays beneath the reader screen on the back stack.
        Intent intent = new Intent(this, DectectDeviceActivity.class);
        intent.putExtra("pos_order", order);
        startActivity(intent);
    }

    @Override
    public void showOrderError() {
        // A failed order only clears the amount; no message is shown here.
        etPaymentAmount.setText("");
    }

    @Override
    public void showRateStatus(boolean success, String limit, String fee) {
        // On success the single-limit row appears with the fee in tvServiceFee; on failure the row
        // is hidden.
        if (success) {
            ViewUtils.show(llSingleLimit);
            tvServiceFee.setText(fee);
        } else {
            ViewUtils.hide(llSingleLimit);
        }
    }

    @Override
    public void hideEmpty() {
        // Nothing in this screen sets bigShopSelect back to false, so every later order made here
        // carries it.
        bigShopSelect = true;
        ViewUtils.show(rlMerchantInfo);
    }

    @Override
    public void showEmpty() {
        // Only hides the single-limit row; bigShopSelect and the merchant info row are left as
        // they are.
        ViewUtils.hide(llSingleLimit);
    }

    @Override
    public void showShopRate(ShopRateResponse response) {
        tvCollectionCommission.setText(response.getAlias());
        // The fee id goes into the app-wide AppGlobal.rateId, overwriting any earlier value.
        AppGlobal.rateId = response.getShopFeeId();
    }

    @Override
    public void showIndustryList(List<? extends IndustryListResponse.IndustryBean> industries, boolean refresh) {
        // Only the first entry's alias is shown; a null or empty list leaves tvMerchantFee as it
        // was.
        if (industries != null && !industries.isEmpty()) {
            tvMerchantFee.setText(industries.get(0).getAlias());
        }
    }

    @Override
    public void showRateError(ApiError error) {
        // Unticking fires the checkbox listener, which hides the security-fee row; if the box was
        // already off, nothing fires.
        cbFundSecurityFee.setChecked(false);
        showToast(error.getMsg());
    }

    @Override
    public void showSecurityInfo(BuySecurityResponse response) {
        ViewUtils.show(rlSecurityFee);
        // The premium is shown exactly as the reply gives it, with no formatting.
        tvSecurityFee.setText(response.getPrmAmount());
    }

    @Override
    public void showLoading() {
        showLoadingDialog("", false);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        // A short toast, used both for the local checks in confirmReceipt and for the error text
        // in showRateError.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
