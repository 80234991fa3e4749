/*
 * Runs a fingerprint login screen. Tapping the fingerprint image checks device support, then
 * either starts a fingerprint prompt, offers system fingerprint setup, or falls back to
 * LoginActivity. A recognised fingerprint builds a phone-info request and hands it to a lazily
 * made GestureVerifyPresenter through onError. The ViewContract.ContractView methods carry the
 * rest of the flow: showError turns a token id into a login-by-token request for the presenter's
 * onResult, and setLoading(true) saves phone, userId and time before opening MainActivity. Phone
 * and userId are read from AppPreferences once, when the activity is constructed.
 */
package com.talnevel.welriren.ui.account.login.fingerprint;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welriren.finderprint.FingerManager;
import com.welriren.finderprint.callback.SimpleFingerCallback;
import com.welriren.finderprint.dialog.CommonTipDialog;
import com.welriren.finderprint.util.PhoneInfoCheck;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.ui.contract.GestureVerifyPresenter;
import com.talnevel.welriren.ui.contract.ViewContract;
import com.talnevel.welriren.utils.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class FingerprintAuthenticateActivity extends UenBaseActivity implements ViewContract.ContractView{
    static final KProperty[] delegates = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FingerprintAuthenticateActivity.class), "loginPresenter", "getLoginPresenter()Lcom/talnevel/welriren/ui/contract/ViewContract$ContractCallback;"))
    };
    /**
     * Map from view id to view, created on the first getCachedView call.
     */
    private HashMap viewCache=null;
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * Filled from AppPreferences.getPassWord at construction, sent as the user id in the token
     * login request, and written back through setPassWord by saveLoginAndGoMain.
     */
    private final String userId = AppPreferences.INSTANCE.getPassWord();
    /**
     * Read once at construction, used in both the phone-info and token-login requests, and saved
     * again on success.
     */
    private final String phone =AppPreferences.INSTANCE.getPhone();

    /**
     * The presenter is built on the first getLoginPresenter() call and reused after that.
     */
    private final Lazy loginPresenter =LazyKt.lazy(new LoginPresenterFactory());
    @Override
    protected void init() {
        this.getWindow().setFlags(8192, 8192);
        ((ImageView)getCachedView(R.id.ivFingerPrint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Any exception from the support check, including one raised while building the
                // prompt, turns off gesture/fingerprint login in AppPreferences and opens
                // LoginActivity without finishing this activity.
                try {
                    checkFingerprintSupport();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(FingerprintAuthenticateActivity.this, "你的手机暂时不支持指纹登录，请输入密码登录", Toast.LENGTH_SHORT);
                   toast.show();
                    AppPreferences.INSTANCE.setGestureFingerprintLogin(false);
                    AnkoInternals.internalStartActivity(FingerprintAuthenticateActivity.this, LoginActivity.class, new Pair[0]);
                }

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_fingerprint_authenticate;
    }

    @Override
    protected void initData() {
        TextView tvTitleBarCenter = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
        tvTitleBarCenter.setText("指纹认证");
    }

    /**
     * Takes a token id and builds a login-by-token request from it plus the stored phone and
     * userId. It then passes that request and userId to the presenter's onResult.
     */
    @Override
    public void showError(String tokenId) {
        String request = UenParamServiceProvider.INSTANCE.getParamService().loginByToken("199002", this.phone, this.userId, tokenId, "获取不到");
        this.getLoginPresenter().onResult(request, this.userId);
    }

    /**
     * true saves the login and moves to MainActivity. false only shows a toast naming the app and
     * leaves the user on this screen.
     */
    @Override
    public void setLoading(boolean isSuccess) {
        if (!isSuccess) {
            Toast toast = Toast.makeText(this, "抱歉," + this.getString(R.string.app_name) + "不支持此账户所绑定的设备", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            this.saveLoginAndGoMain();
        }

    }

    private final void checkFingerprintSupport() {
        // Below API level 23 only a toast is shown, and no FingerManager call is made.
        if (android.os.Build.VERSION.SDK_INT >= 23){
            FingerManager.SupportResult result = FingerManager.checkSupport(this);
            // A null result matches no case, so nothing happens.
            if (result != null) {
                switch (result) {
                    case SUPPORT:
                        // Builds the prompt with this callback and starts listening at once.
                        FingerManager.build()
                                .setApplication(getApplication())
                                .setTitle("指纹验证")
                                .setDes("请按下指纹")
                                .setNegativeText("取消")
                                .setFingerCallback(new SimpleFingerCallback() {
                                    @Override
                                    public void onSucceed() {
                                        String request = UenParamServiceProvider.INSTANCE.getParamService().queryPhoneInfo("199006", phone);
                                        getLoginPresenter().onError(request);
                                    }

                                    @Override
                                    public void onFailed() {
                                        // Goes through this activity's showToast. The text
                                        // contains neither of its keywords, so it appears as a
                                        // plain toast and the screen stays open.
                                        showToast("指纹无法识别");
                                    }

                                    @Override
                                    public void onChange() {
                                        // The stored fingerprint data is refreshed and the whole
                                        // support check runs again, which starts a new prompt if
                                        // support still holds. An exception falls back exactly as
                                        // in init.
                                        FingerManager.updateFingerData(FingerprintAuthenticateActivity.this);
                                        try {
                                            checkFingerprintSupport();
                                        } catch (Exception e) {
                                            Toast toast = Toast.makeText(FingerprintAuthenticateActivity.this, "你的手机暂时不支持指纹登录，请输入密码登录", Toast.LENGTH_SHORT);
                                            toast.show();
                                            AppPreferences.INSTANCE.setGestureFingerprintLogin(false);
                                            AnkoInternals.internalStartActivity(FingerprintAuthenticateActivity.this, LoginActivity.class, new Pair[0]);
                                        }

                                    }


                                    @Override
                                    public void onCancel() {
                                        // Cancelling turns off gesture/fingerprint login and opens
                                        // LoginActivity without finishing this activity.
                                        super.onCancel();
                                        AppPreferences.INSTANCE.setGestureFingerprintLogin(false);
                                        AnkoInternals.internalStartActivity(FingerprintAuthenticateActivity.this, LoginActivity.class,  new Pair[0]);
                                    }
                                })
                                .create()
                                .startListener(this);
                        break;
                    case SUPPORT_WITHOUT_KEYGUARD:
                        // Both setup cases share one dialog and differ only in its message.
                        this.showSetupFingerprintDialog("您还未录屏幕锁保护，是否现在开启?");
                        break;
                    case SUPPORT_WITHOUT_DATA:
                        this.showSetupFingerprintDialog("您还未录入指纹信息，是否现在录入?");
                        break;
                    case DEVICE_UNSUPPORTED:
                        this.showToast("您的设备不支持指纹");
                        break;
                }
            }
        } else {
            Toast toast = Toast.makeText(this, "你的设备暂不支持指纹登录", Toast.LENGTH_SHORT);
            toast.show();
        }

    }


    private final void showSetupFingerprintDialog(String message) {
        final CommonTipDialog dialog = new CommonTipDialog(this);
        dialog.setSingleButton(false);
        dialog.setContentText(message);
        dialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
            @Override
            public void onCancelClick(View v) {
                // Declining goes to LoginActivity, while confirming opens fingerprint setup. In
                // both branches the dialog is dismissed after the navigation call.
                AnkoInternals.internalStartActivity(FingerprintAuthenticateActivity.this, LoginActivity.class, new Pair[0]);
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(View v) {
                startFingerprint();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Only shows a fixed toast, with no navigation or state change, and onFailure below does the
     * same with different text.
     */
    @Override
    public void onSuccess() {
        Toast toast = Toast.makeText(this, "您的账号暂时无法登陆，请联系客服帮您解决！", Toast.LENGTH_SHORT);
         toast.show();
    }

    @Override
    public void onFailure() {
        Toast toast = Toast.makeText(this, "您的账号已被冻结，请联系客服帮您解决！", Toast.LENGTH_SHORT);
         toast.show();

    }

    @Override
    public void showLoading() {
        this.showLoadingDialog();
    }

    /**
     * A message containing both 密码 and 错 is replaced by a fixed prompt, opens LoginActivity and
     * finishes this screen. Any other non-null message is shown as is, for example one with 密码 but
     * no 错, and null is ignored.
     */
    @Override
    public void showToast(String message) {
        if (message != null) {
            if (message.contains("密码") && message.contains("错")) {
                Context context = this.getApplicationContext();
                Toast toast = Toast.makeText(context, "请使用手机号进行登录", Toast.LENGTH_SHORT);
                toast.show();
                AnkoInternals.internalStartActivity(this, LoginActivity.class, new Pair[0]);
                this.finish();
                Unit unit = Unit.INSTANCE;
            } else {
                Context context = this.getApplicationContext();
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }

    @Override
    public void hideLoading() {
        this.dismissLoadingDialog();
    }

    /**
     * Writes back the phone and userId read at construction and stores the current time in
     * milliseconds. It then opens MainActivity and finishes this activity.
     */
    private final void saveLoginAndGoMain() {
        AppPreferences.INSTANCE.setPhone(this.phone);
        AppPreferences.INSTANCE.setPassWord(this.userId);
        AppPreferences.INSTANCE.setLastTime(System.currentTimeMillis());
        AnkoInternals.internalStartActivity(this, MainActivity.class,  new Pair[0]);
        this.finish();
    }


    /**
     * 跳转到系统指纹录入界面
     */
    public final void startFingerprint() {
        // The device brand is passed to PhoneInfoCheck. Any exception from getting or using it
        // falls back to a toast pointing to the settings screen.
        String brand = android.os.Build.BRAND;
        try {
            PhoneInfoCheck instance = PhoneInfoCheck.getInstance(this, brand);
            instance.startFingerprint();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "请前往设置界面，录入指纹", Toast.LENGTH_SHORT);
            toast.show();
        }

    }


    /**
     * Casts the Lazy's value to ContractCallback, and every presenter call in this activity goes
     * through here.
     */
    private final ViewContract.ContractCallback getLoginPresenter() {
        return (ViewContract.ContractCallback) this.loginPresenter.getValue();
    }

    /**
     * Calls findViewById only when the id is not in the map. A null result is stored too, and
     * since get then returns null, that id is looked up again next time.
     */
    @Override
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Being an inner class lets create pass the enclosing activity as both presenter arguments.
     */
    private final class LoginPresenterFactory extends Lambda<GestureVerifyPresenter> implements Function0<GestureVerifyPresenter> {
        @Override
        public GestureVerifyPresenter invoke() {
            return create();
        }

        public final GestureVerifyPresenter create() {
            return new GestureVerifyPresenter(FingerprintAuthenticateActivity.this, FingerprintAuthenticateActivity.this);
        }

        LoginPresenterFactory() {
            super(0);
        }
    }
}
