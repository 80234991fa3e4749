/*
 * Shows a centered dialog with a single image loaded by Picasso and a close icon, reporting which
 * of the two the user tapped. The caller sets the image path and the optional click and cancel
 * listeners before the view is created. In onCreateView, the views are bound and the image load
 * starts, then both click handlers are attached. onStart sizes the window to 80% of the screen
 * width. Each tap dismisses the dialog first and then notifies the matching listener, if one is
 * set.
 */
package com.talnevel.welriren.widget.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.h.a.Logger
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.talnevel.welriren.R
import com.talnevel.welriren.widget.ZoomTransformation

class AdvertisingDialog : DialogFragment() {
    /**
     * 接口说明
     * 1.AdvertisingClickListener： 广告点击
     */


    private var advertisingView: ImageView?=null
    private var shutDownView: ImageView?=null
    private var rootView:View? =null

    private var advertisingListener:AdvertisingClickListener? =null
    private var cancelListener:AdvertisingCancelListener? =null

    /**
     * This is read only in initView, so setImagePath must be called before the view is created to
     * have any effect.
     */
    private var imagePath: String = ""

    fun setAdvertisingListener(advertisingListener: AdvertisingClickListener) {
        this.advertisingListener = advertisingListener
    }

    fun setCancelListener(cancelListener: AdvertisingCancelListener) {
        this.cancelListener = cancelListener
    }

    /**
     * 设置图片地址
     */
    fun setImagePath(imagePath: String) {
        Logger.d("AdvertisingDialog","setImage=="+imagePath)
        // An empty path is ignored, so any earlier non-empty path stays in place.
        if(!TextUtils.isEmpty(imagePath)){
            this.imagePath = imagePath
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Logger.d("AdvertisingDialog","onCreateView")
        rootView = inflater.inflate(R.layout.dialog_advertising, null)
        initView()
        initData()
        return rootView
    }

    private fun initData() {
        // The dialog is dismissed before the listener runs. Both listeners are optional, and a tap
        // with no listener only closes the dialog.
        advertisingView!!.setOnClickListener {
            dismiss()
            advertisingListener?.onAdvertisingClick()
        }
        shutDownView!!.setOnClickListener {
            dismiss()
            cancelListener?.onCancel()
        }
    }

    private fun initView() {
         // These casts assume the layout has these ids as ImageViews; a missing id makes the cast
         // throw.
         advertisingView = rootView?.let { it.findViewById<View>(R.id.ivAdvertising) as ImageView }
         shutDownView = rootView?.let { it.findViewById<View>(R.id.ivShutDown) as ImageView }
        // With an empty path, nothing is loaded and the close icon is never set from code, leaving
        // whatever the layout provides.
        if(!TextUtils.isEmpty(imagePath)){
            // Both branches load the path the same way: scaled by ZoomTransformation against the
            // ImageView, with a callback on completion.
            if(imagePath.contains("huanggao.jpg")){
                Picasso.get().load(imagePath)
                        .transform(ZoomTransformation(advertisingView!!,true)).into(advertisingView!!, object : Callback{
                            override fun onSuccess() {
                                Logger.d("AdvertisingDialog","onSuccess")
                                // The close icon is only set after loading finishes, so it appears
                                // together with the image or its failure rather than before.
                                shutDownView!!.setImageResource(R.drawable.ic_shut_down)
                            }

                            override fun onError(e: Exception) {
                                Logger.d("AdvertisingDialog","onError")
                                shutDownView!!.setImageResource(R.drawable.ic_shut_down)
                            }
                        })
            }else{
                Picasso.get().load(imagePath)
                        .transform(ZoomTransformation(advertisingView!!, true)).into(advertisingView!!, object : Callback{
                            override fun onSuccess() {
                                Logger.d("AdvertisingDialog","onSuccess")
                                shutDownView!!.setImageResource(R.drawable.ic_shut_down)
                            }

                            // A failed load still sets the close icon, so the user can always
                            // dismiss the dialog.
                            override fun onError(e: Exception) {
                                Logger.d("AdvertisingDialog","onError")
                                shutDownView!!.setImageResource(R.drawable.ic_shut_down)
                            }
                        })
            }

        }
    }

    interface  AdvertisingClickListener{
        fun onAdvertisingClick()
    }
    interface  AdvertisingCancelListener{
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL, and the look comes entirely from Dialog_Custom.
        setStyle(0 , R.style.Dialog_Custom)
    }


    /**
     * Committing with state loss avoids an IllegalStateException when showing after
     * onSaveInstanceState, which is logged if it is still raised.
     */
    override fun show(manager: FragmentManager, tag: String) {
        try {
            val ft = manager.beginTransaction()

            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Logger.d("AdvertisingDialog","Exception " + e.toString())
        }

    }

    companion object {

    }
    override fun onStart() {
        super.onStart()
        Logger.d("AdvertisingDialog","onStart")
        val dm = DisplayMetrics()
        // The width is derived from the activity's display, for example 80% of 720 px gives 576
        // px. The height wraps the image, and the dialog is centered.
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val window = dialog.window
        val lp = window!!.attributes
        lp.width = (dm.widthPixels * 0.8).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER//设置居中
        dialog.window!!.attributes = lp
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
