/*
 * Asks the user to confirm or cancel unbinding a terminal and requires a typed reason to confirm.
 * The host assigns onClickListener before use. The cancel button reports (false, "") and the
 * confirm button reports (true, trimmed reason), and each then dismisses the dialog. onStart sizes
 * the window to 80% of the activity display width, with wrapped height.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.h.a.Logger
import com.talnevel.welriren.R

/**
 * 终端解绑Dialog
 */
class TerminalUnBundleDialog : DialogFragment() {
    private var etUnBundlingReason: EditText? = null
    private var tvNoUnBundling: TextView? = null
    private var tvUnBundling: TextView? = null
    /**
     * The first argument tells confirm from cancel, and the second is the trimmed reason, which is
     * empty on cancel; the listener is not kept across recreation.
     */
    lateinit var onClickListener: (Boolean, String) -> Unit

    companion object TerminalUnBundleFactory {
        fun newInstance(): TerminalUnBundleDialog {
            return TerminalUnBundleDialog()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_terminal_unbundle, null)
        bindViews(view)
        bindListeners()
        return view
    }
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            val window = dialog.window
            // For example, a 720 px wide display gives a 576 px wide window, and the height
            // follows the content.
            window?.setLayout((dm.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    private fun bindListeners() {
        tvNoUnBundling?.setOnClickListener {
            // Both the callback and dismiss sit inside this check, so when no listener is assigned
            // the button leaves the dialog open.
            if (::onClickListener.isInitialized) {
                onClickListener(false,"")
                this@TerminalUnBundleDialog.dismiss()
            }
        }
        tvUnBundling?.setOnClickListener {
           // The text is trimmed first, so a reason of only spaces counts as blank and is rejected
           // with a toast while the dialog stays open.
           val content = etUnBundlingReason?.let { it.text.trim().toString() }
            if (content.isNullOrBlank()) {
                Toast.makeText(activity,"请填写解绑原因",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (::onClickListener.isInitialized) {
                onClickListener(true,content)
                this@TerminalUnBundleDialog.dismiss()
            }
        }
    }

    /**
     * The dialog adds itself through a transaction committed with commitAllowingStateLoss, so
     * showing it after the host saved its state does not throw here; an IllegalStateException from
     * the transaction is caught and passed to Logger.i instead of crashing.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val ft = manager?.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.i("TerminalUnBundleDialog", e.toString())
        }
    }
    private fun bindViews(view: View?) {
        etUnBundlingReason = view?.let { it.findViewById<EditText>(R.id.etUnBundlingReason) }
        tvNoUnBundling = view?.let { it.findViewById<TextView>(R.id.tvNoUnBundling) }
        tvUnBundling = view?.let { it.findViewById<TextView>(R.id.tvUnBundling) }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
