/*
 * Shows a withdrawal-password dialog that displays an amount and collects a 6-character password
 * from an InputView, passing the password to a caller-supplied callback. The amount travels
 * through the fragment arguments from newInstance into onCreate, and then onto the screen in
 * bindViews. The views are bound in onCreateView, sized in onStart, and reset in onResume, which
 * clears the input and opens the soft keyboard after a delay. onDestroyView hides the keyboard
 * again. Tapping the input reopens the keyboard, and tapping confirm validates the text before
 * calling the callback.
 */
package com.talnevel.welriren.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.ui.account.wallet.withdraw.pwd.WithdrawalForgetPwdActivity
import com.talnevel.welriren.widget.keyboard.InputView
import org.jetbrains.anko.startActivity

class WithdrawalPasswordDialog : DialogFragment(), View.OnClickListener {

    companion object WithdrawalPasswordDialogFactory {
        /**
         * The amount is stored in the arguments Bundle rather than a field, so onCreate can read
         * it back when the fragment is recreated. A null amount is stored as null, and onCreate's
         * getString default then turns it into "0".
         */
        fun newInstance(actualAmount: String?): WithdrawalPasswordDialog =
                WithdrawalPasswordDialog().apply {
                    arguments = Bundle().apply {
                        putString("actualAmount",actualAmount)
                    }
                }
    }
    /**
     * This must be assigned by the caller before confirm does anything. onClick checks
     * isInitialized, so if it was never set, a valid password is silently dropped.
     */
    lateinit var onConfirmClickListener: (String) -> Unit
    private var closeButton: ImageButton? = null
    private var amountView: TextView? = null
    private var passwordInput: InputView? = null
    private var forgotPasswordView: TextView? = null
    private var confirmButton: Button? = null
    private var actualAmount: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL, so only the custom theme changes the dialog's look.
        setStyle(0, R.style.dialog_personal_email)
        actualAmount = arguments?.getString("actualAmount","0")
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog?.window
            // 设置背景
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 设置宽度
            val display = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(display)
            val lp = window?.attributes
            lp?.run {
                // The dialog width is 80% of the screen width, truncated; for example, 1080 px
                // gives 864 px. The height is left to the layout.
                width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            }
            window?.attributes = lp
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without a parent, so the layout's root size attributes are ignored;
        // onStart sets the width instead.
        val view = inflater.inflate(R.layout.widget_dialog_withdraw_password, null)
        bindViews(view)
        setClickListeners()
        return view
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews(view: View?) {
        closeButton = view?.let { it.findViewById<View>(R.id.ibClose) as ImageButton }
        amountView = view?.let { it.findViewById<View>(R.id.tvAmount) as TextView }
        passwordInput = view?.let { it.findViewById<View>(R.id.etWithdrawPassword) as InputView }
        forgotPasswordView = view?.let { it.findViewById<View>(R.id.tvForgotPassword) as TextView }
        confirmButton = view?.let { it.findViewById<View>(R.id.btnConfirm) as Button }
        // The amount text is only set when an amount exists. Because of the "0" default, "¥ 0" is
        // shown when none was passed.
        actualAmount?.let {
            amountView?.text = "¥ $it"
        }
        passwordInput?.run {
            isLongClickable = false
            // IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor from covering the
            // dialog, for example in landscape.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }

    }

    private fun setClickListeners() {
        closeButton?.setOnClickListener(this)
        forgotPasswordView?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
        passwordInput?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            closeButton -> dismiss()
            forgotPasswordView -> activity?.startActivity<WithdrawalForgetPwdActivity>()
            confirmButton -> {
                // Surrounding whitespace is trimmed, so "  123456 " counts as six characters.
                val password = passwordInput?.text?.trim()?.toString()
                // The empty check runs first so a blank field gets its own message. "12345" fails
                // the length check below, while "123456" reaches the callback.
                if (TextUtils.isEmpty(password)) {
                    // 请输入提现密码
                    Toast.makeText(activity, "请输入提现密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (password == null || password.length != 6) {
                    // 请输入6位数的密码
                    Toast.makeText(activity, "请输入6位数的密码", Toast.LENGTH_SHORT).show()
                    return
                }
                // The dialog stays open after a successful confirm; dismissing it is up to the
                // callback.
                if (this::onConfirmClickListener.isInitialized) {
                    onConfirmClickListener(password)
                }
            }
            passwordInput -> showKeyboard()
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss so that showing it after the activity saved
     * its state does not throw, although the dialog may then be lost on restore. A null manager
     * simply shows nothing.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val transaction = manager?.beginTransaction()
            transaction?.add(this, tag)
            transaction?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.i("WithdrawalPasswordDialog", e.toString())
        }
    }
    override fun onResume() {
        super.onResume()
        Logger.d("WithdrawalPasswordDialog", "onResume == ")
        // The input is cleared on every resume, so returning from the forgot-password screen
        // starts with an empty password.
        passwordInput?.setText("")
        // The 500 ms delay gives the dialog window time to attach before the keyboard is
        // requested. The Handler uses the looper of the thread calling onResume.
        Handler().postDelayed({
            showKeyboard()
        }, 500)
    }

    private fun showKeyboard() {
        Logger.d("WithdrawalPasswordDialog", "showKeyboard == ")
        val systemService =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        passwordInput?.isFocusableInTouchMode = true
        passwordInput?.requestFocus()
        systemService?.showSoftInput(passwordInput, 0)
        passwordInput?.isFocusableInTouchMode = false
    }

    private fun hideKeyboard() {
        Logger.d("WithdrawalPasswordDialog", "hideKeyboard == ")
        val systemService =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        systemService?.hideSoftInputFromWindow(passwordInput?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.d("WithdrawalPasswordDialog", "onDestroyView == ")
        // Hiding here keeps the soft keyboard from staying on screen after the dialog's views are
        // gone.
        hideKeyboard()
    }



}
