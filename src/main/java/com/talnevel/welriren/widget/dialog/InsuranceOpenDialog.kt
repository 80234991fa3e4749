/*
 * A frameless dialog, 80% of the screen wide, asks the user to opt in, and its confirm button only
 * acts while an agreement checkbox is ticked. onCreateView inflates the layout, binds the views,
 * styles the text in initData and then wires the listeners. initData reads the text the layout
 * already holds and sets it again with color and link spans at fixed character offsets, so those
 * offsets depend on the layout's strings. The nested LinkSpan makes parts of that text clickable
 * and opens a page chosen by a flag string. A confirm tap reaches onYesClickListener only while
 * the box is checked; a decline tap goes straight to onNoClickListener, and both lambdas may stay
 * unassigned.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnevel.welriren.R
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.ui.webview.H5UrlConfig
import com.talnevel.welriren.utils.view.ViewUtils

class InsuranceOpenDialog : DialogFragment() {
    private var contentText1: TextView? = null
    private var contentText2: TextView? = null
    private var agreementText: TextView? = null
    private var agreementCheckBox: AppCompatCheckBox? = null
    private var yesOpenedText: TextView? = null
    private var noOpenedText: TextView? = null

    /**
     * Each button handler checks isInitialized, so an unassigned listener makes its tap do
     * nothing.
     */
    lateinit var onYesClickListener: () -> Unit
    lateinit var onNoClickListener: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_insurance_open, null)

        // Order matters: initData and setListeners both work through the fields bindViews fills;
        // if they ran first, every safe call would skip and the text would stay plain.
        bindViews(v)
        initData()
        setListeners()

        return v
    }

    private fun initData() {
        // Without a host activity the text stays unstyled; the activity supplies the colors and
        // the context the link spans open pages with.
        if (activity != null) {
            activity!!.let {
                // The last six characters get the link color and LinkSpan "100"; for a
                // 30-character text that covers indices 24 to 29.
                val spannableString1 = SpannableString(ViewUtils.getTrimmedText(contentText1))
                // The offsets index the trimmed layout text: 5..12 colors characters 5 to 11, and
                // a text shorter than 12 characters makes setSpan throw IndexOutOfBoundsException.
                spannableString1.setSpan(ForegroundColorSpan(ContextCompat.getColor(it, R.color.color_151515)), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 文本加亮
                spannableString1.setSpan(ForegroundColorSpan(ContextCompat.getColor(it, R.color.color_1d7bf9)), spannableString1.length - 6, spannableString1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 可点，跳转
                spannableString1.setSpan(LinkSpan(it, "100"), spannableString1.length - 6, spannableString1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 初始化控件
                contentText1?.movementMethod = LinkMovementMethod.getInstance()
                // LinkMovementMethod is what sends taps to ClickableSpan.onClick; the transparent
                // highlight hides the tint it draws over a pressed link.
                contentText1?.highlightColor = Color.TRANSPARENT
                contentText1?.text = spannableString1



                val spannableString2 = SpannableString(ViewUtils.getTrimmedText(contentText2))
                // Colors indices 5 to 14 only; this text has no link, so it needs no movement
                // method.
                spannableString2.setSpan(ForegroundColorSpan(ContextCompat.getColor(it, R.color.color_151515)), 5, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                contentText2?.text = spannableString2



                // 设置协议
                val spannableString3 = SpannableString(ViewUtils.getTrimmedText(agreementText))
                // The color runs from index 4 to nine characters before the end; for a
                // 25-character text that is indices 4 to 15.
                spannableString3.setSpan(ForegroundColorSpan(ContextCompat.getColor(it, R.color.color_1d7bf9)), 4, spannableString3.length - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 可点，跳转
                spannableString3.setSpan(LinkSpan(it, "101"), 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // 初始化view
                agreementText?.movementMethod = LinkMovementMethod.getInstance()
                agreementText?.highlightColor = Color.TRANSPARENT
                // The clickable part uses flag "101", which opens the insurance page through the
                // launcher rather than a URL.
                agreementText?.text = spannableString3
            }
        }
    }

    private fun setListeners() {
        // 协议选中
        agreementCheckBox?.setOnCheckedChangeListener { _, isChecked: Boolean -> yesOpenedText?.isEnabled = isChecked }

        // 同意开通
        yesOpenedText?.setOnClickListener {
            // The box is checked again here because enabled is updated only on change; a tap while
            // it is unchecked is dropped.
            if (agreementCheckBox != null && agreementCheckBox!!.isChecked) {
                if (::onYesClickListener.isInitialized) {
                    onYesClickListener()
                }
            }
        }

        // 不需要了
        noOpenedText?.setOnClickListener {
            if (::onNoClickListener.isInitialized) {
                onNoClickListener()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The window exists only once the dialog has been created; on a 720 px wide screen the
        // width becomes (720 * 0.8).toInt() = 576 px.
        dialog?.let {
            val d = dialog
            d?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

            val layoutParams = dialog?.window?.attributes

            // 设置dialog宽度与屏幕宽度80%一致
            layoutParams?.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            dialog?.window?.attributes = layoutParams
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // commitAllowingStateLoss adds the dialog even after onSaveInstanceState; any
            // IllegalStateException that still occurs is logged, not rethrown.
            manager?.beginTransaction()?.add(this, tag)?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            com.h.a.Logger.i("InsuranceOpenDialog", e.toString())
        }
    }

    private fun bindViews(v: View?) {
        // The non-null casts throw here if v is null or an id is missing from the layout.
        contentText1 = v?.findViewById(R.id.tvContent1) as TextView
        contentText2 = v?.findViewById(R.id.tvContent2) as TextView
        agreementCheckBox = v?.findViewById(R.id.cbAgreement) as AppCompatCheckBox
        agreementText = v?.findViewById(R.id.tvAgreement) as TextView
        yesOpenedText = v?.findViewById(R.id.tvYesOpened) as TextView
        noOpenedText = v?.findViewById(R.id.tvNoOpened) as TextView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Keeps the context it was built with so it can start pages; the flag picks the target, and a
     * flag matching no branch makes a tap do nothing.
     */
    class LinkSpan(private val context: Context, private val flag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            when (flag) {
                "100" -> {
                    val url = H5UrlConfig.INSTANCE.agreementUrl1
                    WebViewLauncher.INSTANCE.openWebPage(context, "资金保障服务", url)
                }
                "101" -> {
                    WebViewLauncher.INSTANCE.openInsurancePage(context)
                }
                "102" -> {
                    val url = H5UrlConfig.INSTANCE.insuProtocolsUrl
                    WebViewLauncher.INSTANCE.openWebPage(context, "保险条款", url)
                }
                "103" -> {
                    val url = H5UrlConfig.INSTANCE.agreementUrl2
                    WebViewLauncher.INSTANCE.openWebPage(context, "附加保险条款", url)
                }
            }
        }

        /**
         * The base class applies the paint's link color; only the underline is turned off
         * afterwards.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // 去掉下划线
            ds.isUnderlineText = false
        }
    }

    companion object Factory {
        /**
         * Takes no arguments; the listeners must be set on the returned instance before it is
         * shown.
         */
        fun newInstance() = InsuranceOpenDialog()
    }
}
