/*
 * Runs a forgot-password screen where the user types a phone number, an SMS code and a new
 * password twice, all on a custom secure keyboard instead of the system input method. The get-code
 * button checks the phone and asks the presenter to query it. The showLoading callback then sends
 * the code, and onVerificationCodeSent starts a 60-second countdown on that button. Submitting
 * checks the form and calls resetPassword. The onPasswordReset callback then calls changePassword
 * with the same phone and password, and hideLoading reports success and closes the screen. The
 * phone and password fields are filled by the checking methods and read by the callbacks, so that
 * order matters.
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
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.AddressHelper
import com.talnevel.welriren.utils.PasswordChecker
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.widget.keyboard.SecureKeyboard
import com.talnevel.utilslib.widget.formatEditText.FormatEditText

class ForgetLoginPwdActivity : UenBaseActivity(), View.OnClickListener,
    View.OnTouchListener,
    SettingsContract.SettingsView {
    companion object {}

    /**
     * Filled from the inputs with every space removed, then read with !! by the presenter
     * callbacks, so those callbacks assume the matching checking method ran first.
     */
    private var phone: String? = null
    private var code: String? = null
    private var pwd: String? = null // 新密码
    private var pwdConfirm: String? = null // 确认密码
    /**
     * One keyboard instance is shared by all four fields, and onTouch rebinds it to whichever
     * field is touched.
     */
    private var keyboard: SecureKeyboard? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Created on first use. It runs 60000 ms with a tick every 1000 ms, and the cancel in
     * onDestroy creates it if it was never started.
     */
    private val timer: TimeCount by lazy {
        TimeCount(60000, 1000)
    }
    /**
     * Built on first use, with this activity passed as both constructor arguments.
     */
    private val presenter: AccountQueryPresenter by lazy {
        AccountQueryPresenter(this, this)
    }

    override fun init() {
        val tvTitleBarCenter = findViewById<TextView>(R.id.tvTitleBarCenter)!!
        tvTitleBarCenter.text = "忘记密码"
        // FLAG_SECURE keeps the window's contents out of screenshots and screen recordings.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Kept so the system soft input can be closed alongside the secure keyboard.
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initKeyboard()
        initClickListeners()
    }

    private fun initKeyboard() {
        // The keyboard draws into the input_keyboard container, and its shuffle level starts at 0
        // until onTouch sets it per field.
        keyboard = SecureKeyboard(this, findViewById<LinearLayout>(R.id.input_keyboard)!!)
        keyboard?.setTips("安全键盘")
        keyboard?.setShuffleLevel(0)
        // Touches on all four fields go through onTouch, which decides when to show the secure
        // keyboard.
        findViewById<FormatEditText>(R.id.etForgetPhone)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etForgetCode)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etForgetPwd)!!.setOnTouchListener(this)
        findViewById<FormatEditText>(R.id.etForgetPwdConfirm)!!.setOnTouchListener(this)
    }

    private fun initClickListeners() {
        findViewById<Button>(R.id.btnGetCode)!!.setOnClickListener(this)
        findViewById<Button>(R.id.btnForget)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPwdVisible)!!.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNewConfirmVisible)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLayoutLabel)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch compares v with a freshly looked-up view, and a view not listed matches
        // nothing, so the click does nothing.
        when (v) {
            findViewById<Button>(R.id.btnGetCode)!! -> requestVerifyCode()
            findViewById<Button>(R.id.btnForget)!! -> {
                // Both the system input method and the secure keyboard are closed before the form
                // is checked and sent.
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0);
                hideKeyboard()
                submitResetPassword()
            }

            findViewById<ImageButton>(R.id.btnPwdVisible)!! -> {
                val imageButton = findViewById<ImageButton>(R.id.btnPwdVisible)!!
                val editText = findViewById<FormatEditText>(R.id.etForgetPwd)!!
                togglePasswordVisibility(imageButton, editText)
            }

            findViewById<ImageButton>(R.id.btnNewConfirmVisible)!! -> {
                val imageButton = findViewById<ImageButton>(R.id.btnNewConfirmVisible)!!
                val editText = findViewById<FormatEditText>(R.id.etForgetPwdConfirm)!!
                togglePasswordVisibility(imageButton, editText)
            }

            // Tapping the label area only dismisses both keyboards.
            findViewById<RelativeLayout>(R.id.rlLayoutLabel)!! -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0);
                hideKeyboard()
            }
        }
    }

    private fun submitResetPassword() {
        // Spaces are stripped anywhere in the text, not just at the ends, so "138 0013 8000"
        // becomes "13800138000".
        phone = findViewById<FormatEditText>(R.id.etForgetPhone)?.text?.toString()?.trim()?.replace(" ", "")
        code = findViewById<FormatEditText>(R.id.etForgetCode)?.text?.toString()?.trim()?.replace(" ", "")
        pwd = findViewById<FormatEditText>(R.id.etForgetPwd)?.text?.toString()?.trim()?.replace(" ", "")
        pwdConfirm =
            findViewById<FormatEditText>(R.id.etForgetPwdConfirm)?.text?.toString()?.trim()?.replace(" ", "")

        // The branches are tried in order, and the first match shows its toast and stops. Only a
        // form passing every check reaches the presenter; for example, "abc12" fails the length
        // branch and nothing is sent.
        when {
            AddressHelper.instance.anyEmpty(phone, code, pwd, pwdConfirm) ->
                Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show()
            pwd!!.length < 6 ->
                Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show()
            !PasswordChecker.isAlphanumeric(pwd) ->
                Toast.makeText(this, "密码不能含有特殊字符", Toast.LENGTH_SHORT).show()
            // The passwords are compared after spaces are removed, so "abc 123" and "abc123" count
            // as equal.
            pwd != pwdConfirm ->
                Toast.makeText(this, "两次密码输入不相同", Toast.LENGTH_SHORT).show()
            PasswordChecker.isDigitOrLetter(pwdConfirm) ->
                Toast.makeText(this, "登录密码必须由数字和字母组合而成", Toast.LENGTH_SHORT).show()
            else ->
                presenter.resetPassword(
                    UenParamServiceProvider
                        .INSTANCE
                        .paramService
                        .resetPasswordByType("100002", pwd!!, phone!!, code!!)
                )
        }
    }

    private fun requestVerifyCode() {
        // Unlike submitResetPassword, this lookup uses !!, so a missing view throws here.
        phone = findViewById<FormatEditText>(R.id.etForgetPhone)!!.text.toString().trim().replace(" ", "")
        when {
            // An input of only spaces becomes empty after stripping and gets this toast.
            phone.isNullOrEmpty() ->
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
            !PasswordChecker.isValidMobile(phone) ->
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            else ->
                presenter.queryUser(
                    UenParamServiceProvider
                        .INSTANCE
                        .paramService
                        .queryPhoneInfo("199016", phone!!)
                )
        }
    }

    // 请求验证码
    override fun showLoading() {
        // Uses the phone stored by requestVerifyCode, and phone!! throws if this runs before that
        // method has set it.
        presenter.sendVerificationCode(
            UenParamServiceProvider
                .INSTANCE
                .paramService
                .sendVerifyCode(
                    phone!!,
                    "100002"
                )
        )
    }

    // 验证码发送成功
    override fun onVerificationCodeSent() {
        // Shows the sent message and starts the 60 s countdown that locks the get-code button.
        Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show()
        timer.start()
    }

    // 修改密码
    override fun onPasswordReset() {
        // Reuses the phone and new password that submitResetPassword stored.
        presenter.changePassword(
            UenParamServiceProvider
                .INSTANCE
                .paramService
                .changePassword("199004", phone!!, pwd!!)
        )
    }

    // 密码修改成功
    override fun hideLoading() {
        // The toast uses the application context because the activity finishes on the next line.
        Toast.makeText(application, "修改成功，请重新登录！", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun showProgressDialog() = showLoadingDialog()

    override fun hideProgressDialog() = dismissLoadingDialog()

    override fun initData() = Unit

    override fun getLayoutId() = R.layout.account_activity_forget_password

    private fun togglePasswordVisibility(imageButton: ImageButton, editText: EditText) {
        // An activated button means the text is currently shown, so it gets masked, and vice
        // versa. The flag is then flipped to match.
        val boolActivated = imageButton.isActivated
        if (imageButton.isActivated) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
        imageButton.isActivated = !boolActivated
        // Moves the cursor back to the end of the text after the input type changes.
        editText.setSelection(editText.length())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls from touching the views of a
        // destroyed activity.
        timer.cancel()
    }

    override fun onStop() {
        super.onStop()
        // Both password fields are emptied whenever the screen leaves the foreground, so returning
        // means typing them again.
        findViewById<FormatEditText>(R.id.etForgetPwd)!!.setText("")
        findViewById<FormatEditText>(R.id.etForgetPwdConfirm)!!.setText("")
    }

    private fun hideKeyboard() {
        // Hides the keyboard only when it is showing, so calling this with it closed does nothing.
        if (keyboard != null && keyboard!!.isShowing) {
            keyboard!!.hide()
        }
    }

    /**
     * Phone and code fields use shuffle level 0 with layout 2, and password fields use level 1
     * with layout 6. On the first touch, or on a switch to a different field, the keyboard is
     * shown. A repeat touch on the already-bound field only rebinds it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_UP is handled. Every path returns false, so the field still gets its normal
        // touch handling such as focus and cursor placement.
        if (event?.action == MotionEvent.ACTION_UP) {
            if (v == findViewById<FormatEditText>(R.id.etForgetPhone)!! || v == findViewById<FormatEditText>(R.id.etForgetCode)!!) {
                keyboard?.setShuffleLevel(0)
                // The keyboard is shown when it is bound to a different field, or, in the next
                // check, to no field at all.
                if (keyboard != null && keyboard?.getEditText() != null && v?.id != keyboard?.getEditText()?.id) {
                    keyboard!!.showFor(v as EditText, 2, -1)
                    return false
                }
                if (keyboard != null && keyboard!!.getEditText() == null) {
                    keyboard!!.showFor(v as EditText, 2, -1)
                    return false
                }
                // A repeat touch on the field already bound only blocks the system keyboard from
                // opening for it.
                keyboard?.disableSystemKeyboard(v as EditText)
            } else if (v == findViewById<FormatEditText>(R.id.etForgetPwd)!! || v == findViewById<FormatEditText>(R.id.etForgetPwdConfirm)!!) {
                // Password fields get the other shuffle level and layout but follow the same
                // show-or-rebind steps.
                keyboard?.setShuffleLevel(1)
                if (keyboard != null && keyboard?.getEditText() != null && v?.id != keyboard?.getEditText()?.id) {
                    keyboard!!.showFor(v as EditText, 6, -1)
                    return false
                }
                if (keyboard != null && keyboard!!.getEditText() == null) {
                    keyboard!!.showFor(v as EditText, 6, -1)
                    return false
                }
                keyboard?.disableSystemKeyboard(v as EditText)
            }
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed: the first press closes an open secure keyboard, and the next
        // one finishes the screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboard != null && keyboard!!.isShowing) {
                keyboard!!.hide()
            } else {
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun showToast(msg: String?) {
        // Null messages are ignored, and no toast is shown.
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An inner class, so its callbacks can reach the activity's button.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<Button>(R.id.btnGetCode)!!.text = "重新获取"
            findViewById<Button>(R.id.btnGetCode)!!
                .setTextColor(ColorUtils.colorOf(this@ForgetLoginPwdActivity, R.color.colorAccent))
            // Makes the button clickable again once the countdown ends.
            findViewById<Button>(R.id.btnGetCode)!!.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // With 42700 ms left, integer division gives 42, so the label reads "42秒后重新获取". Each
            // tick also keeps the button unclickable, which blocks repeat code requests during the
            // countdown.
            findViewById<Button>(R.id.btnGetCode)!!.text = (millisUntilFinished / 1000).toString() + "秒后重新获取"
            findViewById<Button>(R.id.btnGetCode)!!
                .setTextColor(ColorUtils.colorOf(this@ForgetLoginPwdActivity, R.color.text_enable))
            findViewById<Button>(R.id.btnGetCode)!!.isClickable = false
        }
    }
}
