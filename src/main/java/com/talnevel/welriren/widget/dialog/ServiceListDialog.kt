/*
 * Shows a full-width, bottom-anchored dialog listing FilterDialogText entries and reports which
 * one the user taps. onCreate removes the title and background, inflates the layout, then initView
 * looks up the views and attaches an empty list adapter. setItems and updateTitle act on views and
 * the adapter created in initView, so before the dialog is first created their safe calls do
 * nothing. A row tap hands the item and its position to the registered ItemClickListener and then
 * dismisses. The cancel view only dismisses.
 */
package com.talnevel.welriren.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talnevel.welriren.R
import com.talnevel.welriren.adapter.CommonFilterDialogAdapter
import com.talnevel.welriren.data.display.FilterDialogText
import com.talnevel.welriren.utils.view.ViewUtils

class ServiceListDialog constructor(context : Context): Dialog(context, R.style.FullScreenDialog) {

    
    private var titleBar: FrameLayout? = null
    private var cancelView: TextView? = null
    private var confirmView : TextView? = null
    private var recyclerView: RecyclerView? = null
    private var tvTitle: TextView? = null

    private var filterAdapter: CommonFilterDialogAdapter? = null
    private var listener: ItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            // Clearing both the window background and the decor colour leaves only the layout's
            // own drawing visible around the bottom sheet.
            window.setBackgroundDrawable(null)
            window.decorView.setBackgroundColor(Color.TRANSPARENT)
        }

        setContentView(R.layout.dialog_common_filter)

        initView()
    }

    private fun initView() {
        titleBar = findViewById(R.id.flDialogTitle)
        tvTitle = findViewById(R.id.common_title_bar_title)
        cancelView = findViewById(R.id.common_title_bar_cancel)
        confirmView = findViewById(R.id.common_title_bar_ok)
        recyclerView = findViewById(R.id.rvCommonFilter)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter starts empty, and rows appear only once setItems supplies data.
        val filterItem : ArrayList<FilterDialogText> = ArrayList()
        filterAdapter = CommonFilterDialogAdapter(filterItem)

        recyclerView?.adapter = filterAdapter

        filterAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The item is read back from the adapter's current data at the tapped index, so it
                // matches what setItems last supplied.
                val item : FilterDialogText = adapter?.data?.get(position) as FilterDialogText
                listener?.onFilterSelected(item, position)

                // The listener is notified before dismissal, so its handler runs while the dialog
                // is still showing.
                dismiss()
            }
        })

        cancelView?.setOnClickListener { dismiss() }
    }

    fun updateTitle(visible: Boolean, title: String){
        if(visible){
            // Hiding the bar leaves the previous title text in place, and that text reappears if
            // the bar is shown again.
            titleBar?.let { ViewUtils.show(it) }
            tvTitle?.text = title
        }else{
            titleBar?.let { ViewUtils.hide(it) }
        }
    }

    fun setItems(data: List<FilterDialogText>) {
        filterAdapter?.setNewData(data)
    }


    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnFilterSelectListener(lis: ItemClickListener) {
        this.listener = lis
    }

    override fun show() {
        super.show()
        if (window != null) {
            // The size is set after super.show so that full width and content height apply to the
            // window as displayed.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
    interface ItemClickListener{
        fun onFilterSelected(item: FilterDialogText, index: Int)
    }
}
