/*
 * Runs the screen where a signed-in user changes their login password. The user requests a
 * verification code, then types the code, the old password and the new password twice on an in-app
 * secure keyboard rather than the system one. Click and touch events arrive through this activity
 * as the single listener. Input is checked locally before a signed request goes to the presenter,
 * which reports back through the view callbacks. A successful send starts a 60-second countdown on
 * the code button, and a successful change stores the new password and logs out.
 */
package com.talnevel.welriren.ui.settings

import android.content.Context
import android.os.CountDownTimer
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.widget.keyboard.SecureKeyboard
import com.talnevel.utilslib.common.RegexUtils
import com.talnevel.utilslib.widget.formatEditText.FormatEditText

/**
 * Serves as the click listener for the buttons, the touch listener for the four input fields, and
 * the view that the presenter calls back.
 */
class ResetLoginPwdActivity : UenBaseActivity(), View.OnClickListener, View.OnTouchListener, SettingsContract2.View2 {

    override fun getLayoutId() = R.layout.account_activity_password_reset

    override fun initData() {
    }

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter)!!.text = "修改登录密码"
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and non-secure
        // displays while passwords are on screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard must exist before any field is touched, because onTouch drives it.
        initKeyboard()
        initListeners()
    }

    private fun initListeners() {
        findViewById<Button>(R.id.btnGetCode)!!.setOnClickListener(this)
        findViewById<Button>(R.id.btnReset)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPwdVisible)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNewPwdVisible)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNewPwdConfirmVisible)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLayoutLabel)!!.setOnClickListener(this)
    }


    private var keyboard: SecureKeyboard? = null
    private var inputMethodManager: InputMethodManager? = null

    private fun initKeyboard() {
        keyboard = SecureKeyboard(this, findViewById<LinearLayout>(R.id.input_keyboard)!!)
        keyboard?.setTips("安全键盘")
        keyboard?.setShuffleLevel(0)
        findViewById<FormatEditText>(R.id.etCode)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etPwd)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etPwdReset)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etPwdResetConfirm)!!.setOnTouchListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again and compares it with the clicked one; a view not
        // listed here does nothing.
        when {
            // 查看密码[登录密码]
            v == findViewById<ImageButton>(R.id.btnPwdVisible)!! -> togglePasswordVisibility(findViewById(R.id.btnPwdVisible)!!, findViewById(R.id.etPwd)!!)
            // 查看密码[新密码]
            v == findViewById<ImageButton>(R.id.btnNewPwdVisible)!! -> togglePasswordVisibility(findViewById(R.id.btnNewPwdVisible)!!, findViewById(R.id.etPwdReset)!!)
            v == findViewById<ImageButton>(R.id.btnNewPwdConfirmVisible)!! -> togglePasswordVisibility(findViewById(R.id.btnNewPwdConfirmVisible)!!, findViewById(R.id.etPwdResetConfirm)!!)
            v == findViewById<Button>(R.id.btnGetCode)!! -> requestVerifyCode()
            v == findViewById<Button>(R.id.btnReset)!! -> {
                // Both the reset button and the label area close the system input method and the
                // secure keyboard, so neither stays over the form.
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
                submitResetPassword()
            }
            v == findViewById<RelativeLayout>(R.id.rlLayoutLabel)!! -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideKeyboard()
            }
        }
    }

    /**
     * 查看密码
     */
    private fun togglePasswordVisibility(imageButton: ImageButton, editText: EditText) {
        // The button's activated state means the text is currently shown. An activated button
        // hides the text again, an inactive one reveals it, and the state is then flipped.
        val result = imageButton.isActivated
        if (imageButton.isActivated) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Moves the cursor to the end after the input type changes, so typing continues after
            // the existing text.
            editText.setSelection(editText.length())
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            editText.setSelection(editText.length())
        }
        imageButton.isActivated = !result
    }

    /**
     * 请求发送验证码
     */
    private fun requestVerifyCode() {
        // Throws if the session has no phone number.
        val phone = UserSession.INSTANCE.phoneNumber!!
        val signParam = UenParamServiceProvider.INSTANCE.paramService.sendVerifyCode(phone,"100004")
        // On success the presenter calls onVerificationCodeSent, which starts the countdown.
        presenter.sendVerificationCode(signParam)
    }

    /**
     * 修改密码
     */
    private fun submitResetPassword() {
        // trim() then replace() removes every space, inner ones included, so "12 34 56" becomes
        // "123456".
        val verifyCode = findViewById<FormatEditText>(R.id.etCode)!!.text!!.trim().toString().replace(" ", "")
        val pwd = findViewById<FormatEditText>(R.id.etPwd)!!.text!!.trim().toString().replace(" ", "")
        val newPwd = findViewById<FormatEditText>(R.id.etPwdReset)!!.text!!.trim().toString().replace(" ", "")
        val newPwdConfirm = findViewById<FormatEditText>(R.id.etPwdResetConfirm)!!.text!!.trim().toString().replace(" ", "")

        // Nothing is sent unless every check passes; each failure shows only its own toast.
        if (validateInputs(verifyCode, pwd, newPwd, newPwdConfirm)) {
            val sign = UenParamServiceProvider.INSTANCE.paramService.resetPassword("199003",UserSession.INSTANCE.phoneNumber!!, pwd, newPwd, verifyCode)
            // The plain new password goes along so onPasswordChanged can store it once the change
            // succeeds.
            presenter.changePassword(sign, newPwd)
        }
    }

    /**
     * 表单验证
     */
    private fun validateInputs(verifyCode: String, password: String, newPwd: String, newPwdConfirm: String): Boolean {
        // Checks run in this order and stop at the first failure, so empty fields are reported
        // before the code length is. Example: "abc123" passes every check, "123456" and "abcdef"
        // fail as too simple, and "abc12" fails the length check.
        if (verifyCode.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
        } else if (password.isEmpty()) {
            Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show()
        } else if (password != AppPreferences.passWord) {
            Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
        } else if (newPwd.isEmpty() || newPwdConfirm.isEmpty()) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show()
        } else if (verifyCode.length != 6) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show()
        } else if (newPwd != newPwdConfirm) {
            Toast.makeText(this, "登录密码和确认密码不一致", Toast.LENGTH_SHORT).show()
        } else if (newPwd.length < 6) {
            Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show()
        } else if (!RegexUtils.matches("^[a-zA-Z0-9]{6,10}$", newPwd)) {// 只能是6-10位数字或英文字母
            Toast.makeText(this, "新密码不能含有特殊字符", Toast.LENGTH_SHORT).show()
        } else if (RegexUtils.matches("^[0-9]{6,10}$", newPwd) || RegexUtils.matches("^[a-zA-Z]{6,10}$", newPwd)) {
            Toast.makeText(this, "新密码过于简单，请重新设置", Toast.LENGTH_SHORT).show()
        } else {
            return true
        }
        return false
    }

    /**
     * 修改密码成功
     */
    override fun onPasswordChanged(pwd: String) {
        // The toast uses the application context rather than this activity.
        application.let {
            Toast.makeText(it, "修改成功，请重新登录！", Toast.LENGTH_SHORT).show()
        }
        // Stores the new password before logout so later checks at the old-password step compare
        // against it.
        AppPreferences.passWord = pwd
        logout()
    }

    /**
     * 验证码发送成功
     */
    override fun onVerificationCodeSent() {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show()
        // Starts the countdown only after the server confirms the send; a failed send leaves the
        // button clickable.
        timer.start()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun onStop() {
        super.onStop()
        // When the screen stops, only the two new-password fields are cleared; the code and old
        // password stay.
        findViewById<FormatEditText>(R.id.etPwdReset)!!.setText("")
        findViewById<FormatEditText>(R.id.etPwdResetConfirm)!!.setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticks so they no longer update this activity's button after it is destroyed.
        timer.cancel()
    }

    private val timer: TimeCount by lazy {
        // Runs for 60 seconds and ticks once per second; the same instance is reused for every
        // restart.
        TimeCount(60 * 1000, 1000)
    }

    /**
     * 计时类
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Makes the button usable again and changes its label and color back once the countdown
         * ends.
         */
        override fun onFinish() {
            findViewById<Button>(R.id.btnGetCode)!!.text = "重新获取"
            findViewById<Button>(R.id.btnGetCode)!!.setTextColor(ColorUtils.colorOf(this@ResetLoginPwdActivity, R.color.colorAccent))
            findViewById<Button>(R.id.btnGetCode)!!.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division turns the remaining time into whole seconds, e.g. 59400 ms shows as
            // 59. The button is also made unclickable so no second code can be requested during
            // the countdown.
            findViewById<Button>(R.id.btnGetCode)!!.text = (millisUntilFinished / 1000).toString() + "秒后重新获取"
            findViewById<Button>(R.id.btnGetCode)!!.setTextColor(ColorUtils.colorOf(this@ResetLoginPwdActivity, R.color.text_enable))
            findViewById<Button>(R.id.btnGetCode)!!.isClickable = false
        }
    }

    private val presenter: SettingsContract2.Presenter by lazy {
        // Created on first use, with this activity passed for both arguments.
        AccountVerifyPresenter(this, this)
    }

    private fun hideKeyboard() {
        if (keyboard != null && keyboard!!.isShowing()) {
            keyboard!!.hide()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Reacts only when the finger lifts; returning false lets the field still handle the touch
        // itself.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            when {
                v == findViewById<FormatEditText>(R.id.etCode)!! -> {
                    // The code field uses shuffle level 0 and the password fields use level 1, set
                    // again on every touch because the same keyboard serves all four fields.
                    keyboard?.setShuffleLevel(0)

                    // The keyboard is reopened for this field when it is bound to a different
                    // field or to none. When it is already bound here, only the system keyboard is
                    // suppressed.
                    if (keyboard != null && keyboard?.getEditText() != null &&
                            v?.id != keyboard?.getEditText()?.id) {
                        keyboard?.showFor(v as EditText, 2, -1)
                        return false
                    }
                    if (keyboard != null && keyboard?.getEditText() == null) {
                        keyboard?.showFor(v as EditText, 2, -1)
                        return false
                    }
                    if (keyboard != null) {
                        keyboard?.disableSystemKeyboard(v as EditText)
                    }
                }
                (v == findViewById<FormatEditText>(R.id.etPwd)!! || v == findViewById<FormatEditText>(R.id.etPwdReset)!! ||
                        v == findViewById<FormatEditText>(R.id.etPwdResetConfirm)!!) -> {
                    keyboard?.setShuffleLevel(1)

                    if (keyboard != null && keyboard?.getEditText() != null &&
                            v?.id != keyboard?.getEditText()?.id) {
                        keyboard?.showFor(v as EditText, 6, -1)
                        return false
                    }
                    if (keyboard != null && keyboard?.getEditText() == null) {
                        keyboard?.showFor(v as EditText, 6, -1)
                        return false
                    }
                    if (keyboard != null) {
                        keyboard?.disableSystemKeyboard(v as EditText)
                    }
                }
            }
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first closes an open secure keyboard; otherwise it finishes the activity. Either
        // way the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboard != null && keyboard!!.isShowing()) {
                keyboard!!.hide()
                return true
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showToast(text: String?) {
        // A null message is ignored rather than shown.
        if (text != null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
