/*
 * Shows details of the signed-in user's terminal and decides from a server reply whether a help
 * icon appears in the title bar. init writes the title, the terminal number and a type label from
 * AppHolder, prepares the hidden right icon, then calls initExtras and loadTerminalInfo.
 * loadTerminalInfo builds a request from the session phone number, shows a loading dialog in
 * onStatus, hides it on either outcome and reveals the icon only when unbindFlag is "1". Tapping
 * the icon opens TerminalExplainActivity with request 101, and a RESULT_OK from it closes this
 * screen. The deal and terminal models are lazy holders built in the constructor.
 */
package com.talnevel.welriren.ui.terminal;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.DealApi;
import com.talnevel.welriren.data.api.TerminalApi;
import com.talnevel.welriren.data.api.TerminalRemoteService;
import com.talnevel.welriren.data.response.MyTerminalResponse;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.view.ViewUtils;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * 我的机具 - 机具详情
 */
public final class MyTerminalInfoActivity extends UenBaseActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Both holders only keep a factory; terminalModel gets its instance on the first
     * loadTerminalInfo call.
     */
    private final Lazy dealModel;
    private final Lazy terminalModel;
    static final KProperty[] modelProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyTerminalInfoActivity.class), "dealModel", "getDealModel()Lcom/talnevel/welriren/data/model/IDealModel;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MyTerminalInfoActivity.class), "terminalModel", "getTerminalModel()Lcom/talnevel/welriren/data/model/ITerminalModel;"))
    };
    private HashMap viewCache;

    /**
     * Called with the outer instance from the listener callbacks to dismiss the dialog shown in
     * onStatus.
     */
    public static final void hideLoading(MyTerminalInfoActivity activity) {
        activity.dismissLoadingDialog();
    }

    @Override
    protected void init() {
        TextView titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
        titleView.setText("我的机具");

        ImageView rightIcon = (ImageView) getCachedView(R.id.ivTitleBarRight);
        Intrinsics.checkExpressionValueIsNotNull(rightIcon, "ivTitleBarRight");
        // The icon starts hidden; its image and click handler are set now so it already works if
        // the fetch later shows it.
        ViewUtils.hide(rightIcon);

        ((ImageView) getCachedView(R.id.ivTitleBarRight)).setImageResource(com.talnevel.welriren.R.drawable.swiping_question_mark);
        ((ImageView) getCachedView(R.id.ivTitleBarRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnkoInternals.internalStartActivityForResult(MyTerminalInfoActivity.this, TerminalExplainActivity.class, 101, new Pair[0]);
            }
        });

        TextView tvTerminal = (TextView) getCachedView(R.id.tvTerminalNo);
        Intrinsics.checkExpressionValueIsNotNull(tvTerminal, "tvTerminalNo");
        tvTerminal.setText(AppHolder.INSTANCE.getActivityCode());
        String appBtSupport = AppHolder.INSTANCE.getBtSupport();
        // areEqual is null-safe, so a null or any value other than "1" takes the else branch and
        // shows the activity name.
        if (Intrinsics.areEqual(appBtSupport, "1")) {
            TextView tvTerminalType = (TextView) getCachedView(R.id.tvTerminalType);
            Intrinsics.checkExpressionValueIsNotNull(tvTerminalType, "tvTerminalType");
            DeviceConfig deviceType = AppHolder.INSTANCE.getActivityType();
            // With no device config the text is null, which a TextView displays as empty.
            String terminalTypeName = deviceType != null ? deviceType.getDisplayName() : null;
            tvTerminalType.setText(terminalTypeName);
        } else {
            TextView tvTerminalType = (TextView) getCachedView(R.id.tvTerminalType);
            Intrinsics.checkExpressionValueIsNotNull(tvTerminalType, "tvTerminalType");
            String terminalTypeName = AppHolder.INSTANCE.getActivityName();
            tvTerminalType.setText(terminalTypeName);
        }
        initExtras();
        // The local fields are already filled, so a failed fetch still leaves number and type on
        // screen.
        loadTerminalInfo();
    }

    private final void loadTerminalInfo() {
        ShopApi api = UenParamServiceProvider.INSTANCE.getParamService();
        String it = UserSession.INSTANCE.getPhoneNumber();
        // A null phone number becomes an empty string before the request string is built.
        String params = api.queryByPhone("199009", it == null ? "" : it);

        getTerminalModel().fetchMyTerminal(params, (new PosListener() {
            @Override
            public void onData(Object result) {
                // The result is cast to MyTerminalResponse; a null one fails the parameter check
                // in onSuccess.
                onSuccess((MyTerminalResponse) result);
            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                // Shows the base activity's default loading dialog, which hideLoading clears on
                // both outcomes.
                UenBaseActivity.showLoadingDialogDefault(MyTerminalInfoActivity.this, null, false, 3, null);
            }

            public void onSuccess(MyTerminalResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                hideLoading(MyTerminalInfoActivity.this);
                String unbindFlag = t.getUnbindFlag();
                // Any other flag, including null, leaves the icon hidden, and nothing here hides
                // it again once shown.
                if (Intrinsics.areEqual(unbindFlag, "1")) {
                    ImageView ivTitleBarRight = (ImageView) MyTerminalInfoActivity.this.getCachedView(R.id.ivTitleBarRight);
                    Intrinsics.checkExpressionValueIsNotNull(ivTitleBarRight, "ivTitleBarRight");
                    ViewUtils.show(ivTitleBarRight);
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                hideLoading(MyTerminalInfoActivity.this);
                String msg = throwable.getMsg();
                // The error text comes from getMsg; a null message throws at this check before any
                // toast.
                Intrinsics.checkExpressionValueIsNotNull(msg, "throwable.msg");
                ViewUtils.showToast(msg);
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.welriren.R.layout.terminal_activity_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) from the explanation screen started with request 101 finishes this
        // activity.
        if (requestCode == 101 && resultCode == -1) {
            finish();
        }
    }

    private final TerminalApi getTerminalModel() {
        // The first call runs TerminalModelFactory; later calls return the same
        // TerminalRemoteService.
        return (TerminalApi) this.terminalModel.getValue();
    }

    @Override
    public View getCachedView(int topViewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(topViewId);
        // Same per-id memo as the other screens: a view is looked up once and reused, while a
        // stored null is looked up again.
        if (view == null) {
            view = findViewById(topViewId);
            this.viewCache.put(topViewId, view);
        }
        return view;
    }

    @Override
    protected void initData() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void initExtras() {
    }

    /**
     * Each factory captures this activity, and LazyKt.lazy defers running it until the first
     * getValue, so no model is built during construction.
     */
    public MyTerminalInfoActivity() {
        final class DealModelFactory extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createDealModel();
            }

            public final DealApi createDealModel() {
                // The deal model is bound to this activity when first requested.
                return new DealApi(MyTerminalInfoActivity.this);
            }

            DealModelFactory() {
                super(0);
            }
        }
        this.dealModel = LazyKt.lazy(new DealModelFactory());

        final class TerminalModelFactory extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createTerminalModel();
            }

            public final TerminalRemoteService createTerminalModel() {
                // The terminal model is bound to this activity; getTerminalModel casts it to
                // TerminalApi.
                return new TerminalRemoteService(MyTerminalInfoActivity.this);
            }

            TerminalModelFactory() {
                super(0);
            }
        }
        this.terminalModel = LazyKt.lazy(new TerminalModelFactory());
    }
}
