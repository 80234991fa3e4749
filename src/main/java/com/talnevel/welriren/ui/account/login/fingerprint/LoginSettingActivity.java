/*
 * Screen that switches fingerprint login on or off, with the saved AppPreferences flag deciding
 * both the switch icon and which confirm dialog a tap opens. Enabling goes from the confirm dialog
 * through checkFingerprintSupport, which either sets the flag and starts
 * FingerprintAuthenticateActivity, shows a toast, or offers device setup through showSetupDialog
 * and startFingerprint. Disabling clears the flag and turns the icon off after confirmation. Every
 * view lookup goes through getCachedView.
 */
package com.talnevel.welriren.ui.account.login.fingerprint;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welriren.finderprint.FingerManager;
import com.welriren.finderprint.dialog.CommonTipDialog;
import com.welriren.finderprint.util.PhoneInfoCheck;
import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AppPreferences;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.anko.AndroidDialogsKt;

public final class LoginSettingActivity extends UenBaseActivity {
    /**
     * Id-to-View map that stays null until the first getCachedView call.
     */
    private HashMap viewCache;

    @Override
    protected void init() {

        // The icon is painted from the stored flag once on entry; after that, only the disable
        // confirm and the SUPPORT case repaint it.
        if (AppPreferences.INSTANCE.getGestureFingerprintLogin()) {
            ((ImageView) getCachedView(R.id.switchViewFinderPrint)).setImageResource(R.drawable.ic_fingerprint_on);
        } else {
            ((ImageView) getCachedView(R.id.switchViewFinderPrint)).setImageResource(R.drawable.ic_fingerprint_off);
        }
        ((ImageView) getCachedView(R.id.switchViewFinderPrint)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The flag is read at each tap rather than captured, so the dialog chosen
                        // always follows the latest saved value.
                        if (AppPreferences.INSTANCE.getGestureFingerprintLogin()) {
                            LoginSettingActivity.this.showDisableDialog();
                        } else {
                            LoginSettingActivity.this.showEnableDialog();
                        }

                    }
                });
    }

    /**
     * Asks whether to turn fingerprint login on; Yes dismisses the prompt first and only then runs
     * the support check.
     */
    private final void showEnableDialog() {
        AndroidDialogsKt.alert(this, new Function1() {
            @Override
            public Object invoke(Object p1) {
                this.configure((org.jetbrains.anko.AlertBuilder) p1);
                return Unit.INSTANCE;
            }

            // Fills the AlertBuilder that alert() hands in; show() is then called on the builder
            // alert() returns.
            public final void configure(org.jetbrains.anko.AlertBuilder<? extends DialogInterface> $receiver) {
                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                $receiver.setMessage("是否开启指纹登录");
                $receiver.positiveButton("是",
                        new Function1() {
                            @Override
                            public Object invoke(Object p1) {
                                this.onConfirm((DialogInterface) p1);
                                return Unit.INSTANCE;
                            }


                            public final void onConfirm(DialogInterface p) {
                                Intrinsics.checkParameterIsNotNull(p, "p");
                                p.dismiss();
                                try {
                                    // Any exception thrown while checking support becomes a toast
                                    // saying the phone can't use fingerprint login yet, and the
                                    // flag is forced to false.
                                    LoginSettingActivity.requestSetup(LoginSettingActivity.this);
                                } catch (Exception ex) {
                                    Toast toast = Toast.makeText(
                                            LoginSettingActivity.this,
                                            "你的手机暂时不支持指纹登录，请输入密码登录",
                                            Toast.LENGTH_SHORT
                                    );
                                    toast.show();
                                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                                    AppPreferences.INSTANCE.setGestureFingerprintLogin(false);
                                }

                            }
                        });
                // No only closes the prompt; flag and icon are left as they were.
                $receiver.negativeButton("否", EnableCancelListener.INSTANCE);
            }
        }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_settings_activity;
    }

    @Override
    protected void initData() {
        // Sets the title bar to the login-settings caption.
        TextView titleView = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
        titleView.setText("登录设置");
    }


    /**
     * Asks whether to turn fingerprint login off.
     */
    private final void showDisableDialog() {
        AndroidDialogsKt.alert(this, new Function1() {
            @Override
            public Object invoke(Object p1) {
                this.configure((org.jetbrains.anko.AlertBuilder) p1);
                return Unit.INSTANCE;
            }

            public final void configure(org.jetbrains.anko.AlertBuilder<? extends DialogInterface> $receiver) {
                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                $receiver.setMessage("是否关闭指纹登录");
                $receiver.positiveButton("是",
                        new Function1() {
                            @Override
                            public Object invoke(Object p1) {
                                this.onConfirm((DialogInterface) p1);
                                return Unit.INSTANCE;
                            }


                            public final void onConfirm(DialogInterface p) {
                                Intrinsics.checkParameterIsNotNull(p, "p");
                                // Clearing the flag first means the next tap, which reads it,
                                // offers the enable dialog again; the icon is then repainted to
                                // match.
                                AppPreferences.INSTANCE.setGestureFingerprintLogin(false);
                                ((ImageView) LoginSettingActivity.this.getCachedView(R.id.switchViewFinderPrint)).setImageResource(R.drawable.ic_fingerprint_off);
                                p.dismiss();
                            }
                        });
                // No only closes the prompt, so fingerprint login stays on.
                $receiver.negativeButton("否", DisableCancelListener.INSTANCE);
            }
        }).show();
    }

    /**
     * Static entry point that opens the enable dialog on the given activity.
     */
    public static final void requestEnable(LoginSettingActivity $this) {
        $this.showEnableDialog();
    }

    /**
     * Static entry point that opens the disable dialog on the given activity.
     */
    public static final void requestDisable(LoginSettingActivity $this) {
        $this.showDisableDialog();
    }

    /**
     * Maps the device's fingerprint readiness to exactly one outcome: a toast, a setup prompt, or
     * turning the feature on.
     */
    private final void checkFingerprintSupport() {
        String message;
        // The platform fingerprint API exists only from API level 23, so older systems get a
        // version-too-low toast and nothing is saved.
        if (Build.VERSION.SDK_INT >= 23) {
            FingerManager.SupportResult result = FingerManager.checkSupport(this);
            // A null result matches no case, so nothing is shown and the flag is not changed.
            if (result != null) {
                switch (result) {
                    // Hardware missing: only a toast, and the flag stays false.
                    case DEVICE_UNSUPPORTED:
                        Toast toast = Toast.makeText(this, "您的设备不支持指纹", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                        break;
                    // Hardware present but no screen lock set: offer to go set one up.
                    case SUPPORT_WITHOUT_KEYGUARD:
                        message = "您还未录屏幕锁保护，是否现在开启?";
                        this.showSetupDialog(message);
                        break;
                    // Screen lock present but no fingerprint enrolled: offer to enroll one.
                    case SUPPORT_WITHOUT_DATA:
                        message = "您还未录入指纹信息，是否现在录入?";
                        this.showSetupDialog(message);
                        break;
                    case SUPPORT:
                        ((ImageView) this.getCachedView(R.id.switchViewFinderPrint))
                                .setImageResource(R.drawable.ic_fingerprint_on);
                        // Only this case sets the flag to true, and it is saved before
                        // FingerprintAuthenticateActivity starts with no extras.
                        AppPreferences.INSTANCE.setGestureFingerprintLogin(true);
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this,
                                FingerprintAuthenticateActivity.class,
                                new Pair[0]);
                }
            }
        } else {
            Toast toast = Toast.makeText(this, "系统版本过低,您的设备不支持指纹登录", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }

    }

    /**
     * Two-button tip dialog carrying the given message; confirm hands off to startFingerprint,
     * cancel does nothing here, and neither button changes the flag or icon.
     */
    private final void showSetupDialog(String message) {
        CommonTipDialog dialog = new CommonTipDialog(this);
        dialog.setSingleButton(false);
        dialog.setContentText(message);
        dialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
            @Override
            public void onConfirmClick(View v) {
                LoginSettingActivity.this.startFingerprint();
            }

            @Override
            public void onCancelClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * Static hook the enable dialog's Yes button uses to run the support check; exceptions from it
     * propagate to that caller's catch.
     */
    public static final void requestSetup(LoginSettingActivity $this) {
        $this.checkFingerprintSupport();
    }

    /**
     * Asks PhoneInfoCheck, chosen by Build.BRAND, to open the device's fingerprint setup; if that
     * throws, a toast tells the user to enroll a fingerprint from the settings screen instead.
     */
    public final void startFingerprint() {
        String brand = Build.BRAND;
        try {
            PhoneInfoCheck.getInstance(this, brand).startFingerprint();
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, "请前往设置界面，录入指纹", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }

    }

    // Looks views up once and keeps them by id for later calls.
    @Override
    public View getCachedView(int viewId) {
        // The map is created on first use, so the first lookup on any id also allocates it.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        // A view absent from the layout is stored as null, which reads back as a miss, so
        // findViewById runs again on every call for that id.
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }

        return view;

    }

    /**
     * Static holder with no members or state.
     */
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
