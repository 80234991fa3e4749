/*
 * Shows an explanation screen whose button opens an unbind dialog, and sends an unbind request
 * when the user confirms. Declining in the dialog closes the screen without a request. The
 * request's parameter string comes from the param service, built from session values and the
 * dialog's text. On success the session's terminal data is cleared, the deal activity is marked, a
 * sticky event is posted and the screen closes with an OK result; on failure only a toast with the
 * error message appears.
 */
package com.talnevel.welriren.ui.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.TerminalApi;
import com.talnevel.welriren.data.api.TerminalRemoteService;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.widget.dialog.TerminalUnBundleDialog;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class TerminalExplainActivity extends UenBaseActivity {

    /**
     * Maps view ids to the views found for them; the map is created on the first lookup, not at
     * construction.
     */
    private HashMap viewCache;

    /**
     * The remote service is built from this activity the first time getTerminalModel is called.
     */
    private final Lazy terminalModel = LazyKt.lazy(new TerminalModelInitializer());

    @Override
    protected int getLayoutId() {
        return R.layout.terminal_activity_explain;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        // Views are read through the cache, so repeated lookups of the same id skip findViewById.
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        tvTitleBarCenter.setText("说明");
        ((Button) getCachedView(R.id.btnUnBundle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TerminalUnBundleDialog dialog = TerminalUnBundleDialog.TerminalUnBundleFactory.newInstance();
                // The dialog is tagged with this activity's simple class name in the fragment
                // manager.
                dialog.show(TerminalExplainActivity.this.getSupportFragmentManager(), TerminalExplainActivity.this.getClass().getSimpleName());

                // Receives the dialog's choice: confirmed unbinds the terminal, otherwise the screen closes.
                final class UnbindChoiceCallback extends Lambda implements Function2 {
                    UnbindChoiceCallback() {
                        // Arity 2 matches the two values the dialog passes: the confirm flag and a
                        // string.
                        super(2);
                    }

                    @Override
                    public Object invoke(Object confirmed, Object s) {
                        // The untyped arguments are cast back; onChoice unboxes the flag, so a
                        // null flag would throw.
                        onChoice((Boolean) confirmed, (String) s);
                        return Unit.INSTANCE;
                    }

                    public final void onChoice(boolean confirmed, String s) {
                        if (confirmed) {
                            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
                            String merchantId = AppHolder.INSTANCE.getActivityCode();
                            // A null terminal number or shop id becomes an empty string, so the body
                            // never receives null for them.
                            String merchantIdOrEmpty = merchantId == null ? "" : merchantId;
                            String shopId = ShopSession.INSTANCE.getShopId();
                            // The dialog's second value, the reason, is passed as the last argument,
                            // after the terminal number and shop id.
                            String params = paramService.updateDeviceRemark("199017", merchantIdOrEmpty, shopId == null ? "" : shopId, s);
                            requestUnbind(params);
                        } else {
                            TerminalExplainActivity.this.finish();
                        }
                    }
                }
                // Each button click creates a new dialog and a new callback bound to it.
                dialog.setOnClickListener(new UnbindChoiceCallback());
            }
        });
    }

    private final void requestUnbind(String params) {
        getTerminalModel().unbindTerminal(params, new PosListener() {
            @Override
            public void onData(Object data) {
                handleSuccess((String) data);
            }

            @Override
            public void onStatus(Disposable d) {
                // The loading dialog opens when the request reports its status, and both outcomes
                // dismiss it.
                UenBaseActivity.showLoadingDialogDefault(TerminalExplainActivity.this, null, false, 3, null);
            }

            public void handleSuccess(String t) {
                TerminalExplainActivity.this.dismissLoadingDialog();
                Toast toast = Toast.makeText(TerminalExplainActivity.this, "解绑成功", Toast.LENGTH_SHORT);
                toast.show();
                // The terminal type and device id are cleared in the session before the event is
                // posted, so receivers read the unbound state.
                AppHolder.INSTANCE.updateActivity(null, null);
                DealActivityInfoResponse activityInfo = AppHolder.INSTANCE.getDealActivityInfo();
                // With no deal activity info, there is no mark to reset.
                if (activityInfo != null) {
                    activityInfo.setMark("0");
                }
                // Because the event is posted sticky, subscribers that register after this screen
                // closes still receive it.
                EventBus.getDefault().postSticky(new EventMessage(402));
                // -1 is Activity.RESULT_OK, which tells the caller the unbind succeeded before the
                // screen finishes.
                TerminalExplainActivity.this.setResult(-1);
                TerminalExplainActivity.this.finish();
            }

            @Override
            public void onFailure(ApiError throwable) {
                TerminalExplainActivity.this.dismissLoadingDialog();
                TerminalExplainActivity terminalExplainActivity = TerminalExplainActivity.this;
                // Failure shows the ApiError message, unlike the bind presenter, which shows
                // toString.
                String msg = throwable.getMsg();
                Toast toast = Toast.makeText(terminalExplainActivity, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private final TerminalApi getTerminalModel() {
        return (TerminalApi) this.terminalModel.getValue();
    }

    // Looks up views by id once and keeps them for later calls.
    @Override
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A missing id stores null, so that id is looked up again on every call instead of being
        // cached.
        if (view == null) {
            View foundView = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), foundView);
            return foundView;
        }
        return view;
    }

    /**
     * Passed to lazy, so one remote service is created for this activity, with the activity as its
     * context.
     */
    final class TerminalModelInitializer extends Lambda<TerminalApi> implements Function0<TerminalApi> {
        TerminalModelInitializer() {
            super(0);
        }

        @Override
        public TerminalApi invoke() {
            return createTerminalModel();
        }

        public final TerminalApi createTerminalModel() {
            return new TerminalRemoteService(TerminalExplainActivity.this);
        }
    }
}
