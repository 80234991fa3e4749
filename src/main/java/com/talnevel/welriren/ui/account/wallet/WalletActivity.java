/*
 * Shows the shop's wallet balance and opens the bill and withdrawal screens. init sets the title
 * and wires both controls to this activity's onClick; initData looks up the shop's audit id from
 * the shop session and parameter service and asks a lazily built withdrawal model for account
 * info. A successful reply reaches showBalance through the static applyAccountInfo, which stores
 * the response and writes its formatted total; a failure shows a toast. Views are looked up
 * through getCachedView, which keeps each found view in a map.
 */
package com.talnevel.welriren.ui.account.wallet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.IWithdrawalModel;
import com.talnevel.welriren.data.api.WithdrawRepository;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.account.wallet.daybook.DayBookActivity;
import com.talnevel.welriren.ui.account.wallet.withdraw.WithdrawActivity;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AddressHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WalletActivity extends UenBaseActivity implements View.OnClickListener {
    /**
     * The last account info shown; stays null until a reply with data arrives.
     */
    private AccountInfoResponse accountInfo;
    private final Lazy wModel$delegate;
    /**
     * Created on the first getCachedView call; maps view ids to views already found.
     */
    private HashMap _$_findViewCache;

    public final void bindClickListeners() {
        ((TextView)this.getCachedView(R.id.tvBill)).setOnClickListener(this);
        ((Button)this.getCachedView(R.id.btnTakeCash)).setOnClickListener(this);
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(tvTitleBarCenter, "tvTitleBarCenter");
        // Sets the title bar text before any click listeners are attached.
        tvTitleBarCenter.setText("\u94b1\u5305");
        this.bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        // Compares against the cached views, so any other view passed in is ignored; new Pair[0]
        // starts the target screen with no extras.
        if(Intrinsics.areEqual(v, (TextView)this.getCachedView(R.id.tvBill))) {
            AnkoInternals.internalStartActivity(this, DayBookActivity.class, new Pair[0]);
        } else if(Intrinsics.areEqual(v, (Button)this.getCachedView(R.id.btnTakeCash))) {
            AnkoInternals.internalStartActivity(this, WithdrawActivity.class, new Pair[0]);
        }

    }

    @Override
    protected void initData() {
        ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopSession.INSTANCE.getShopId();
        // A session without a shop id throws a NullPointerException here, before any request is
        // sent.
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        // The audit id, not the shop id itself, is what the withdrawal request receives.
        String shopAuditId = paramService.queryShopAudit(shopId);
        IWithdrawalModel model = this.getWModel();
        PosListener callback = new PosListener() {

            public void handleAccountInfo(AccountInfoResponse accountInfo) {
                Intrinsics.checkParameterIsNotNull(accountInfo, "accountInfo");
                applyAccountInfo(WalletActivity.this, accountInfo);
            }

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onData(Object result) {
                this.handleAccountInfo((AccountInfoResponse)result);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                String message = throwable.getMessage();
                // Errors without a message are dropped silently, with no toast.
                if(message != null) {
                    Toast toast = Toast.makeText(WalletActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                }

            }

        };
        model.getWithdrawalInfo(shopAuditId, callback);
    }

    private final void showBalance(AccountInfoResponse accountInfo) {
        // A null response leaves both the stored info and the displayed balance unchanged.
        if (accountInfo != null) {
            this.accountInfo = accountInfo;
            TextView tvBalance = (TextView)this.getCachedView(R.id.tvBalance);
            Intrinsics.checkExpressionValueIsNotNull(tvBalance, "tvBalance");
            tvBalance.setText(AddressHelper.instance.formatAmount(accountInfo.getTotalAmount()));
        }

    }

    /**
     * A static bridge that lets the anonymous callback in initData reach the private showBalance.
     */
    public static final void applyAccountInfo(WalletActivity activity, AccountInfoResponse info) {
        activity.showBalance(info);
    }

    private final IWithdrawalModel getWModel() {
        return (IWithdrawalModel)this.wModel$delegate.getValue();
    }

    @Override
    public View getCachedView(int viewId) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        // A view that findViewById cannot find is stored as null and looked up again on the next
        // call, since null is treated as a miss.
        if(view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WalletActivity.class), "wModel", "getWModel()Lcom/talnevel/welriren/data/model/IWithdrawalModel;"))};

    public WalletActivity() {
        final class WModelProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createWModel();
            }

            public final WithdrawRepository createWModel() {
                return new WithdrawRepository(WalletActivity.this);
            }

            WModelProvider() {
                super(0);
            }
        }
        // The repository is not built until getWModel first runs; LazyKt.lazy guards that first
        // creation with a lock, so later calls return the same instance.
        this.wModel$delegate = LazyKt.lazy(new WModelProvider());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_wallet;
    }

}
