/*
 * Binds insurance channel rows into a BaseQuickAdapter list using the given layout. Each row's
 * check icon shows whether its channel is open, and tapping the name opens the insurance protocol
 * page. For a channel that is not open, the icon stays enabled. Tapping it flips a per-row tag,
 * copies the new state into the adapter-wide checked flag and reports it to the optional
 * SwitchListener. Open or null channels get a disabled icon. The checked flag is shared by all
 * rows and reset to false on every bind.
 */
package com.talnevel.welriren.ui.security;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.ui.webview.H5UrlConfig;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class InsuranceListAdapter extends BaseQuickAdapter {
    /**
     * Shared by every row: each bind resets it to false, and an icon tap sets it to that row's new
     * state.
     */
    private boolean checked;
    private final Context context;
    private final int resId;
    private final ArrayList<InsuranceChannelResponse.Channel> channels;
    /**
     * May be null; toggles are reported only when a listener was supplied.
     */
    private final SwitchListener listener;

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        // The adapter's items must be Channel objects; any other type throws ClassCastException
        // here.
        bindItem(baseViewHolder, (InsuranceChannelResponse.Channel) item);
    }

    public final Context getContext() {
        return this.context;
    }

    public final SwitchListener getListener() {
        return this.listener;
    }

    public InsuranceListAdapter(Context context, int resId, ArrayList<InsuranceChannelResponse.Channel> list, SwitchListener listener) {
        // The base adapter inflates resId for each row and reads items from the list.
        super(resId, list);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.context = context;
        this.resId = resId;
        this.channels = list;
        this.listener = listener;
    }

    public final void setChecked(boolean z) {
        this.checked = z;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    protected void bindItem(final BaseViewHolder baseViewHolder, InsuranceChannelResponse.Channel channel) {
        // Every use of the holder is null-guarded, so a null holder binds nothing.
        ImageView imageView2 = baseViewHolder != null ? (ImageView) baseViewHolder.getView(R.id.ivCheck) : null;
        if (imageView2 != null) {
            // An open channel shows the checked icon; a closed or null channel shows the unchecked
            // one.
            imageView2.setImageResource((channel == null || !channel.isOpen()) ? R.drawable.ic_insurance_uncheck : R.drawable.ic_insurance_check);
        }
        if (baseViewHolder != null) {
            baseViewHolder.setOnClickListener(R.id.tvInsuranceName, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String url = String.valueOf(H5UrlConfig.INSTANCE.getInsuProtocolsUrl());
                    WebViewLauncher.INSTANCE.openWebPage(InsuranceListAdapter.this.getContext(), "资金保障服务", url);
                }
            });
        }
        // Rebinding any row, for example while scrolling, clears the shared flag no matter what
        // was tapped earlier.
        this.checked = false;
        if (channel != null && !channel.isOpen()) {
            ImageView imageView3 = baseViewHolder != null ? (ImageView) baseViewHolder.getView(R.id.ivCheck) : null;
            if (imageView3 != null) {
                imageView3.setEnabled(true);
                // The tag starts false on each bind. A first tap makes it true and shows the
                // checked icon, and the listener gets true; a second tap brings both back to
                // false.
                imageView3.setTag(R.id.ivCheck, Boolean.FALSE);
            }
            if (baseViewHolder != null) {
                baseViewHolder.setOnClickListener(R.id.ivCheck, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Flips this row's state, stores it in the shared flag, redraws the icon to
                        // match it, and then tells the listener the new state.
                        ImageView checkView = (ImageView) baseViewHolder.getView(R.id.ivCheck);
                        // The per-row tag is the source of truth; the shared flag is inverted only
                        // when the icon view cannot be found.
                        boolean rowChecked = checkView != null
                                ? !Boolean.TRUE.equals(checkView.getTag(R.id.ivCheck))
                                : !InsuranceListAdapter.this.isChecked();
                        InsuranceListAdapter.this.setChecked(rowChecked);
                        if (checkView != null) {
                            checkView.setTag(R.id.ivCheck, Boolean.valueOf(rowChecked));
                            // The shared flag was just set to rowChecked, so the icon matches this
                            // row's new state.
                            checkView.setImageResource(InsuranceListAdapter.this.isChecked() ? R.drawable.ic_insurance_check : R.drawable.ic_insurance_uncheck);
                        }
                        SwitchListener switchListener = InsuranceListAdapter.this.getListener();
                        if (switchListener != null) {
                            switchListener.onSwitchToggled(InsuranceListAdapter.this.isChecked());
                        }
                    }
                });
            }
        } else if (baseViewHolder != null) {
            // Open or null channels get a disabled icon and no click listener is added to it in
            // this branch.
            ImageView imageView = (ImageView) baseViewHolder.getView(R.id.ivCheck);
            if (imageView != null) {
                imageView.setEnabled(false);
            }
        }
    }
}
