/*
 * Checks a drawn gesture against the stored one, either to log in (verify type 100, the default)
 * or to confirm the current gesture before editing it (type 101). updateViewsByType shapes the
 * screen for the type and wires the GestureDrawLine callback. On a match, login sends a phone-info
 * request through the presenter, while edit opens GestureEditActivity. The view callbacks below
 * turn presenter replies into a token-login request, toasts or navigation to MainActivity. Failed
 * login attempts are counted in AppPreferences.errorCount, which navigateToMain and the edit path
 * both reset.
 */
package com.talnevel.welriren.ui.settings

import android.os.Bundle
import android.text.Html
import android.view.WindowManager
import android.view.animation.AnimationUtils
import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.ui.account.login.LoginActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.main.MainActivity
import com.talnevel.welriren.ui.contract.GestureVerifyPresenter
import com.talnevel.welriren.ui.contract.ViewContract
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.widget.gesture.GestureDrawLine
import kotlinx.android.synthetic.main.settings_activity_gesture_verify.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class GestureVerifyActivity : UenBaseActivity(), ViewContract.ContractView {

    /**
     * Only 100 and 101 select a layout and a success or failure branch; any other value leaves
     * just the shared setup.
     */
    private var verifyType = 0

    /**
     * Read once when the activity is built; navigateToMain writes these same values back to the
     * preferences.
     */
    private val userId = AppPreferences.passWord
    private val phone = AppPreferences.phone

    /**
     * Created on first use, which is after a successful login gesture or in showError.
     */
    private val presenter: ViewContract.ContractCallback by lazy {
        GestureVerifyPresenter(this, this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBarEnabled(false)
        super.onCreate(savedInstanceState)
    }

    override fun init() {
        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        updateViewsByType()
    }

    override fun initData() {
        intent?.let {
            // A missing extra falls back to 100, the login flow.
            verifyType = it.getIntExtra("verify_type", 100)
        }
    }

    override fun getLayoutId() = R.layout.settings_activity_gesture_verify

    /**
     * Needs verifyType already read from the intent, since each branch here and in the callback
     * keys off it.
     */
    private fun updateViewsByType() {
        if (verifyType == 100) {//登录
            ViewUtils.hide(titleBar)
            ViewUtils.show(tvLoginWithPhone)//使用手机号登陆
        } else if (verifyType == 101) {//修改密码
            ViewUtils.show(titleBar)
            titleBar?.setBackgroundColor(ColorUtils.colorOf(this, R.color.background_main))
            tvTitleBarCenter.setText("修改手势")
            ViewUtils.hide(tvLoginWithPhone)
            ViewUtils.hide(tvPhone)
            ViewUtils.show(tvTip)
            tvTip.text = "验证当前使用手势"
            tvTitleBarCenter.setTextColor(ColorUtils.colorOf(this, R.color.white))
            ivTitleBarLeft.setImageResource(R.drawable.ic_title_bar_arrow_white)
        }
        // Masks the middle digits: for an 11-character number like 13812345678 the range 3 until 7
        // becomes ****, giving 138****5678.
        tvPhone.text = if (phone.length >= 4) phone.replaceRange(3, phone.length - 4, "****") else phone
        gestureContentView.setShowLine(AppPreferences.gestureTrailOn)
        // The draw layer takes its point list from the content view, so both views work on the
        // same points.
        gestureDrawLine.setList(gestureContentView.getList());
        gestureDrawLine.setShowLine(AppPreferences.gestureTrailOn)
        gestureDrawLine.setVerify(true)
        gestureDrawLine.setPassWord(AppPreferences.gesture)
        //密码验证
        gestureDrawLine.setCallBack(object : GestureDrawLine.GestureCallback {
            override fun onGestureCodeInput(inputCode: String) {
            }

            override fun onCheckedSuccess() {
                Logger.d("GestureEditActivity", "[checkedSuccess]")
                // The trail is cleared at once on success, while failures below wait 1300 ms so
                // the wrong pattern stays visible for a moment.
                gestureDrawLine.clearDrawLine(0L)
                if (verifyType == 100) {
                    val paramService = UenParamServiceProvider.INSTANCE.paramService
                    val request = paramService.queryPhoneInfo("199006", phone)
                    presenter.onError(request)//手势登录
                } else if (verifyType == 101) {
                    // A correct current gesture clears the failure count before the user goes on
                    // to set a new one.
                    AppPreferences.errorCount = 0
                    startActivity<GestureEditActivity>()
                    finish()
                }
            }

            override fun onCheckedFail() {
                Logger.d("GestureEditActivity", "[checkedFail]")
                if (verifyType == 100) {//验证是只抖动，且三次过后弹出退出登录
                    val errorCount = AppPreferences.errorCount
                    // errorCount holds earlier failures: at 0 and 1 it is just raised, so on the
                    // third wrong gesture it is 2 and the account is frozen, the count reset and
                    // the user sent to LoginActivity.
                    if (errorCount >= 2) {
                        AppPreferences.errorCount = 0
                        AppPreferences.freeze = true
                        applicationContext.toast("对不起，您的错误次数超限，请重新登录")
                        startActivity<LoginActivity>()
                        finish()
                    } else {
                        ViewUtils.show(tvTip)
                        tvTip.text = Html.fromHtml("<font color='#ffffff'>手势密码输入错误</font>")
                        tvTip.startAnimation(AnimationUtils.loadAnimation(this@GestureVerifyActivity, R.anim.anim_gesture_error_shake))
                        gestureDrawLine.clearDrawLine(1300L)
                        AppPreferences.errorCount = errorCount + 1
                    }
                } else {
                    // In edit mode a failure only shakes the tip and is not counted.
                    ViewUtils.show(tvTip)
                    tvTip.text = Html.fromHtml("<font color='#ffffff'>手势密码输入错误</font>")
                    tvTip.startAnimation(AnimationUtils.loadAnimation(this@GestureVerifyActivity, R.anim.anim_gesture_error_shake))
                    gestureDrawLine.clearDrawLine(1300L)
                }
            }
        })
        tvLoginWithPhone.setOnClickListener {
            startActivity<LoginActivity>()
            finish()
        }

    }

    /**
     * dismiss false means the account's bound device is unsupported; true finishes the login
     * through navigateToMain.
     */
    override fun setLoading(dismiss: Boolean) {
        if (!dismiss) {
            toast("抱歉," + getString(R.string.app_name) + "不支持此账户所绑定的设备")
        } else {
            navigateToMain()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Takes the token id and sends the token-login request with the phone and userId read at
     * construction.
     */
    override fun showError(tokenId: String) {
        val paramService = UenParamServiceProvider.INSTANCE.paramService
        val request = paramService.loginByToken("199002", phone, userId, tokenId, "获取不到")
        presenter.onResult(request, userId)
    }

    override fun showToast(msg: String?) {
        msg?.let {
            // A message containing both 密码 and 错 sends the user to phone login instead of showing
            // the text.
            if (it.contains("密码") && it.contains("错")) {
                applicationContext.toast("请使用手机号进行登录")
                startActivity<LoginActivity>()
                finish()
            } else {
                applicationContext.toast(it)
            }
        }
    }

    //特定情况1
    override fun onFailure() {
        toast("您的账号已被冻结，请联系客服帮您解决！")
    }

    //特定情况2
    override fun onSuccess() {
        toast("您的账号暂时无法登陆，请联系客服帮您解决！")
    }

    /**
     * Saves the login state, with the error count at zero, the freeze flag cleared and lastTime
     * set to now, then replaces this screen with MainActivity.
     */
    private fun navigateToMain() {
        AppPreferences.phone = phone
        AppPreferences.passWord = userId
        AppPreferences.errorCount = 0
        if (AppPreferences.freeze) {
            AppPreferences.freeze = false
        }
        AppPreferences.lastTime = System.currentTimeMillis()
        startActivity<MainActivity>()
        finish()
    }

    companion object
}
