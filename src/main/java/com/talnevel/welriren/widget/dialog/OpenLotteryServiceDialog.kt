/*
 * Shows a frameless dialog that displays an id given at creation and passes taps on its copy text
 * and close icon to the host through two callback lambdas. The caller builds it with newInstance
 * so the id travels in the fragment arguments, assigns the callbacks, then calls show.
 * onCreateView binds the views, writes the id and attaches click handlers. onStart then sets the
 * window to 80% of screen width on a transparent background.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.h.a.Logger
import com.talnevel.welriren.R

/**
 * 开通抽奖通服务
 */
class OpenLotteryServiceDialog :DialogFragment() {
    private var ivClose: ImageView? = null
    private var tvCopy: TextView? = null
    private var tvId: TextView? = null

    /**
     * These are not saved with the fragment, so after recreation they stay unassigned until the
     * host sets them again; the click handlers check isInitialized, so an unset callback makes its
     * tap do nothing.
     */
    lateinit var onCopyTextClickListener: () -> Unit
    lateinit var onCloseClickListener: () -> Unit

    companion object OpenLotteryServiceFactory {
        /**
         * Keeping the id in arguments rather than in a field lets it survive fragment recreation,
         * because the system restores arguments.
         */
        fun newInstance(id: String): OpenLotteryServiceDialog {
            val args = Bundle()
            args.putString("id", id)
            val fragment = OpenLotteryServiceDialog()
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog)
    }
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_appreciate_service_lottery, null)
        bindViews(view)
        initData()
        bindListeners()
        return view
    }

    private fun bindViews(view: View?) {
        ivClose = view?.let { it.findViewById(R.id.ivClose) as ImageView }
        tvCopy = view?.let { it.findViewById(R.id.tvCopy) as TextView }
        tvId = view?.let { it.findViewById(R.id.tvId) as TextView }
        // If the key is missing, the default passed here is used; if arguments is null, id is null
        // and the text is cleared.
        val id = arguments?.getString("id", " ")
        tvId?.text = id

    }
    private fun bindListeners() {
        tvCopy?.setOnClickListener {
            if (::onCopyTextClickListener.isInitialized) {
                onCopyTextClickListener()
            }
        }
        ivClose?.setOnClickListener {
            if (::onCloseClickListener.isInitialized) {
                onCloseClickListener()
            }
        }
    }

    private fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog?.window
            val paramsColor = ColorDrawable(0)
            window?.setBackgroundDrawable(paramsColor)
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            val params = window?.attributes
            // Width comes from the resources' display metrics, so a 1080 px wide screen gives 864
            // px; the layout was inflated without a parent, so its root size does not set the
            // window width.
            params?.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            window?.attributes = params
        }
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            val ft = manager?.beginTransaction()
            ft?.add(this, tag)
            ft?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.i("OpenLotteryServiceDialog", e.toString())
        }
    }
}
