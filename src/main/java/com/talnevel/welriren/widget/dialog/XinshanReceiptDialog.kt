/*
 * Offers a new user the choice to open a service behind an agreement checkbox and hands the yes or
 * no decision to the host through two callback lambdas. After onCreateView binds the views and
 * handlers, ticking the checkbox enables the yes button and unticking it disables the button.
 * Tapping the agreement text opens an in-app web page that shows the agreement. Neither button
 * dismisses the dialog, so the host's callbacks decide when it closes. onStart gives the window a
 * transparent background and 80% of screen width.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatCheckBox
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.ui.webview.CommonH5Activity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import org.jetbrains.anko.startActivity

/**
 * 新闪 - 新用户开通弹框
 */
class XinshanReceiptDialog : DialogFragment() {

    /**
     * Assign these before the user can tap; the handlers check isInitialized, so a button with an
     * unassigned callback does nothing.
     */
    lateinit var onYesClickListener: () -> Unit
    lateinit var onNoClickListener: () -> Unit

    private var tvAgreement: TextView? = null
    private var tvFlashToPhonePay: TextView? = null
    private var cbAgreement: AppCompatCheckBox? = null
    private var tvNoOpened: TextView? = null
    private var tvYesOpened: TextView? = null

    companion object XinshanReceiptFactory {
        fun newInstance(): XinshanReceiptDialog {
            return XinshanReceiptDialog()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog)
    }
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_xinshan_receipt, null)
        bindViews(view)
        initData()
        bindListeners()
        return view
    }

    private fun bindListeners() {
        // The yes button's enabled state follows only this checkbox; before the first toggle it
        // keeps whatever state the layout gives it.
        cbAgreement?.setOnCheckedChangeListener { _, isChecked ->
            tvYesOpened?.isEnabled = isChecked
        }

        tvYesOpened?.setOnClickListener {
            if (::onYesClickListener.isInitialized) {
                onYesClickListener()
            }
        }

        tvNoOpened?.setOnClickListener {
            if (::onNoClickListener.isInitialized) {
                onNoClickListener()
            }
        }

        tvAgreement?.setOnClickListener {
            // context is null once the fragment is detached, and then the tap is ignored;
            // otherwise Anko starts CommonH5Activity with title and url extras.
            context?.apply {
                startActivity<CommonH5Activity>("title" to "新闪用户授权协议",
                        "url" to H5UrlConfig.INSTANCE.registerProtocolUrl)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog?.window
            // Color value 0 is fully transparent, so only the layout's own background shows around
            // the content.
            val paramsColor = ColorDrawable(0)
            window?.setBackgroundDrawable(paramsColor)
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            val params = window?.attributes
            params?.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            window?.attributes = params
        }
    }

    /**
     * The dialog adds itself through a transaction committed with commitAllowingStateLoss, so
     * showing it after the host saved its state does not throw here; a caught
     * IllegalStateException goes to Logger.i instead of crashing.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val ft = manager?.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.i("FlashPayDialog", e.toString())
        }
    }
    private fun bindViews(view: View?) {
        cbAgreement = view?.let { it.findViewById(R.id.cbAgreement) as AppCompatCheckBox }
        tvYesOpened = view?.let { it.findViewById(R.id.tvYesOpened) as TextView }
        tvNoOpened = view?.let { it.findViewById(R.id.tvNoOpened) as TextView }
        tvAgreement = view?.let { it.findViewById(R.id.tvAgreement) as TextView }
        tvFlashToPhonePay = view?.let { it.findViewById(R.id.tvFlashToPhonePay) as TextView }
    }

    private fun initData() {
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
