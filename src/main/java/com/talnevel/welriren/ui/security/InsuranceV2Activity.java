/*
 * Shows the fund security service screen and decides whether the title bar's right icon, which
 * opens ServiceManagementActivity, is visible. In init it takes the first channel from the
 * InsuranceManager singleton when channels exist. It shows the icon if that channel's
 * viewPermission equals "1" and hides it for any other non-empty value. With no channel, or a null
 * or empty viewPermission, the icon keeps the visibility set in the layout. Views come from an
 * id-keyed cache.
 */
package com.talnevel.welriren.ui.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class InsuranceV2Activity extends UenBaseActivity implements View.OnClickListener {
    /**
     * The first channel from InsuranceManager; it stays null when there are no channels or no
     * response.
     */
    private InsuranceChannelResponse.Channel selectedChannel;
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_v2;
    }

    @Override
    protected void init() {
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
        textView.setText("资金安全延迟保障服务");
        ((ImageView) getCachedView(R.id.ivTitleBarRight)).setImageResource(R.drawable.ic_insurance_next);
        // The click listener is attached before the visibility decision, so it is in place even
        // when the icon ends up hidden.
        setupListeners();
        InsuranceManager instance = InsuranceManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "InsuranceManager.getInstance()");
        if (instance.hasChannels()) {
            InsuranceManager instance2 = InsuranceManager.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance2, "InsuranceManager.getInstance()");
            if (instance2.getInsuranceChannelResponse() != null) {
                InsuranceManager instance3 = InsuranceManager.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance3, "InsuranceManager.getInstance()");
                InsuranceChannelResponse insuranceChannelResponse = instance3.getInsuranceChannelResponse();
                Intrinsics.checkExpressionValueIsNotNull(insuranceChannelResponse, "InsuranceManager.getInst\u2026.insuranceChannelResponse");
                // Needs the channel list to have at least one entry whenever hasChannels() is
                // true; get(0) throws on an empty list.
                this.selectedChannel = insuranceChannelResponse.getChannels().get(0);
            }
        }
        CharSequence viewPermission = this.selectedChannel != null ? this.selectedChannel.getViewPermission() : null;
        // The 1/0 expression is 1 for a null or empty permission, so this branch runs only when
        // viewPermission has text.
        if ((viewPermission == null || viewPermission.length() == 0 ? 1 : 0) == 0) {
            if (Intrinsics.areEqual(this.selectedChannel != null ? this.selectedChannel.getViewPermission() : null, "1")) {
                ImageView imageView = (ImageView) getCachedView(R.id.ivTitleBarRight);
                Intrinsics.checkExpressionValueIsNotNull(imageView, "ivTitleBarRight");
                ViewUtils.show(imageView);
                // Returning here skips the hide call below.
                return;
            }
            ImageView imageView2 = (ImageView) getCachedView(R.id.ivTitleBarRight);
            Intrinsics.checkExpressionValueIsNotNull(imageView2, "ivTitleBarRight");
            ViewUtils.hide(imageView2);
        }
    }

    @Override
    protected void initData() {
    }

    private final void setupListeners() {
        ((ImageView) getCachedView(R.id.ivTitleBarRight)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (Intrinsics.areEqual(view, (ImageView) getCachedView(R.id.ivTitleBarRight))) {
            // Starts ServiceManagementActivity with no extras.
            AnkoInternals.internalStartActivity(this, ServiceManagementActivity.class, new Pair[0]);
        }
    }

    @Override
    public View getCachedView(int i) {
        // Same cache as the other activities: a null result from findViewById is stored but does
        // not count as a hit, so it is looked up again on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
