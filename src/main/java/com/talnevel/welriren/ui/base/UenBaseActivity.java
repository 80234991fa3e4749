/*
 * Activity base that each screen extending it passes through in `onCreate`. There it registers
 * with the application, fixes orientation and status bar styling, and sends the user to
 * `LaunchActivity` when the app state's pending code isn't 200. It then subscribes to EventBus and
 * calls `initData` and then `init`. It owns one reusable loading dialog, dismissed in `onStop`,
 * and a view cache. Session errors posted as `HttpRequestErrorEvent` show a dialog whose confirm
 * logs the user out, but only while the activity is resumed.
 */
package com.talnevel.welriren.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talnevel.baselib.base.BaseActivity;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.global.WelriRenApplication;
import com.talnevel.welriren.global.HttpRequestErrorEvent;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.launch.LaunchActivity;
import com.talnevel.welriren.utils.ExitHelper;
import com.talnevel.welriren.utils.StatusBarHelper;
import com.talnevel.welriren.widget.dialog.DialogBuilder;
import com.talnevel.welriren.widget.dialog.DialogHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.talnevel.welriren.widget.dialog.LoadingDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class UenBaseActivity extends BaseActivity {
    /**
     * When null, permission results get only the default handling.
     */
    private EasyPermissions.PermissionCallbacks permissionCallbacks;
    /**
     * True from construction, so an event handled before the first `onPause` still shows its
     * dialog; `onPause` clears it and `onResume` sets it.
     */
    private boolean resumed = true;
    private HashMap viewCache;

    /**
     * Created on the first show and kept; its text and cancelable flag come from that first call
     * only.
     */
    private LoadingDialog loadingDialog;



    /**
     * Both are called at the end of `onCreate`, `initData` first, then `init`.
     */
    protected abstract void init();

    protected abstract void initData();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions,"permissions");
        Intrinsics.checkParameterIsNotNull(grantResults,"grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.PermissionCallbacks callbacks = this.permissionCallbacks;
        if(callbacks != null) {
            // EasyPermissions sorts the grant results and reports them to the stored callbacks.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, callbacks);
        }

    }

    // Fills in the default text and cancelable flag for callers that leave them out.
    public static void showLoadingDialogDefault(UenBaseActivity activity, String loadingText, boolean isCancelAble, int defaultMask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
        }
        // Bit 1 replaces the text with "" and bit 2 replaces the flag with false. For example,
        // mask 2 from `showLoadingDialog(String)` keeps the text and forces false, while mask 3
        // resets both.
        activity.showLoadingDialog((defaultMask & 1) != 0 ? "" : loadingText, (defaultMask & 2) != 0 ? false : isCancelAble);
    }

    /**
     * The forms Kotlin callers use, with the defaults ("" and not cancelable) filled in.
     */
    protected final void showLoadingDialog() {
        showLoadingDialogDefault(this, null, false, 3, null);
    }

    protected final void showLoadingDialog(String loadingText) {
        showLoadingDialogDefault(this, loadingText, false, 2, null);
    }

    protected final void showLoadingDialog(String loadingText,boolean isCancelAble){
        Intrinsics.checkParameterIsNotNull(loadingText,"loadingText");
        // Nothing is shown once the activity is finishing.
        if(isFinishing()){
            return ;

        }
        if(null==this.loadingDialog){

            this.loadingDialog=new LoadingDialog(this,loadingText, R.drawable.anim_dialog_loading,isCancelAble);

        }
        LoadingDialog dialog=this.loadingDialog;
        // A call made while the dialog is already showing leaves it as it is.
        if(null!=dialog&&!dialog.isShowing()&&null!=dialog){
            dialog.show();
        }

    }


    protected final void dismissLoadingDialog(){
        LoadingDialog dialog=this.loadingDialog;
            // Does nothing if the dialog was never created or is hidden; the dialog is kept for
            // the next show.
            if(null!=dialog&&dialog.isShowing()&&null!=dialog){
                dialog.dismiss();
            }



    }
    public final void setPermissionCallbacks(EasyPermissions.PermissionCallbacks callbacks) {
        this.permissionCallbacks = callbacks;
    }

    private boolean statusBarInitialized;
    /**
     * `onCreate` clears this on API 23 and above before reading it, so on those levels the tint is
     * skipped.
     */
    private boolean statusBarEnabled = true;
    /**
     * Colors the status bar through a SystemBarTintManager created on each call.
     */
    private final void setStatusBarColor(int color){

        SystemBarTintManager barTint = new SystemBarTintManager(this);
        barTint.setStatusBarTintEnabled(true);
        barTint.setStatusBarTintColor(color);

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with `unregisterActivity` in `onDestroy`.
        WelriRenApplication.getInstance().registerActivity(this);
        // Every API level except 26 gets a fixed requested orientation.
        if(Build.VERSION.SDK_INT!=26){
            this.setRequestedOrientation(1);
        }
        if(Build.VERSION.SDK_INT>=23) {
            this.statusBarEnabled=false;
        }

        // Light mode is requested for every screen, before any tint is applied.
        this.setStatusBarLightMode(true);
        if(this.statusBarEnabled){
            if(Build.VERSION.SDK_INT>=23){
                this.setStatusBarColor(this.getColor(R.color.colorPrimaryDark));
            }else if(Build.VERSION.SDK_INT>=19){
                this.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        // A pending code other than 200 sends every screen except `LaunchActivity` to a fresh task
        // at `LaunchActivity`; `LaunchActivity` itself resets the code to 200. `onCreate` carries
        // on either way, so EventBus registration, `initData` and `init` still run.
        if (AppState.INSTANCE.getPendingCode() != 200) {

            if(!Intrinsics.areEqual(this.getClass(),LaunchActivity.class))
                goToLaunch();
            else{
                AppState.INSTANCE.setPendingCode(200);

            }


        }

        // Unregistered in `onDestroy`; EventBus delivers `HttpRequestErrorEvent` to
        // `onEventMainThread`.
        EventBus.getDefault().register(this);
        this.initData();
        this.init();

    }

      protected final void setStatusBarEnabled(boolean enabled) {
        this.statusBarEnabled = enabled;
      }

    /**
     * On API 19 and above, ORs flag bit 67108864 into the window attributes. On API 23 it first
     * tries the two StatusBarHelper calls and only falls back to the decor view if both return
     * false. Above 23 it goes straight to the decor view, setting bit 8192 of the system UI
     * visibility for light mode and masking with -8193, which is ~8192, to clear only that bit
     * otherwise.
     */
    protected final void setStatusBarLightMode(boolean isLight) {

        if(!this.statusBarInitialized ){

            Window window;
            if(Build.VERSION.SDK_INT>=19) {
                window = this.getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags = attributes.flags | 67108864;
                window = this.getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                window.setAttributes(attributes);
                window = this.getWindow();
                Window win = window;
                if (Build.VERSION.SDK_INT == 23) {
                    if (!StatusBarHelper.instance.setMiuiStatusBarDark(win, isLight) && !StatusBarHelper.instance.setMeizuStatusBarDark(win, isLight)) {
                        if (isLight) {
                            Intrinsics.checkExpressionValueIsNotNull(win, "win");
                            View decorView = win.getDecorView();
                            Intrinsics.checkExpressionValueIsNotNull(decorView, "win.decorView");
                            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
                        } else {
                            Intrinsics.checkExpressionValueIsNotNull(win, "win");
                            View decorView = win.getDecorView();
                            Intrinsics.checkExpressionValueIsNotNull(decorView, "win.decorView");
                            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);

                        }
                    }
                } else if (Build.VERSION.SDK_INT > 23) {
                    if (isLight) {
                        Intrinsics.checkExpressionValueIsNotNull(win, "win");
                        View decorView = win.getDecorView();
                        Intrinsics.checkExpressionValueIsNotNull(decorView, "win.decorView");
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
                    } else {
                        Intrinsics.checkExpressionValueIsNotNull(win, "win");
                        View decorView = win.getDecorView();
                        Intrinsics.checkExpressionValueIsNotNull(decorView, "win.decorView");
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);

                    }
                }
            }
        }

    }

    protected void onStop() {
        super.onStop();
        LoadingDialog dialog = this.loadingDialog;
        // Any loading dialog still showing is dismissed when the activity stops, and is kept for
        // reuse by the next show.
        if(dialog != null && dialog.isShowing()) {
            dialog = this.loadingDialog;
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        WelriRenApplication.getInstance().unregisterActivity(this);
        EventBus.getDefault().unregister(this);

    }

    // 400: account signed in on another device, 401: session expired after inactivity.
    public final void onEventMainThread(HttpRequestErrorEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Other codes are ignored. Each dialog is posted 500 ms later on a Handler of the
        // delivering thread, and `resumed` is checked only when it runs.
        switch(event.getWhat()) {
            case 401:
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        UenBaseActivity.this.showTimeoutDialog();
                    }
                }, 500L);
                break;
            case 400:
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        UenBaseActivity.this.showOtherDeviceDialog();
                    }
                }, 500L);
        }

    }



    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * `FLAG_ACTIVITY_NEW_TASK` with `FLAG_ACTIVITY_CLEAR_TASK` removes every activity in the
     * current task, this one included, when `LaunchActivity` starts.
     */
    private final void goToLaunch() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    private final void showOtherDeviceDialog() {
        // While paused the dialog is skipped entirely, and the event is not retried later.
        if(this.resumed) {
            // Fills in the DialogBuilder passed by `DialogHelper`: this activity as host, fixed
            // content and confirm texts, and `logout` as the confirm action.
            final class OtherDeviceDialogSetup extends Lambda implements kotlin.jvm.functions.Function1 {
                OtherDeviceDialogSetup() {
                    super(1);
                }

                @Override
                public Object invoke(Object builder) {
                    configure((DialogBuilder) builder);
                    return Unit.INSTANCE;
                }

                public final void configure(DialogBuilder builder) {
                    Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                    builder.setActivity(UenBaseActivity.this);
                    builder.setContent("\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u53e6\u4e00\u53f0\u8bbe\u5907\u767b\u5f55\uff0c\u5b58\u5728\u98ce\u9669\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801");
                    builder.setConfirmText("\u77e5\u9053\u4e86");
                    final class LogoutAction extends Lambda implements kotlin.jvm.functions.Function0 {
                        LogoutAction() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            UenBaseActivity.this.logout();
                            return Unit.INSTANCE;
                        }
                    }
                    builder.confirm(new LogoutAction());
                }
            }
            DialogHelper.showDialog(new OtherDeviceDialogSetup());
        }

    }

    private final void showTimeoutDialog() {
        // Same shape as `showOtherDeviceDialog`, differing only in the content text.
        if(this.resumed) {
            final class TimeoutDialogSetup extends Lambda implements kotlin.jvm.functions.Function1 {
                TimeoutDialogSetup() {
                    super(1);
                }

                @Override
                public Object invoke(Object builder) {
                    configure((DialogBuilder) builder);
                    return Unit.INSTANCE;
                }

                public final void configure(DialogBuilder builder) {
                    Intrinsics.checkParameterIsNotNull(builder, "$receiver");
                    builder.setActivity(UenBaseActivity.this);
                    builder.setContent("\u957f\u65f6\u95f4\u672a\u64cd\u4f5c\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    builder.setConfirmText("\u77e5\u9053\u4e86");
                    final class LogoutAction extends Lambda implements kotlin.jvm.functions.Function0 {
                        LogoutAction() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            UenBaseActivity.this.logout();
                            return Unit.INSTANCE;
                        }
                    }
                    builder.confirm(new LogoutAction());
                }
            }
            DialogHelper.showDialog(new TimeoutDialogSetup());
        }

    }

    public void back(View view) {
        Intrinsics.checkParameterIsNotNull(view,"view");
        finish();
    }

    /**
     * Resets the connection and releases the session first. `LoginActivity` is started before
     * `finishAllActivities` closes the activities registered with the application.
     */
    public final void logout() {
        ExitHelper.instance.resetPosConnection();
        UserSession.INSTANCE.release();
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, LoginActivity.class, new kotlin.Pair[0]);
        WelriRenApplication.getInstance().finishAllActivities();
    }

    /**
     * Same lookup as the other `getCachedView` methods: a hit reuses the view, and a null result
     * is looked up again next time.
     */
    public View getCachedView(int i) {


        if (this.viewCache == null) {

            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
