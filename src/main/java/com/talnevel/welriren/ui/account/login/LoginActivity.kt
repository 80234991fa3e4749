/*
 * Runs the phone-and-password login screen, with a custom secure keyboard in place of the system
 * keyboard for both fields. Text watchers keep the login button enabled only for plausible input.
 * submitLogin copies the fields into the phone and password properties and sends a phone-info
 * request through the presenter's onError. The ContractView callbacks then act on the outcome:
 * showError sends the token login request, setLoading(true) saves the credentials and opens
 * MainActivity, and onFailure leads through the freeze and service-list dialogs to the dialer.
 * showError and saveLoginAndEnterMain read phone and password, so submitLogin must have run before
 * them.
 */
package com.talnevel.welriren.ui.account.login

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.display.FilterDialogText
import com.talnevel.welriren.ui.account.register.RegisterAccountActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.main.MainActivity
import com.talnevel.welriren.ui.settings.ForgetLoginPwdActivity
import com.talnevel.welriren.ui.contract.GestureVerifyPresenter
import com.talnevel.welriren.ui.contract.ViewContract
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.DialerHelper
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.widget.dialog.AccountFreezeDialog
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.welriren.widget.dialog.ServiceListDialog
import com.talnevel.welriren.widget.keyboard.SecureKeyboard
import kotlinx.android.synthetic.main.account_activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : UenBaseActivity(), View.OnClickListener, View.OnTouchListener, ViewContract.ContractView {

    override fun getLayoutId(): Int = R.layout.account_activity_login

    override fun initData() {

    }

    override fun init() {
        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays
        // while credentials are on screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        //获得InputMethodManager
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        bindClickListeners()
        setupSecureKeyboard()

        // The watchers are attached in bindClickListeners before this setText, so restoring a
        // saved phone also runs updateLoginButton.
        if (AppPreferences.phone.isNotEmpty()) {
            etPhone.setText(AppPreferences.phone)
        }
    }

    private fun bindClickListeners() {
        tvRegister.setOnClickListener(this)
        btnClearPhone.setOnClickListener(this)
        btnPwdVisible.setOnClickListener(this)
        btnClearPwd.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tvForgetPwd.setOnClickListener(this)
        rlLayoutLabel.setOnClickListener(this)
        etPhone.addTextChangedListener(LoginTextWatcher())
        etPwd.addTextChangedListener(LoginTextWatcher())
    }

    override fun onClick(v: View?) {
        when {
            // Views are matched by identity, so a null or unlisted view falls through every branch
            // and does nothing.
            v === tvRegister -> {
                //注册，隐藏安全键盘
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideSecureKeyboard()
                // The request code 100 is the one onActivityResult checks before closing this
                // screen.
                startActivityForResult<RegisterAccountActivity>(100)
            }
            v === btnClearPhone -> {
                etPhone.setText("")
                hideSecureKeyboard()
            }
            v === btnClearPwd -> {
                etPwd.setText("")
                hideSecureKeyboard()
            }
            // Activated means the password is shown in plain text. Tapping it flips back to the
            // masked type, and setSelection puts the caret back at the end after the input type
            // changes.
            v === btnPwdVisible -> {
                var isActivated = btnPwdVisible.isActivated
                if (btnPwdVisible.isActivated) {
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    etPwd.setSelection(etPwd.length())
                } else {
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    etPwd.setSelection(etPwd.length())
                }
                btnPwdVisible.setActivated(!isActivated)
            }
            v === btnLogin -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideSecureKeyboard()
                submitLogin()
            }
            v === tvForgetPwd -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideSecureKeyboard()
                startActivity<ForgetLoginPwdActivity>()
            }
            v === rlLayoutLabel -> {
                inputMethodManager?.hideSoftInputFromWindow(v?.windowToken, 0)
                hideSecureKeyboard()
            }
        }

    }

    override fun showLoading() {
        // 显示进度条
        showLoadingDialog()
    }

    override fun hideLoading() {
        // 隐藏进度条
        dismissLoadingDialog()
    }

    /**
     * Uses the phone and password that submitLogin stored, so it only makes sense after a login
     * attempt. It builds a token login request and passes it to the presenter's onResult along
     * with the password.
     */
    override fun showError(tokenId: String) {
        // 获取到tokenId后发起登录
        val loginRequestBeanJson = UenParamServiceProvider.INSTANCE.paramService.loginByToken("199002", phone, password, tokenId, "获取不到")
        loginPresenter.onResult(loginRequestBeanJson, password)
    }

    /**
     * The flag chooses the outcome: true saves the credentials and enters the main screen, and
     * false only shows a toast saying the account's bound device is not supported.
     */
    override fun setLoading(pullToRefresh: Boolean) {
        if (pullToRefresh) {
            saveLoginAndEnterMain()
        } else {
            ViewUtils.showToast("抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备")
        }
    }

    override fun onSuccess() {
        //抱歉，账户冻结提示
        ViewUtils.showToast("您的账号暂时无法登陆，请联系客服帮您解决")

    }

    /**
     * The dialog is new on each call, and confirming it opens the customer-service list.
     */
    override fun onFailure() {
        var accountFreezeDialog = AccountFreezeDialog()
        accountFreezeDialog.setListener(object : AccountFreezeDialog.Listener {
            override fun onConfirm() {
                //弹出客服热线列表
                showServiceDialog()
            }
        })
        accountFreezeDialog.show(supportFragmentManager, "AccountFreezeDialog")
    }

    /**
     * Spaces are removed before the lengths are checked. For example, "138 0013 8000" becomes 11
     * characters, which passes, but a 5-character password still leaves the button disabled. Only
     * the length is checked, not whether the characters are digits.
     */
    fun updateLoginButton() {
        val phone = etPhone.text.trim().toString().replace(" ", "")
        val pwd = etPwd.text.trim().toString().replace(" ", "")

        btnLogin.isEnabled = phone.isNotEmpty() && phone.length == 11 && pwd.isNotEmpty() && pwd.length >= 6
    }

    /**
     * 登录请求
     */
    private fun submitLogin() {
        // These values are kept in properties because showError and saveLoginAndEnterMain read
        // them after the presenter responds.
        phone = etPhone.text.trim().toString().replace(" ", "")
        password = etPwd.text.trim().toString().replace(" ", "")
        val requestBeanJson = UenParamServiceProvider.INSTANCE.paramService.queryPhoneInfo(
                "199006", phone)
        loginPresenter.onError(requestBeanJson)

    }

    /**
     * 保存账号密码进入主页
     */
    private fun saveLoginAndEnterMain() {
        // Saves the credentials for the next launch, resets the error count, clears any freeze
        // flag and records the login time in epoch milliseconds. finish() stops Back from
        // returning to the login screen.
        AppPreferences.phone = phone
        AppPreferences.passWord = password
        AppPreferences.errorCount = 0
        if (AppPreferences.freeze) AppPreferences.freeze = false
        AppPreferences.lastTime = System.currentTimeMillis()
        startActivity<MainActivity>()
        finish()
    }

    /**
     * 数据回传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful registration closes this screen as well.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * 拨打客服热线提示弹框
     */
    private fun showServiceDialog() {
        // The dialog is built once, on first use, and reused afterwards.
        if (serviceDialog == null) {
            serviceDialog = ServiceListDialog(this).apply {
                show()
                updateTitle(false, "")
                setCanceledOnTouchOutside(true)
                setItems(serviceList)
                setOnFilterSelectListener(object : ServiceListDialog.ItemClickListener {
                    override fun onFilterSelected(item: FilterDialogText, position: Int) {
                        //点击事件
                        showHotlineDialog(item)
                    }

                })
            }
        }
        serviceDialog?.show()
    }

    /**
     * 弹出拨号布局
     */
    private fun showHotlineDialog(item: FilterDialogText?) {
        //获取电话号码
        var phone = item?.spannableString?.let {
            // Drops the first two characters of the row's spannable text. A row without spannable
            // text, such as the time or cancel row, yields an empty number.
            it.subSequence(2, it.length).toString()
        } ?: ""
        DialogHelper.showDialog { it.apply {
            setActivity(this@LoginActivity)
            setContent("\n客服热线\n拨打 $phone \n ")
            setCancelText("取消")
            setConfirmText("呼叫")
            confirm {
                //拨打客服电话
                dialPhoneNumber(phone)
            }

        } }
    }

    /**
     * 拨打电话
     */
    private fun dialPhoneNumber(mobile: String) {
        // The request code 122 is passed through to DialerHelper unchanged.
        DialerHelper.callPhone(this, mobile, 122)
    }

    /**
     * 安全键盘
     */
    private fun setupSecureKeyboard() {
        //创建安全键盘对象
        keyboard = SecureKeyboard(this, input_keyboard)
        //设置键盘提示信息
        keyboard?.setTips("安全键盘")
        // The phone field uses shuffle level 0 and the password field level 1. onTouch sets the
        // level again on every tap.
        keyboard?.setShuffleLevel(0)

        //设置触摸事件，弹出安全键盘
        etPhone.setOnTouchListener(this)
        etPwd.setOnTouchListener(this)

    }

    private fun hideSecureKeyboard() {
        // Comparing with true also covers a null keyboard, which counts as not showing.
        if (keyboard?.isShowing() == true) {
            keyboard?.hide()
        }
    }

    override fun onStop() {
        // Clearing the password also runs updateLoginButton, which disables login until a password
        // is entered again.
        super.onStop()
        //界面不可见，清除数据
        etPwd.setText("")
    }

    /**
     * Acts only on ACTION_UP and always returns false, so the EditText still handles its own focus
     * and caret. The keyboard is rebound with showFor when it is attached to the other field or to
     * none. When it is already bound to this field, only the system keyboard is suppressed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        event?.let {
            if (event.action == MotionEvent.ACTION_UP) {
                //弹出安全键盘
                if (v == etPhone) {
                    keyboard?.setShuffleLevel(0)
                    when {
                        // Fields are compared by view id, which tells whether the keyboard is
                        // still attached to the tapped field.
                        keyboard != null && keyboard?.getEditText() != null && v?.id != keyboard?.getEditText()?.id -> {
                            //键盘绑定的是其他输入框，重新绑定当前输入框
                            keyboard?.showFor(v as EditText, 2, -1)
                            return false
                        }
                        keyboard != null && keyboard?.getEditText() == null -> {
                            keyboard?.showFor(v as EditText, 2, -1)
                            return false
                        }
                        keyboard != null -> {
                            keyboard?.disableSystemKeyboard(v as EditText)
                        }
                    }

                } else if (v == etPwd) {
                    keyboard?.setShuffleLevel(1)
                    when {
                        keyboard != null && keyboard?.getEditText() != null && v?.id != keyboard?.getEditText()?.id -> {
                            //键盘绑定的是其他输入框，重新绑定当前输入框
                            keyboard?.showFor(v as EditText, 6, -1)
                            return false
                        }
                        keyboard != null && keyboard?.getEditText() == null -> {
                            keyboard?.showFor(v as EditText, 6, -1)
                            return false
                        }
                        keyboard != null -> {
                            keyboard?.disableSystemKeyboard(v as EditText)
                        }
                    }

                }
            }
        }
        return false
    }

    /**
     * Back is always consumed here. It first closes the secure keyboard if that is showing, and
     * otherwise finishes the screen. Every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var isConsumed = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboard?.isShowing() == true) {
                keyboard?.hide()
            } else {
                finish()
            }
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed
    }

    override fun showToast(message: String?) {
        // A null message shows nothing.
        message?.let {
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    //拨打客服热线List
    private val serviceList: ArrayList<FilterDialogText> by lazy {
        var list = arrayListOf<FilterDialogText>()
        val phone = getString(R.string.service_phone)
        val time = getString(R.string.service_time)
        list.add(FilterDialogText(0, "${time}", null, null))
        if (phone.isNotEmpty()) {
            var spannableString = SpannableString("电话: ${phone}")
            spannableString.setSpan(
                    ForegroundColorSpan(ColorUtils.colorOf(this, R.color.colorAccent)),
                    3, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            list.add(FilterDialogText(0, null, null, spannableString))
        }
        list.add(FilterDialogText(0, "取消", "#FF7231", null))
        return@lazy list
    }

    /**
     * Created on the first login attempt, with this activity passed as both arguments.
     */
    private val loginPresenter: ViewContract.ContractCallback by lazy {
        GestureVerifyPresenter(this, this)
    }

    private var serviceDialog: ServiceListDialog? = null
    private var keyboard: SecureKeyboard? = null
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Both stay empty until submitLogin fills them from the input fields.
     */
    private var phone = ""
    private var password = ""

    /**
     * Each field gets its own instance, and both only re-evaluate the login button once the text
     * has changed.
     */
    private inner class LoginTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            updateLoginButton()
        }

    }

    companion object
}
