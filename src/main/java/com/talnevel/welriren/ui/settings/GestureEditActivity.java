/*
 * Lets the user draw a new unlock gesture twice and saves it only when both drawings match.
 * initGestureViews gives the draw-line view the same point list as the content view and registers
 * a callback. Each finished drawing goes to onGestureCodeInput, which rejects codes shorter than
 * four characters. It keeps the first valid code in firstGestureCode, shows it on the lock
 * indicator and compares the next valid code with it. On a match the code is written to
 * AppPreferences, RESULT_OK is set and the screen closes; on a mismatch the prompt shakes and the
 * user draws again.
 */
package com.talnevel.welriren.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.h.a.Logger;
import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.AppPreferences;
import com.talnevel.welriren.utils.view.ColorUtils;
import com.talnevel.welriren.widget.gesture.GestureContentView;
import com.talnevel.welriren.widget.gesture.GestureDrawLine;
import com.talnevel.welriren.widget.gesture.LockIndicator;

import java.util.HashMap;

/**
 * 功能说明: 修改手势密码
 */
public final class GestureEditActivity extends UenBaseActivity {

    /**
     * Empty holder class with a private constructor; this field is its only instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Cleared after the first valid drawing; an invalid drawing returns before it changes, so a
     * too-short first try does not count as the first input.
     */
    private boolean isFirstInput = true;
    /**
     * Pattern from the first valid drawing; it is never replaced, so after a mismatch the user
     * must repeat this same pattern.
     */
    private String firstGestureCode;
    /**
     * Created on the first lookup in getCachedView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Marks the window FLAG_SECURE, which keeps its content out of screenshots and off non-secure
     * displays, then sets up the gesture views.
     */
    @Override
    protected void init() {
        //禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initGestureViews();
    }

    private void initGestureViews() {
        View titleBar = getCachedView(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(
                    ColorUtils.colorOf(GestureEditActivity.this, R.color.background_main));
        }

        TextView tvTitleCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        tvTitleCenter.setText("添加手势");
        ((TextView) getCachedView(R.id.tvTitleBarCenter)).setTextColor(
                ColorUtils.colorOf(GestureEditActivity.this, R.color.white));

        ImageButton ivBack = (ImageButton) getCachedView(R.id.ivTitleBarLeft);
        ivBack.setImageResource(R.drawable.ic_title_bar_arrow_white);

        GestureContentView gcv = (GestureContentView) getCachedView(R.id.gestureContentView);
        gcv.setShowLine(true);

        GestureDrawLine gdl = (GestureDrawLine) getCachedView(R.id.gestureDrawLine);
        // Both views share one point list, so lines are drawn over the same set of points the
        // content view lays out.
        gdl.setList(gcv.getList());
        gdl.setShowLine(true);
        // Verify is off because this screen records a new gesture instead of checking a stored
        // one.
        gdl.setVerify(false);
        gdl.setCallBack(new GestureDrawLine.GestureCallback() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                Logger.d("GestureEditActivity", "[onGestureCodeInput]");

                // For example "123" (length 3) is rejected and the line is cleared at once, while
                // "1234" passes.
                if (!isValidCode(inputCode)) {
                    //输入的手势长度<4
                    Toast.makeText(GestureEditActivity.this, "最少设置四个点,请重新绘制", Toast.LENGTH_SHORT).show();
                    ((GestureDrawLine) getCachedView(R.id.gestureDrawLine)).clearDrawLine(0);
                    return;
                }

                if (isFirstInput) {
                    firstGestureCode = inputCode;
                    // Shows the accepted first pattern on the small indicator so the user can see
                    // what to repeat.
                    setIndicatorPath(inputCode);
                    ((GestureDrawLine) getCachedView(R.id.gestureDrawLine)).clearDrawLine(0);

                } else {
                    if (inputCode.equals(firstGestureCode)) {
                        AppPreferences.INSTANCE.setGesture(inputCode);
                        Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        ((GestureDrawLine) getCachedView(R.id.gestureDrawLine)).clearDrawLine(0);

                        // SettingsActivity switches the gesture lock on only when it receives this
                        // result.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        //密码不一致
                        Logger.i("GestureEditActivity", "手势密码不一致...");
                        ((TextView) getCachedView(R.id.tvLockIndicator)).setText(Html.fromHtml("<font color='#ffffff'>与上一次绘制不一致，请重新绘制</font>"));

                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.anim_gesture_error_shake);
                        // Shakes the prompt text; the clear that follows passes 1300 instead of
                        // the 0 used on the other paths.
                        getCachedView(R.id.tvLockIndicator).startAnimation(shakeAnimation);

                        ((GestureDrawLine) getCachedView(R.id.gestureDrawLine)).clearDrawLine(1300);
                    }
                }
                // Reached by every valid drawing, whether first, matching or mismatched.
                isFirstInput = false;
            }

            // With verify off, the check callbacks only log.
            @Override
            public void onCheckedSuccess() {
                Logger.d("GestureEditActivity", "[checkedSuccess]");
            }

            @Override
            public void onCheckedFail() {
                Logger.d("GestureEditActivity", "[checkedFail]");
            }
        });

        // Starts the indicator with an empty path before any drawing.
        setIndicatorPath("");
    }

    private void setIndicatorPath(String path) {
        ((LockIndicator) getCachedView(R.id.lockIndicator)).setPath(path);
    }

    /**
     * 判断是否是一个合格的手势输入密码
     *
     * @param passCode 手势输入密码
     * @return 是否合格
     */
    private boolean isValidCode(String passCode) {
        // TextUtils.isEmpty covers null, so null and "" both fail before length is read.
        return (!TextUtils.isEmpty(passCode)) && (passCode.length() >= 4);
    }

    @Override
    public View getCachedView(int id) {
        // Found views are stored by id; an id whose lookup gives null is stored as null and looked
        // up again on the next call.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity_gesture_edit;
    }

    @Override
    protected void initData() {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
