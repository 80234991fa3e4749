/*
 * Lets a user reset the withdrawal password after SMS verification. setupViews creates the
 * presenter and a 60-second countdown and wires both buttons. The code button asks the presenter
 * to send a code, and showSmsSuccess starts the countdown. The confirm button runs local checks
 * before asking the presenter to set the password. The presenter reports back through the
 * PasswordView callbacks: showPasswordSet returns RESULT_OK and closes the screen. The countdown
 * reaches the activity only through a weak reference and is cancelled in onDestroy.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.PasswordChecker
import kotlinx.android.synthetic.main.activity_withdrawal_forget_pwd.*

import java.lang.ref.WeakReference

class WithdrawalForgetPwdActivity : UenBaseActivity(),
    View.OnClickListener,
    PasswordContract.PasswordView {

    /**
     * Created once in setupViews and started again on each successful send.
     */
    private var countDownTimer: VerificationCountDownTimer? = null
    private var presenter: PasswordContract.PasswordActions? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_withdrawal_forget_pwd
    }

    override fun init() {
        tvTitleBarCenter?.text = "忘记密码"
        setupViews()
    }

    @SuppressLint("SetTextI18n")
    fun setupViews() {
        tvTitleBarCenter?.text = "忘记密码"
        etPhone?.text = UserSession.INSTANCE.getPhoneNumber().toString()
        presenter = PasswordPresenter(this, this)
        // Runs for 60000 ms with a tick every 1000 ms. Each tick disables the code button until
        // onFinish re-enables it.
        countDownTimer = VerificationCountDownTimer(WeakReference<WithdrawalForgetPwdActivity>(this), 60000, 1000)
        setClickListeners()
    }

    fun setClickListeners() {
        tvVerificationCode?.setOnClickListener(this)
        btnConfirmPwd?.setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        if (v == tvVerificationCode) {
            // Requires a stored phone number. The !! throws if UserSession returns null.
            val body = UenParamServiceProvider.INSTANCE.getParamService().sendVerifyCode(UserSession.INSTANCE.getPhoneNumber()!!, "100003")
            // The countdown is not started here. It starts only when the presenter calls
            // showSmsSuccess.
            presenter?.verifySmsCode(body)
        } else if (v == btnConfirmPwd) {
            submitReset()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: blank code, blank new password,
     * blank confirmation, length, simplicity, then match. Only one toast is shown per attempt.
     */
    private fun submitReset() {
        // Checks
        hideKeyboard()
        // Inputs are trimmed, so whitespace-only entries count as blank.
        val verifyCode = etCode.text.trim().toString()
        val newPwd = etNewPwd.text.trim().toString()
        val verifyPwd = etConfirmPwd.text.trim().toString()

        if (verifyCode.isBlank()) {
            showToast("验证码不能为空")
            return
        }

        if (newPwd.isBlank()) {
            showToast("新密码不能为空")
            return
        }

        if (verifyPwd.isBlank()) {
            showToast("确认密码不能为空")
            return
        }

        // Rejects only passwords shorter than 6 characters. Longer ones pass this check.
        if (newPwd.length < 6) {
            showToast("密码长度只能为6位")
            return
        }

        // Accepted only when neither PasswordChecker test reports true.
        if (!PasswordChecker.hasRepeatedDigits(newPwd) && !PasswordChecker.isSequentialPassword(newPwd)) {
            if (newPwd == verifyPwd) {
                // Both the shop id and the phone number are force-unwrapped, so a missing session
                // value throws here.
                val body = UenParamServiceProvider.INSTANCE.getParamService().setPayPassword(
                    ShopSession.INSTANCE.getShopId()!!, "102", verifyCode, newPwd, verifyPwd, "", UserSession.INSTANCE.getPhoneNumber()!!
                )
                presenter?.setPassword(body)
            } else {
                showToast("新密码与确认密码不一致")
            }
        } else {
            showToast("密码设置过于简单,请重新设置")
        }
    }

    override fun showPasswordVerified() {

    }

    override fun showSmsSuccess() {
        showToast("验证码发送成功")
        countDownTimer?.start()
    }

    override fun showPasswordSet() {
        showToast("提现密码设置成功")
        // Tells the launching activity that the password was changed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * A null message is silently ignored.
     */
    override fun showError(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showToast(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * When the activity has already been collected, get() returns null and the tick or finish does
     * nothing.
     */
    inner class VerificationCountDownTimer(private val activity: WeakReference<WithdrawalForgetPwdActivity>, millisInFuture: Long, countDownInterval: Long) :
            CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Restores the button so a new code can be requested.
         */
        override fun onFinish() {
            activity.get()?.let {
                it.tvVerificationCode?.isClickable = true
                it.tvVerificationCode?.text = "重新获取"
                it.tvVerificationCode?.setTextColor(ContextCompat.getColor(it, R.color.colorAccent))
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            activity.get()?.let {
                it.tvVerificationCode?.isClickable = false
                // Integer division truncates, so 42500 ms remaining shows as 42.
                it.tvVerificationCode?.text = "${millisUntilFinished / 1000} 秒"
                // toInt is needed because this ARGB literal exceeds Int range and is typed as
                // Long.
                it.tvVerificationCode?.setTextColor(0xFFC5C5CB.toInt())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching views after destruction.
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Clears both password fields every time the screen becomes visible, for example when
        // returning from the background. The code field is kept.
        etNewPwd.setText("")
        etConfirmPwd.setText("")
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard hides whichever field has focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
