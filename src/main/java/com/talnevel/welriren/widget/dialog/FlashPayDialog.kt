/*
 * A frameless dialog fragment, sized to 80% of the screen width on a transparent window
 * background, offers two buttons whose taps go to lambdas the caller supplies, plus a text link
 * that opens an in-app web page. onCreateView inflates the layout, looks up the views and then
 * attaches click handlers to them. onStart sizes the window, because the dialog and its window
 * exist only by then. Callers get an instance from newInstance, assign onYesClickListener and
 * onNoClickListener, and call the overridden show, which still adds the dialog after the host's
 * state has been saved.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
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
import com.talnevel.welriren.R
import com.talnevel.welriren.ui.webview.CommonH5Activity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import org.jetbrains.anko.startActivity

class FlashPayDialog : DialogFragment() {
    private var contentText: TextView? = null
    private var agreementCheckBox: AppCompatCheckBox? = null
    private var yesOpenedText: TextView? = null
    private var noOpenedText: TextView? = null
    private var drapupText: TextView? = null
    private var flashToPhonePayText: TextView? = null
    private var imageView: TextView? = null

    /**
     * Both listeners are optional; each click handler checks isInitialized, so a tap before
     * assignment is ignored instead of throwing UninitializedPropertyAccessException.
     */
    lateinit var onYesClickListener: () -> Unit
    lateinit var onNoClickListener: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame, so the CustomDialog theme and the
        // layout decide the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent is why the lint warning is suppressed; the root's layout
        // params are dropped, so onStart sets the width on the window instead.
        val v = inflater.inflate(R.layout.dialog_flash_pay, null)

        // bindViews must run first, because setListeners attaches handlers through the fields it
        // fills.
        bindViews(v)
        initData()
        setListeners()

        return v
    }

    private fun setListeners() {
        yesOpenedText?.setOnClickListener {
            if (::onYesClickListener.isInitialized) {
                onYesClickListener()
            }
        }

        noOpenedText?.setOnClickListener {
            if (::onNoClickListener.isInitialized) {
                onNoClickListener()
            }
        }

        // The fragment's context is null while it is detached, so a tap then does nothing;
        // otherwise the page title and the configured authorization URL are passed as extras.
        drapupText?.setOnClickListener { context?.let { it.startActivity<CommonH5Activity>("title" to "用户授权协议", "url" to H5UrlConfig.INSTANCE.userAuthorizationUrl) } }
    }

    override fun onStart() {
        super.onStart()

        // Any earlier lifecycle step may have no dialog or window yet, so styling happens here.
        dialog?.let {
            val d = dialog
            d?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

            val layoutParams = dialog?.window?.attributes

            // 设置dialog宽度与屏幕宽度80%一致
            layoutParams?.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            // Reassigning attributes is what applies the new width; a 1080 px wide screen gives
            // (1080 * 0.8).toInt() = 864 px, and the height keeps the layout's value.
            dialog?.window?.attributes = layoutParams
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState,
            // where a normal commit throws, at the cost of the dialog possibly not being restored;
            // a null manager makes this a no-op.
            manager?.beginTransaction()?.add(this, tag)?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            com.h.a.Logger.i("FlashPayDialog", e.toString())
        }
    }

    private fun bindViews(v: View?) {
        // The casts are non-null, so a null view or a missing id throws here during onCreateView
        // instead of leaving a field null.
        contentText = v?.findViewById(R.id.tvContent) as TextView
        agreementCheckBox = v?.findViewById(R.id.cbAgreement) as AppCompatCheckBox
        yesOpenedText = v?.findViewById(R.id.tvYesOpened) as TextView
        noOpenedText = v?.findViewById(R.id.tvNoOpened) as TextView
        drapupText = v?.findViewById(R.id.tvDrapup) as TextView
        flashToPhonePayText = v?.findViewById(R.id.tvFlashToPhonePay) as TextView
        imageView = v?.findViewById(R.id.img) as TextView

    }

    private fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Takes no arguments; the listeners must be set on the returned instance.
         */
        fun newInstance() = FlashPayDialog()
    }
}
