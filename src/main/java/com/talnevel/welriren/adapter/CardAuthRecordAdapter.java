/*
 * Binds bank-card records to item_card rows: bank name, debit-or-credit label, masked card number,
 * a bank logo and a card background. BankCardUtils supplies both the number masking and the
 * background lookup by bank name. The logo is fetched with Picasso from a URL built on
 * H5UrlConfig's base address.
 */
package com.talnevel.welriren.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.BankCardRecordResponse.CardInfo;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.talnevel.welriren.utils.BankCardUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 银行卡
 */
public final class CardAuthRecordAdapter extends BaseQuickAdapter<CardInfo, BaseViewHolder> {

    public CardAuthRecordAdapter(List<CardInfo> data) {
        super(R.layout.item_card, data);

        Intrinsics.checkParameterIsNotNull(data, "data");
    }

    @Override
    public void convert(BaseViewHolder helper, CardInfo item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, CardInfo item) {
        if (helper != null) {
            helper.setText(R.id.tvBankName, item != null ? item.getBankName() : null);
        }
        if (helper != null) {
            // Only cardType "0" reads "储蓄卡". Any other value, including a null type or a null
            // item, reads "信用卡".
            helper.setText(R.id.tvCardType, Intrinsics.areEqual(item != null ? item.getCardType() : null, "0") ? "储蓄卡" : "信用卡");
        }
        // maskCardNumber is called with null when the item is null, and its result goes straight
        // into tvCardNum.
        String str = BankCardUtils.INSTANCE.maskCardNumber(item != null ? item.getCardNo() : null);
        if (helper != null) {
            helper.setText(R.id.tvCardNum, str);
        }
        ImageView imgView = helper != null ? ((ImageView) helper.getView(R.id.ivBankLogo)) : null;
        // The logo URL is the configured base, then "/ams/", then the card's bankPicUrl: base B
        // and path p.png give B/ams/p.png. A null item or path is concatenated as the text "null".
        String imgUrl = H5UrlConfig.INSTANCE.getURL() + "/ams/" + (item != null ? item.getBankPicUrl() : null);
        
        // Picasso loads the image asynchronously and shows the launcher icon if the load fails.
        Picasso.get().load(imgUrl)
                .error(R.mipmap.ic_launcher)
                .into(imgView);
        // bg_card_blue is used when there is no item or no bank name; otherwise getBankCardColor
        // chooses the drawable from the bank name.
        int bgData = R.drawable.bg_card_blue;
        if (item != null) {
            String bankName = item.getBankName();
            if (bankName != null) {
                bgData = BankCardUtils.INSTANCE.getBankCardColor(bankName);
            }
        }
        if (helper != null) {
            // The background is set on the view directly, and nothing happens if getView returns
            // null.
            ImageView view = (ImageView) helper.getView(R.id.iv_card_bg);
            if (view != null) {
                view.setBackgroundResource(bgData);
            }
        }
    }

}
