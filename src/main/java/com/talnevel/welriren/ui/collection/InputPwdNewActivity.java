/*
 * Shows a screen for entering the transaction password in a bottom-anchored dialog that holds an
 * input field and an in-app keyboard, with the system soft keyboard kept hidden and screenshots
 * blocked. onCreate reads an optional cardNo extra, builds the dialog, attaches the keyboard
 * through initKeyboard, and then shows the dialog before replacing its content view. The cancel
 * button asks for confirmation and then finishes with RESULT_CANCELED. The confirm button runs
 * submitPassword, which returns the trimmed password under the "pwd" extra with RESULT_OK once it
 * has at least six characters. Both exits dismiss the dialog before the activity finishes.
 */
package com.talnevel.welriren.ui.collection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.talnevel.baselib.base.BaseActivity;
import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;
import com.talnevel.welriren.widget.keyboard.EditTextTouchListener;
import com.talnevel.welriren.widget.keyboard.InputView;
import com.talnevel.welriren.widget.keyboard.SecureKeyboard;

/**
 * <P>描述：新建一个界面显示交易密码输入</P>
 */
public class InputPwdNewActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.tvTitleBarCenter)
    TextView top_title_center_tv; // 标题栏

    @Bind(R.id.ivTitleBarLeft)
    ImageView top_title_left_iv;  // 标题栏

    /**
     * Holds this activity so the anonymous callbacks and the dialog builder can use it as context
     * and finish it.
     */
    private InputPwdNewActivity activity = null;


    private InputView inputView = null; // 用户输入密码文本框
    private LinearLayout keyboardContainer; // 自定义键盘容器
    private TextView cancelTv; // 取消
    private TextView confirmTv; // 确定

    private TextView tipTv = null;
    private TextView hintTv = null;
    private LinearLayout panelLayoutA = null;
    private LinearLayout panelLayoutB = null;
    /**
     * Keeps its empty default when the launching intent has no cardNo extra.
     */
    private String cardNo = "";
    /**
     * The dialog is the only place input happens, so every exit path must dismiss it before
     * finishing.
     */
    private AlertDialog alertDialog = null;
    private SecureKeyboard keyboardController = null; // 键盘控制类

    @Override
    protected int getLayoutId() {
        return R.layout.input_pwd_new_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.input_pwd_new_layout);
        // Binding must come after setContentView, because findRequiredView throws when a bound id
        // is not yet in the view tree.
        ButterKnife.bind(this);

        // 始终隐藏系统软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // 标题栏设置
        top_title_center_tv.setText("");
        // Hides the title bar's back icon, so the screen is left only through the dialog's cancel
        // or confirm buttons.
        top_title_left_iv.setVisibility(View.GONE);

        Bundle bundle = this.getIntent().getExtras();
        // 获取传递过来的cardNo参数
        if (bundle != null && bundle.containsKey("cardNo")) {
            cardNo = bundle.getString("cardNo");
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout params are dropped; the window
        // size is set explicitly after show().
        View dialogView = inflater.inflate(R.layout.dialog_input_pwd_keyboard, null);
        alertDialog = new AlertDialog.Builder(activity).create();
        // The back key and outside touches do not dismiss the dialog, so it can only be closed
        // through the two buttons.
        alertDialog.setCancelable(false);
        // A throwaway EditText makes AlertDialog treat its content as able to take text input, so
        // the window is not flagged against input focus. The real content replaces it after
        // show().
        alertDialog.setView(new EditText(this));
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;// 显示在底部
        // The mask clears only the dim flag and keeps every other window flag as it was.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 去掉背景遮罩
        window.setAttributes(lp);
        inputView = (InputView) dialogView.findViewById(R.id.input_view); // 用户输入文本框
        keyboardContainer = (LinearLayout) dialogView.findViewById(R.id.input_keyboard);
        cancelTv = (TextView) dialogView.findViewById(R.id.tv_cancel);
        confirmTv = (TextView) dialogView.findViewById(R.id.tv_confirm);
        // This must run after inputView and keyboardContainer are looked up, because initKeyboard
        // uses both.
        initKeyboard();
        // 显示和设置时需注意次序
        alertDialog.show();
        // AlertDialog installs its own layout when it is first shown, so setting the content after
        // show() is what keeps dialogView from being overwritten.
        alertDialog.getWindow().setContentView(dialogView);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Listeners are attached only after both views have been found in dialogView.
        cancelTv.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
    }

    /**
     * 初始化自定义键盘参数
     */
    private void initKeyboard() {
        keyboardController = new SecureKeyboard(keyboardContainer, this, keyboardContainer);
        keyboardController.setShuffleLevel(0);
        // The touch listener gets the same arguments as the showFor call below, so touching the
        // field brings the keyboard back with the same setup.
        inputView.setOnTouchListener(new EditTextTouchListener(keyboardController, 2, -1));
        // Shows the keyboard at once, so the user can type without first touching the field.
        keyboardController.showFor(inputView, 2, -1);
    }

    @Override
    public void onClick(View v) {

        // Routes clicks from the dialog's two buttons. Any other id is only logged.
        switch (v.getId()) {
            // 取消
            case R.id.tv_cancel:
                // Asks for confirmation before leaving, so one mistaken tap does not discard the
                // entry.
                UenCommonDialog dialog = new UenCommonDialog();
                dialog.setContent("是否退出?");
                dialog.setConfirmText("确认");
                dialog.setCancelText("取消");
                dialog.setOnConfirm(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Dismisses the password dialog before finishing so its window does not
                        // outlive the activity.
                        alertDialog.dismiss();
                        setResult(RESULT_CANCELED);
                        activity.finish();
                        return Unit.INSTANCE;
                    }
                });
                dialog.setOnCancel(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Declining only closes the prompt and leaves the password dialog open for
                        // more input.
                        return Unit.INSTANCE;
                    }
                });
                dialog.show(getSupportFragmentManager(), "InputPwdNewActivity");
                break;
            // 确定
            case R.id.tv_confirm:
                submitPassword();
                break;
            default:
                // Logs the default branch when the clicked id matches neither button.
                com.h.a.Logger.d("InputPwdNewActivity", "默认...");
                break;
        }
    }

    private void submitPassword() {
        // Surrounding whitespace is removed before the length checks, so a padded entry is
        // measured without it.
        String pwd = inputView.getText().toString().trim();
        // Logs only the length, never the password itself.
        com.h.a.Logger.d("InputPwdNewActivity", "pwd length=" + pwd.length());
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(InputPwdNewActivity.this, "交易密码不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // For example, a five-character entry is rejected while a six-character one passes. No
        // upper limit is checked here.
        if (pwd.length() < 6) {
            Toast.makeText(InputPwdNewActivity.this, "交易密码没有输满6位", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the password from the "pwd" key of the result extras.
        bundle.putString("pwd", pwd);
        intent.putExtras(bundle);
        // The result is set before finish() so the caller receives RESULT_OK and the extras.
        setResult(RESULT_OK, intent);
        alertDialog.dismiss();
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
