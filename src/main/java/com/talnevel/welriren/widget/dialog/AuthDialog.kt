/*
 * Shows a frameless dialog with one confirm button that runs a caller-supplied callback. The
 * fragment is created through the companion's newInstance. The view is inflated and bound in
 * onCreateView, and onStart gives the window a transparent background and 80% of the screen width.
 * Tapping confirm does not dismiss the dialog on its own, so closing it is left to the callback.
 */
package com.talnevel.welriren.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.h.a.Logger
import com.talnevel.welriren.R

class AuthDialog : DialogFragment() {

    /**
     * This must be assigned before the button is tapped. It is not checked, so a tap while it is
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var onYesClickListener: () -> Unit

    private var confirmButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the standard dialog frame, so the layout and CustomDialog define
        // the whole appearance.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog)

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_face_auth, null)
        bindViews(view)
        initData()
        setClickListeners()
        return view
    }

    private fun setClickListeners() {
        confirmButton?.setOnClickListener {
            onYesClickListener()
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog?.window
            // 设置背景
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 设置宽度
            val display = android.util.DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(display)
            val lp = window?.attributes
            lp?.run {
                // The width is 80% of the screen width, for example 1440 px becomes 1152 px.
                width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            }
            window?.attributes = lp
        }
    }

    /**
     * Committing with state loss lets the dialog be added after the host saved its state, at the
     * risk of it not being restored. Any IllegalStateException is only logged, and a null manager
     * shows nothing.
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
        // A null view leaves confirmButton null, so no click handler gets attached.
        confirmButton = view?.let { it.findViewById<View>(R.id.btnConfirm) as Button }
    }

    private fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object AuthDialogFactory {
        fun newInstance(): AuthDialog = AuthDialog()
    }

}
