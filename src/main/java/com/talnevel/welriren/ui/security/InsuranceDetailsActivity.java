/*
 * Shows the details of one insurance policy linked to a trade. The trade number comes in as the
 * "trade_no" Intent extra, the shared param service turns it into request params, and the
 * presenter loads the details. The presenter replies through showInsuranceDetails, which fills the
 * text views. The claims label opens the insurance protocol web page. Views are found through a
 * per-activity cache keyed by resource id.
 */
package com.talnevel.welriren.ui.security;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;
import com.talnevel.welriren.global.WebViewLauncher;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class InsuranceDetailsActivity extends UenBaseActivity implements View.OnClickListener, CapitalSecurityContract.View2 {
    /**
     * A Kotlin companion instance with no members beyond its constructors.
     */
    public static final InsuranceDetailsCompanion companion = new InsuranceDetailsCompanion(null);
    /**
     * Created in initData; it stays null until then, which is why init checks it.
     */
    private CapitalSecurityContract.Presenter presenter;
    /**
     * Map from view id to the view found for it; created on the first getCachedView call.
     */
    private HashMap viewCache;
    /**
     * Null when the activity was started without an Intent or without the "trade_no" extra.
     */
    private String tradeNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance_details;
    }

    @Override
    protected void init() {
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitleBarCenter");
        textView.setText("保单详情");
        Intent intent = getIntent();
        this.tradeNo = intent != null ? intent.getStringExtra("trade_no") : null;
        ((TextView) getCachedView(R.id.tvClaimsThat)).setOnClickListener(this);
        // String.valueOf turns a null tradeNo into the text "null", so a request is still built
        // when the extra is missing.
        String params = UenParamServiceProvider.INSTANCE.getParamService().queryTradeDetail(String.valueOf(this.tradeNo));
        CapitalSecurityContract.Presenter presenter2 = this.presenter;
        // presenter is set in initData; the null check skips loading if that has not happened
        // yet.
        if (presenter2 != null) {
            presenter2.loadInsuranceDetails(params);
        }
    }

    @Override
    protected void initData() {
        UenBaseActivity uenBaseActivity = this;
        // This activity serves both as the View2 that receives results and as the host activity.
        this.presenter = new CapitalSecurityPresenter(this, uenBaseActivity);
    }

    @Override
    public void onClick(View view) {
        // Only the claims label is registered with this listener; it is matched against the cached
        // view instance.
        if (Intrinsics.areEqual(view, (TextView) getCachedView(R.id.tvClaimsThat))) {
            // A null protocol URL becomes the string "null" here.
            String str = String.valueOf(H5UrlConfig.INSTANCE.getInsuProtocolsUrl());
            WebViewLauncher webViewLauncher = WebViewLauncher.INSTANCE;
            Application application = getApplication();
            Intrinsics.checkExpressionValueIsNotNull(application, "application");
            webViewLauncher.openWebPage(application, "理赔说明", str);
        }
    }

    /**
     * Money fields get a "￥ " prefix and insDayNum gets an "h" suffix; for example, prm 12.5 shows
     * as "￥ 12.5" and insDayNum 24 as "24h". A null getter result shows as "null" inside these
     * strings.
     */
    private final void renderDetails(InsuranceDetailsResponse insuranceDetailsResponse) {
        TextView textView = (TextView) getCachedView(R.id.tradAmount);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tradAmount");
        textView.setText("￥ " + insuranceDetailsResponse.getTradAmount());
        TextView textView2 = (TextView) getCachedView(R.id.tradTime);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "tradTime");
        textView2.setText(insuranceDetailsResponse.getTradTime());
        TextView textView3 = (TextView) getCachedView(R.id.arrivalTime);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "arrivalTime");
        textView3.setText(insuranceDetailsResponse.getArrivalTime());
        TextView textView4 = (TextView) getCachedView(R.id.plyno);
        Intrinsics.checkExpressionValueIsNotNull(textView4, "plyno");
        textView4.setText(insuranceDetailsResponse.getPlyno());
        TextView textView5 = (TextView) getCachedView(R.id.prm);
        Intrinsics.checkExpressionValueIsNotNull(textView5, "prm");
        textView5.setText("￥ " + insuranceDetailsResponse.getPrm());
        TextView textView6 = (TextView) getCachedView(R.id.amt);
        Intrinsics.checkExpressionValueIsNotNull(textView6, "amt");
        textView6.setText("￥ " + insuranceDetailsResponse.getAmt());
        TextView textView7 = (TextView) getCachedView(R.id.appTime);
        Intrinsics.checkExpressionValueIsNotNull(textView7, "appTime");
        textView7.setText(insuranceDetailsResponse.getAppTime());
        TextView textView8 = (TextView) getCachedView(R.id.insBeginTime);
        Intrinsics.checkExpressionValueIsNotNull(textView8, "insBeginTime");
        textView8.setText(insuranceDetailsResponse.getInsBeginTime());
        TextView textView9 = (TextView) getCachedView(R.id.insEndTime);
        Intrinsics.checkExpressionValueIsNotNull(textView9, "insEndTime");
        textView9.setText(insuranceDetailsResponse.getInsEndTime());
        TextView textView10 = (TextView) getCachedView(R.id.insDayNum);
        Intrinsics.checkExpressionValueIsNotNull(textView10, "insDayNum");
        textView10.setText(insuranceDetailsResponse.getInsDayNum() + "h");
        TextView textView11 = (TextView) getCachedView(R.id.comPensateAmount);
        Intrinsics.checkExpressionValueIsNotNull(textView11, "comPensateAmount");
        textView11.setText("￥ " + insuranceDetailsResponse.getComPensateAmount());
    }

    @Override
    public void showInsuranceDetails(InsuranceDetailsResponse insuranceDetailsResponse) {
        // A null response is ignored, so the views keep whatever text they already had.
        if (insuranceDetailsResponse != null) {
            renderDetails(insuranceDetailsResponse);
        }
    }

    @Override
    public void onSwitchUpdated() {
    }

    @Override
    public void showLoading() {
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override
    public void hideLoading() {
        // Closes the dialog opened by showLoading.
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String str) {
        // A null message produces no toast.
        if (str != null) {
            Toast makeText = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            makeText.show();
            Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText…         show()\n        }");
        }
    }

    /**
     * On the first lookup of an id, findViewById runs and its result is stored. A stored null does
     * not count as a hit, so ids that are not in the layout are searched again on every call.
     */
    @Override
    public View getCachedView(int i) {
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

    /**
     * Has no state or behaviour; the private constructor plus the marker overload let only the
     * outer class's static field create the single instance.
     */
    public static final class InsuranceDetailsCompanion {
        private InsuranceDetailsCompanion() {
        }

        public InsuranceDetailsCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
