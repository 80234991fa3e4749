/*
 * Runs a phone-number registration screen. Phone, SMS code and password are typed on a custom
 * SecureKeyboard, checked locally, and sent to two presenters as request models built by
 * UenParamServiceProvider's paramService. The pairings visible here are: requestSmsCode with
 * presenter.sendCode, onCodeSent with presenter.verifyCode, next with presenter.submitRegister,
 * setButtonEnabled(true) with loginPresenter.onError, and showError(tokenId) with
 * loginPresenter.onResult. onVerifySuccess starts the 60-second resend timer, and setLoading(true)
 * opens MainActivity. Later callbacks build their models from the phone and password fields
 * captured by requestSmsCode and next, so those input steps must come first.
 */
package com.talnevel.welriren.ui.account.register

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.talnevel.welriren.AppConfig
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.main.MainActivity
import com.talnevel.welriren.ui.contract.GestureVerifyPresenter
import com.talnevel.welriren.ui.contract.ViewContract
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.utils.view.PhoneUtils
import com.talnevel.welriren.widget.keyboard.SecureKeyboard
import com.talnevel.utilslib.common.RegexUtils
import kotlinx.android.synthetic.main.account_activity_register.*
import org.jetbrains.anko.startActivity

class RegisterAccountActivity : UenBaseActivity(),
        View.OnClickListener,
        View.OnTouchListener,
        RegisterContract.RegisterView,
        ViewContract.ContractView {

    /**
     * Stays null until initKeyboard runs from init. Every use goes through a safe call, so touches
     * or key presses before that do nothing to it.
     */
    private var keyboard: SecureKeyboard? = null
    private var inputMethodManager: InputMethodManager? = null

    /**
     * The last values read from the fields. onCodeSent, setButtonEnabled and showError read these,
     * not the text fields, so they see what was entered when the request was made.
     */
    private var phone: String = ""
    private var code: String = ""
    private var password: String = ""

    // 定义一个倒计时的内部类
    private val timer: TimeCount by lazy { TimeCount(60000, 1000) }

    /**
     * Created on first use, with the activity passed as both constructor arguments.
     */
    private val presenter: RegisterContract.RegisterPresenter by lazy {
        RegisterPresenterImpl(this, this)
    }

    /**
     * Takes the login steps after a successful registration, through onError and onResult.
     */
    private val loginPresenter: ViewContract.ContractCallback by lazy {
        GestureVerifyPresenter(this,this)
    }

    override fun init() {
        tvTitleBarCenter.text = "注册"

        // 禁止截屏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        initKeyboard()
        initListeners()
    }

    /**
     * 描述：初始化键盘
     */
    private fun initKeyboard() {
        // Binds the secure keyboard to the input_keyboard view. setShowDone(false) turns off its
        // done option.
        keyboard = SecureKeyboard(this, input_keyboard)
        keyboard?.setTips("安全键盘")
        keyboard?.setShowDone(false)
        // 输入框点击时弹出安全键盘
        etPhone.setOnTouchListener(this)
        etCode.setOnTouchListener(this)
        etPwd.setOnTouchListener(this)
        etPwdConfirm.setOnTouchListener(this)
    }

    /**
     * 描述：设置监听器
     */
    private fun initListeners() {
        // 获取短信验证码
        btnGetCode.setOnClickListener(this)
        // 查看用户协议
        tvProtocol.setOnClickListener(this)
        // 下一步
        btnNext.setOnClickListener(this)
        // 隐藏键盘
        rlLayoutLabel.setOnClickListener(this)
        // 查看协议
        tvProtocolBao.setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.account_activity_register

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so it stops updating btnGetCode after the activity is gone.
        timer.cancel()
    }

    override fun onStop() {
        super.onStop()
        // Only the two password fields are emptied when the activity stops. The password field of
        // the class, captured in next, is untouched, so a pending login still uses it.
        etPwd.setText("")
        etPwdConfirm.setText("")
    }

    override fun onClick(v: View?) {
        when (v) {
            btnGetCode -> {
                requestSmsCode()
            }
            tvProtocol -> {
                // Hides both the system keyboard and the secure keyboard before leaving for the
                // agreement page.
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0) // 强制隐藏键盘
                hideKeyboard()
                WebViewLauncher.INSTANCE.openWebPage(this,"注册协议", AppConfig.INSTANCE.agreementUrl)
            }
            btnNext -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0) // 强制隐藏键盘
                hideKeyboard()
                next()
            }
            rlLayoutLabel -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0) // 强制隐藏键盘
                hideKeyboard()
            }
            tvProtocolBao -> WebViewLauncher.INSTANCE.openInsurancePage(this)
        }
    }

    /**
     * 描述：定义一个倒计时的内部类，获取短信验证码加倒计时
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Seconds are truncated, e.g. 59500 ms left shows "59秒后重新获取".
            btnGetCode.text = "${millisUntilFinished / 1000}秒后重新获取"
            btnGetCode.setTextColor(ColorUtils.colorOf(this@RegisterAccountActivity, R.color.text_enable))
            // The button is unclickable for the whole 60 s countdown, and onFinish makes it
            // clickable again.
            btnGetCode.isClickable = false
        }

        override fun onFinish() {
            btnGetCode.text = "重新获取"
            btnGetCode.setTextColor(ColorUtils.colorOf(this@RegisterAccountActivity, R.color.colorAccent))
            btnGetCode.isClickable = true
        }
    }

    /**
     * 描述：请求发送短信验证码
     */
    override fun onCodeSent() {
        // Uses the phone stored by requestSmsCode. The "100001" argument is passed as-is.
        val model = UenParamServiceProvider.INSTANCE.paramService.sendVerifyCode(phone, "100001")
        presenter.verifyCode(model)
    }

    /**
     * 描述：短信验证码发送成功回调，开始倒计时
     */
    override fun onVerifySuccess() {
        Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show()
        timer.start()
    }

    /**
     * 描述：注册用户成功回调
     */
    override fun setButtonEnabled(enable: Boolean) {
        // Only true counts as success. Passing false shows nothing and starts no login.
        if (enable){
            Toast.makeText(this, "恭喜您，注册成功!", Toast.LENGTH_SHORT).show()
            // 注册成功后自动进行登录
            val model = UenParamServiceProvider.INSTANCE.paramService.queryPhoneInfo("199006", phone)
            loginPresenter.onError(model)
        }
    }

    /**
     * 描述：获取到tokenId后进行登录
     */
    override fun showError(tokenId: String) {
        // Combines the tokenId from the callback with the phone and password captured in next.
        val model = UenParamServiceProvider.INSTANCE.paramService.loginByToken("199002",
                phone,
                password,
                tokenId,
                "获取不到")
        loginPresenter.onResult(model,password)
    }

    override fun setLoading(active: Boolean) {
        // false shows the unsupported-device toast, and true finishes the flow by opening the main
        // screen.
        if (!active){
            Toast.makeText(this, "抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备", Toast.LENGTH_SHORT).show()
        } else {
            // 登录成功,跳转到首页
            navigateToMain()
        }
    }

    override fun showToast(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccess() {
        Toast.makeText(this, "您的账号暂时无法登陆，请联系客服帮您解决！", Toast.LENGTH_SHORT).show()
    }

    override fun onFailure() {
        Toast.makeText(this, "您的账号已被冻结，请联系客服帮您解决！", Toast.LENGTH_SHORT).show()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * 描述：发送短信验证码，首先需要验证手机号是否有效，然后调用验证码的校验
     */
    private fun requestSmsCode() {
        // Strips every space, not only the ends, e.g. " 138 0013 8000 " becomes "13800138000": 11
        // characters starting with '1'.
        phone = etPhone.text.trim().toString().replace(" ", "")
        if (phone.isEmpty()) {
            Toast.makeText(this, "账号不能为空，请输入手机号码", Toast.LENGTH_SHORT).show()
            return
        }
        // Only an 11-digit number starting with '1' reaches PhoneUtils.isAllDigits; every other
        // length or prefix gets the same generic error toast. The earlier empty check means the
        // isEmpty test here is always true.
        if (!phone.isEmpty() && phone.length == 11) {
            val firstCharacter = phone[0]
            if (firstCharacter == '1') {
                if (PhoneUtils.isAllDigits(phone)) {
                    // A model is built and sent to the presenter only after all format checks
                    // pass.
                    val model = UenParamServiceProvider.INSTANCE.paramService.checkPhoneNumber("199016", phone)
                    presenter.sendCode(model)
                } else {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 描述：下一步，校验输入后提交注册
     */
    private fun next() {
        // 注册账号
        phone = etPhone.text.trim().toString().replace(" ", "")
        code = etCode.text.trim().toString().replace(" ", "")
        password = etPwd.text.trim().toString().replace(" ", "")
        val confirmPassword = etPwdConfirm
                .text.trim().toString().replace(" ", "")
        // Registration is submitted only when every local check passes. Otherwise a toast explains
        // the first failure.
        if (validateInput(phone, code, password, confirmPassword)) {
            val registerModel = UenParamServiceProvider.INSTANCE.paramService
                    .register(phone, code, password, confirmPassword,"","")
            // 提交注册
            presenter.submitRegister(registerModel)
        }
    }

    /**
     * 描述：校验账号密码验证码
     */
    private fun validateInput(phone: String, code: String, password: String, confirmPassword: String): Boolean {
        // Checks run in a fixed order and stop at the first failure: empty fields, agreement
        // checkbox, code length, match, length, character set, simplicity.
        if (phone.isEmpty()) {
            Toast.makeText(this, "账号不能为空，请输入手机号码", Toast.LENGTH_SHORT).show()
            return false
        }
        if (code.isEmpty()) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        if (password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!cbProtocol.isChecked) {
            Toast.makeText(this, "请先阅读并勾选注册协议", Toast.LENGTH_SHORT).show()
            return false
        }
        // The SMS code must be exactly 6 characters after spaces are removed.
        if (code.length != 6) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show()
            return false
        }
        if (password != confirmPassword){
            Toast.makeText(this, "登录密码和确认密码不一致", Toast.LENGTH_SHORT).show()
            return false
        }
        if (password.length < 6){
            Toast.makeText(this, "密码长度只能为6~10位", Toast.LENGTH_SHORT).show()
            return false
        }
        // Letters and digits only, 6 to 10 long. "abc_123" fails here.
        if (!RegexUtils.matches("^[a-zA-Z0-9]{6,10}$", password)) {
            Toast.makeText(this, "密码不能含有特殊字符", Toast.LENGTH_SHORT).show()
            return false
        }
        // 密码简单规则,数字或者字母中的一种，则判定过于简单
        if (RegexUtils.matches("^[0-9]{6,10}$", password)
                || RegexUtils.matches("^[a-zA-Z]{6,10}$", password)) {
            Toast.makeText(this, "密码过于简单，请重新设置", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * 描述：登录成功后跳转到首页
     */
    private fun navigateToMain() {
        // Passes is_from_register=true to MainActivity.
        startActivity<MainActivity>("is_from_register" to true)
        // Sets RESULT_OK before finish so a caller that started this screen for a result receives
        // it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 描述：隐藏键盘
     */
    private fun hideKeyboard() {
        // Hides only the secure keyboard. Callers hide the system keyboard separately.
        if (keyboard != null && keyboard?.isShowing == true) {
            keyboard?.hide()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Acts only on ACTION_UP. The method always returns false, so the EditText still handles
        // the touch itself, such as placing the cursor.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            if (v == etPhone || v == etCode) {
                // Phone and code fields use shuffle level 0 with layout 2. Password fields below
                // use level 1 with layout 6.
                keyboard?.setShuffleLevel(0)
                if (keyboard != null && keyboard?.getEditText() != null) {
                    // 点击的输入框与当前输入框不同则切换键盘
                    if (v?.id != keyboard?.getEditText()?.id) {
                        keyboard?.showFor(v as EditText, 2, -1)
                        return false
                    }
                }
                // 尚未绑定输入框，显示键盘
                if (keyboard != null && keyboard?.getEditText() == null) {
                    keyboard?.showFor(v as EditText, 2, -1)
                    return false
                }
                // When the tapped field is already bound, the system keyboard is kept off it
                // instead of showing the secure keyboard again.
                if (keyboard != null) {
                    keyboard?.disableSystemKeyboard(v as EditText)
                }
            } else if (v == etPwd || v == etPwdConfirm) {
                keyboard?.setShuffleLevel(1)
                if (keyboard != null && keyboard?.getEditText() != null) {
                    // 点击的输入框与当前输入框不同则切换键盘
                    if (v?.id != keyboard?.getEditText()?.id) {
                        keyboard?.showFor(v as EditText, 6, -1)
                        return false
                    }
                }
                // 尚未绑定输入框，显示键盘
                if (keyboard != null && keyboard?.getEditText() == null) {
                    keyboard?.showFor(v as EditText, 6, -1)
                    return false
                }
                if (keyboard != null) {
                    keyboard?.disableSystemKeyboard(v as EditText)
                }
            }
        }
        return false
    }

    /**
     * 描述：返回键隐藏键盘
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always reported as handled. It hides the secure keyboard if it is showing, and
        // otherwise finishes the activity.
        var isHandled = true
        //点击返回键
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (keyboard != null && keyboard?.isShowing == true) {
                keyboard?.hide()
            } else {
                finish()
            }
            else -> isHandled = super.onKeyDown(keyCode, event)
        }
        return isHandled
    }

    companion object
}
