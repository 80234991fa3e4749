/*
 * Shows a splash ad with a three-second skip countdown, then sends the user to login or to
 * fingerprint or gesture verification and closes itself. init reads the stored ad image URL and
 * link. With no image it posts an immediate go-to-login message; otherwise it loads the image,
 * labels the countdown and starts a one-second tick. MyHandler runs the countdown and makes the
 * navigation choice, reaching the activity only through a WeakReference. The skip label, the ad
 * link, the back key and onDestroy each shorten or drop the pending messages.
 */
package com.talnevel.welriren.ui.launch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.data.session.UserSession;
import com.talnevel.welriren.ui.account.login.LoginActivity;
import com.talnevel.welriren.ui.account.login.fingerprint.FingerprintAuthenticateActivity;
import com.talnevel.welriren.ui.settings.GestureVerifyActivity;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.utils.ExitHelper;
import com.talnevel.welriren.utils.view.ImageLoader;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.anko.internals.AnkoInternals;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/***********************************************
 *
 *描述：闪屏广告页
 ***********************************************/
public final class AdActivity extends UenBaseActivity {
    public static final Companion Companion = new Companion();

    /**
     * MSG_SHOW_AD is one countdown tick and MSG_GOTO_LOGIN jumps straight to navigation; MyHandler
     * handles both.
     */
    private static final int MSG_SHOW_AD = 1;
    private static final int MSG_GOTO_LOGIN = 2;

    /**
     * Created lazily on first use, so the Handler binds to the looper of the thread that first
     * calls getMHandler.
     */
    private final Lazy mHandler$delegate = LazyKt.lazy(new Function0<MyHandler>() {
        @Override
        public final MyHandler invoke() {
            return new MyHandler(new WeakReference<AdActivity>(AdActivity.this));
        }
    });

    /**
     * Static, and holding the activity only weakly, so queued delayed messages do not keep a
     * finished activity alive.
     */
    private static final class MyHandler extends Handler {
        private final WeakReference<AdActivity> activityRef;
        /**
         * Starts at 3 to match the initial label set in init.
         */
        private int mCount = 3;
        /**
         * Milliseconds since last login after which the fingerprint and gesture paths are skipped.
         */
        private final int timeOut;

        // Session is treated as expired after the timeout; the stored token is cleared then
        private final boolean isSessionExpired() {
            long lastLoginTime = AppPreferences.INSTANCE.getLastTime();
            // An elapsed time exactly equal to timeOut still counts as valid.
            if (System.currentTimeMillis() - lastLoginTime <= this.timeOut) {
                return false;
            }
            AppPreferences.INSTANCE.setPassWord("");
            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_AD: {
                    // Trace: init shows 3s; tick one gives 2, tick two gives 1, and tick three
                    // reaches 0 and navigates, about three seconds after the ad appears.
                    mCount--;
                    if (mCount > 0) {
                        // If the activity has been collected, the label update is skipped but the
                        // next tick is still queued.
                        final AdActivity activity = this.activityRef.get();
                        if (activity != null) {
                            TextView textView = (TextView) activity.getCachedView(R.id.tvCount);
                            if (textView != null) {
                                textView.setText("跳过 " + this.mCount + "s");
                            }
                        }
                        sendEmptyMessageDelayed(AdActivity.MSG_SHOW_AD, 1000);
                    } else {
                        navigateNext();
                    }
                    break;
                }
                case AdActivity.MSG_GOTO_LOGIN: {
                    navigateNext();
                    break;
                }
            }
        }

        private void navigateNext() {
            // Drops any queued tick so that, after a skip, a later tick cannot call navigateNext a
            // second time.
            removeMessages(AdActivity.MSG_SHOW_AD);
            // Short-circuit order matters: when neither fingerprint nor gesture login is on,
            // isSessionExpired() is not called and the token is kept.
            boolean fingerprint = AppPreferences.INSTANCE.getGestureFingerprintLogin();
            // Example: gesture lock on, fingerprint off, last login one day ago gives
            // GestureVerifyActivity; the same flags with last login six days ago give
            // LoginActivity.
            if (!(fingerprint || AppPreferences.INSTANCE.isGestureLockOn()) || isSessionExpired()) {
                final AdActivity activity = this.activityRef.get();
                if (activity != null) {
                    AnkoInternals.internalStartActivity(activity, LoginActivity.class, new Pair[0]);
                }
            } else {
                final AdActivity activity = this.activityRef.get();
                if (activity != null) {
                    AnkoInternals.internalStartActivity(activity,
                            fingerprint ? FingerprintAuthenticateActivity.class : GestureVerifyActivity.class, new Pair[0]);
                }
            }
            // Runs on every path, after the next screen is started, so the splash does not remain
            // in the back stack.
            final AdActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        public MyHandler(WeakReference<AdActivity> activity) {
            this.activityRef = activity;
            // 432000000 ms is 120 hours, or five days.
            this.timeOut = 432000000;
        }
    }

    private final MyHandler getMHandler() {
        return (MyHandler) this.mHandler$delegate.getValue();
    }

    @Override
    protected void init() {
        String adImageUrl = AppPreferences.INSTANCE.getAdUrl();
        final String adLink = AppPreferences.INSTANCE.getAdLinkUrl();
        // TextUtils.isEmpty also returns true for null, so a missing ad URL skips the ad entirely.
        if (TextUtils.isEmpty(adImageUrl)) {
            getMHandler().sendEmptyMessage(MSG_GOTO_LOGIN);
        } else {
            ImageView imageView = (ImageView) getCachedView(R.id.ivAd);
            ImageLoader.showImageWithPlaceholder(imageView, adImageUrl, R.drawable.bg_launch);
            TextView textView = (TextView) getCachedView(R.id.tvCount);
            textView.setText("跳过 3s");
            getMHandler().sendEmptyMessageDelayed(MSG_SHOW_AD, 1000);
            if (!TextUtils.isEmpty(adLink)) {
                ((ImageView) getCachedView(R.id.ivAd)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Clears every pending tick, so the countdown stops and the handler will
                        // not navigate or finish this activity while the web page is open.
                        AdActivity.this.getMHandler().removeCallbacksAndMessages(null);
                        AnkoInternals.internalStartActivity(AdActivity.this, CommonH5Activity.class, new Pair[]{TuplesKt.to("url", adLink), TuplesKt.to("title", "活动")});
                    }
                });
            }
        }

        ((TextView) getCachedView(R.id.tvCount)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Skip: goes to the same navigateNext as the countdown's end, which cancels the
                // remaining ticks.
                AdActivity.this.getMHandler().sendEmptyMessage(AdActivity.MSG_GOTO_LOGIN);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public View getCachedView(int viewId) {
        // Lookups are cached per id; a null result from findViewById is stored but looked up again
        // on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Both flags are added before super.onCreate, so they are already in place when the base
        // class setup runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        Window window2 = getWindow();
        window2.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Key code 4 is KEYCODE_BACK.
        if (keyCode != 4) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            // Back exits instead of navigating; the queue is cleared first so no tick opens a
            // screen after finish.
            getMHandler().removeCallbacksAndMessages(null);
            ExitHelper.instance.resetPosConnection();
            UserSession.INSTANCE.release();
            finish();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears anything still queued so a late tick does not start a screen from a destroyed
        // activity.
        getMHandler().removeCallbacksAndMessages(null);
    }

    private HashMap viewCache;

    public AdActivity() {
    }

    /**
     * Supplies the layout that holds the ivAd and tvCount views looked up through getCachedView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }

    /**
     * Has no members; the private constructor leaves the static Companion field as its only
     * instance.
     */
    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
