/*
 * Lets the shop set or change its withdrawal payment password, in a mode read from the launching
 * intent. In mode "0" the current-password row and the forget link are hidden; in mode "1" they
 * stay and the screen gets its own title. On confirm, the inputs are checked locally in a fixed
 * order and only the first failing rule is shown. Input that passes becomes a request parameter
 * handed to PasswordPresenter, which reports back through the PasswordView overrides here. A
 * success callback toasts and closes the screen, and an OK result from the forgotten-password
 * screen closes it as well.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw.pwd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.PasswordChecker
import com.talnevel.welriren.utils.view.ViewUtils
import kotlinx.android.synthetic.main.account_activity_withdrawal_pwd.*
import org.jetbrains.anko.startActivityForResult

/**
 * 提现密码页面
 */
class WithdrawalPwdActivity : UenBaseActivity(), View.OnClickListener, PasswordContract.PasswordView {

    companion object {
    }

    /**
     * Mode from the "forget_password_type" extra. When the extra is absent it stays null, no
     * branch in setupTitleAndVisibility matches, and the layout's default title and rows remain.
     */
    private var type: String? = null
    override fun initData() {
        intent?.let { type = it.getStringExtra("forget_password_type") }
    }

    private var presenter: PasswordContract.PasswordActions? = null

    override fun init() {
        // This activity is passed both as context and as the view, so the presenter's results come
        // back through the callback overrides below.
        presenter = PasswordPresenter(this, this)
        setupTitleAndVisibility()
    }

    private fun setupTitleAndVisibility() {
        when (type) {
            "0" -> {
                ViewUtils.hide(llCurrentPwd)
                ViewUtils.hide(tvForget)
                tvTitleBarCenter?.text = "支付密码"
            }
            "1" -> tvTitleBarCenter?.text = "修改支付密码"
        }
        // Listeners are bound whatever the mode, including a null or unknown one.
        bindClickListeners()
    }

    fun bindClickListeners() {
        tvForget?.setOnClickListener(this)
        btnConfirmPwd?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v) {
            // Request code 100 is the one onActivityResult checks before finishing this screen.
            tvForget -> startActivityForResult<WithdrawalForgetPwdActivity>(100)
            btnConfirmPwd -> confirm()
        }
    }

    private fun confirm() {
        hideKeyboard()
        // Input is trimmed first, so " 12345 " counts as five characters and fails the length
        // rule.
        val oldPwd = etOldPwd.text.trim().toString()
        val newPwd = etNewPwd.text.trim().toString()
        val confirmPwd = etConfirmPwd.text.trim().toString()
        // The old password is checked only when the shop's pay-password flag is "1", whatever the
        // mode, so in mode "1" with another flag an empty old password is passed on to
        // setPayPassword.
        if (ShopSession.INSTANCE.shopPayPwdFlag == "1") {
            when {
                oldPwd.isBlank() -> {
                    showToast("原密码不能为空")
                    return
                }
                oldPwd.length < 6 -> {
                    showToast("请输入6位数的密码")
                    return
                }
            }
        }

        when {
            // The branches run top-down and the first match wins. For example, new "12345" with an
            // empty confirm field shows the confirm-empty toast, because that branch comes before
            // the length check.
            newPwd.isBlank() -> showToast("新密码不能为空")
            confirmPwd.isBlank() -> showToast("确认密码不能为空")
            // Only a minimum of six characters is enforced, so longer passwords pass this branch.
            newPwd.length < 6 -> showToast("请输入6位数的密码")
            PasswordChecker.isSequentialPassword(newPwd) || PasswordChecker.hasRepeatedDigits(newPwd) -> showToast("密码设置过于简单,请重新设置")

            newPwd != confirmPwd -> showToast("新密码与确认密码不一致")

            else -> {
                // The shop id is asserted non-null. This parameter is built in every mode but used
                // only in mode "0".
                val verifyParam = UenParamServiceProvider.INSTANCE.getParamService().initPayPassword(ShopSession.INSTANCE.shopId!!, newPwd, confirmPwd)
                if (type == "0") {
                    presenter?.verifyPassword(verifyParam)
                } else {
                    // Any other mode, null included, sends setPayPassword with the fixed "101", an
                    // empty string, the old password and the session phone number, which is also
                    // asserted non-null.
                    presenter?.setPassword(
                            UenParamServiceProvider.INSTANCE.getParamService().setPayPassword(ShopSession.INSTANCE.shopId!!,"101","",newPwd, confirmPwd,oldPwd,UserSession.INSTANCE.phoneNumber!!)
                    )
                }
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever field has focus.
     */
    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun showPasswordVerified() {
        showToast("提现密码设置成功")
        finish()
    }

    override fun showError(message: String?) {
        message?.let {
            android.widget.Toast.makeText(this, it, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * Left empty because this screen has no SMS step.
     */
    override fun showSmsSuccess() {
    }

    override fun showPasswordSet() {
        showToast("支付密码重置成功")
        finish()
    }

    override fun showToast(message: String?) {
        message?.let {
            android.widget.Toast.makeText(this, it, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the forgotten-password screen closes this one; a cancelled result
        // leaves the form open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.account_activity_withdrawal_pwd
    }

    /**
     * Clears all three fields each time the screen becomes visible, including on return from the
     * forgotten-password screen, so earlier input never survives.
     */
    override fun onStart() {
        super.onStart()
        etOldPwd.setText("")
        etNewPwd.setText("")
        etConfirmPwd.setText("")
    }
}
