/*
 * Shows a customer service screen with two full-width images. One opens an in-app web page for
 * online service. The other opens a list dialog of hotline details. The list is built once, on
 * first use, and its order depends on PermissionUtils.canCall(): if calling is allowed, the phone
 * entry (id 100) comes first, followed by the service text and hours; if not, the hours come first
 * and the phone entry follows. Picking the phone entry opens a confirm dialog whose confirm action
 * calls the number through DialerHelper.
 */
package com.talnevel.welriren.ui.account.customerService

import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnevel.welriren.R
import com.talnevel.welriren.data.display.FilterDialogText
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.DialerHelper
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.utils.view.ImageLoader
import com.talnevel.welriren.utils.view.PermissionUtils
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.welriren.widget.dialog.ServiceListDialog

class CustomerServiceActivity: UenBaseActivity(),View.OnClickListener{
    /**
     * Created on the first hotline tap and reused after that, so items and the listener are
     * attached only once.
     */
    private var serviceDialog: ServiceListDialog? = null
    private var onlineServiceView: ImageView? = null
    private var hotLineServiceView: ImageView? = null

    /**
     * This is evaluated only on first access, so canCall() is read once for each activity
     * instance. The phone entry is left out when the phone string is null or empty. Entries with
     * id 0 are shown only as text, because the selection listener ignores them.
     */
    private val serviceList: ArrayList<FilterDialogText> by lazy {
        var list = ArrayList<FilterDialogText>()
        var phone = ImageLoader.getStringRes(this, R.string.service_phone)
        var text = ImageLoader.getStringRes(this, R.string.service_text)
        var callable = PermissionUtils.canCall()
        if(callable) {
            if(phone!=null && phone.length>0) {
                var string = SpannableString("电话: $phone")
                var colorSpan = ForegroundColorSpan(ColorUtils.colorOf(this, R.color.colorAccent))
                // The span runs from index 3 to the end, so it colors everything after "电话:". For
                // "电话: 123" (length 7), it covers indices 3 to 7, the space and the digits.
                string.setSpan(colorSpan, 3, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                list.add(FilterDialogText(100, null, null, string))
            }
            text = ImageLoader.getStringRes(this, R.string.service_text)
            list.add(FilterDialogText(0, text, null, null))
            var serviceTime = ImageLoader.getStringRes(this, R.string.service_time)
            list.add(FilterDialogText(0, serviceTime, null, null))
        }
        else {
            var serviceTime = ImageLoader.getStringRes(this, R.string.service_time)
            list.add(FilterDialogText(0, serviceTime, null, null))
            if(phone!=null && phone.length>0) {
                var string = SpannableString("电话: $phone")
                var colorSpan = ForegroundColorSpan(ColorUtils.colorOf(this, R.color.colorAccent))
                string.setSpan(colorSpan, 3, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                list.add(FilterDialogText(100, null, null, string))
            }
        }
        // Added after both branches, so "取消" is always the last entry. Its id is 0, so picking it
        // triggers no action.
        list.add(FilterDialogText(0, "取消", "#FF7231", null))
        list
    }

    override fun getLayoutId(): Int  = R.layout.account_activity_customer_service

    @Override
    protected override fun onCreate(icicle: Bundle?) {

        // Set before super.onCreate, so the status bar setting is already in place when the base
        // class's onCreate runs.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            setStatusBarEnabled(false)
        }
        super.onCreate(icicle);
        setStatusBarLightMode(false);

    }
    override fun initData() {
        findViewById<TextView>(R.id.tvTitleBarCenter).apply {
            text =  "我的客服"
        }
    }

    override fun init() {
        initImageViews()
        bindClickListeners()
    }

     /**
      * Both images take the screen width, wrap_content height and a maximum height of five times
      * the width. On a 1080 px wide display, for example, maxHeight is 5400.
      */
     private fun initImageViews() {
        onlineServiceView = findViewById<View>(R.id.ivOnlineService) as ImageView
        hotLineServiceView = findViewById<View>(R.id.ivHotLineService) as ImageView

        val windowManager = getWindowManager()
        val display = windowManager.getDefaultDisplay()
        var screenWidth = display.getWidth()
        var itemParams = onlineServiceView?.layoutParams
        itemParams?.width = screenWidth
        itemParams?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Assigning layoutParams back is what makes the view apply the changed size; it is skipped
        // when the view has none.
        if(itemParams!=null) {
            onlineServiceView?.layoutParams = itemParams
        }

        onlineServiceView?.maxWidth = screenWidth
        onlineServiceView?.maxHeight = screenWidth*5

        var itemParams1 = hotLineServiceView?.layoutParams
        itemParams1?.width = screenWidth
        itemParams1?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        if(itemParams1!=null) {
            hotLineServiceView?.layoutParams = itemParams1
        }
        hotLineServiceView?.maxWidth = screenWidth
        hotLineServiceView?.maxHeight = screenWidth*5
    }

    private fun bindClickListeners() {
        onlineServiceView?.setOnClickListener(this)
        hotLineServiceView?.setOnClickListener(this)
    }

    @Override
    override fun onClick(view: View?) {
        // The tapped view is compared with the stored image references to choose the action.
        if(view == onlineServiceView) {
            WebViewLauncher.INSTANCE.openWebPage(this,"在线客服","https://support.example/im_client/?web_plugin_id=WEB_PLUGIN_ID")
        }
        else if(view == hotLineServiceView)
            showHotLineDialog()
    }

    private fun showHotLineDialog() {
        // Only the first call creates and configures the dialog; later calls just show the same
        // instance again.
        if (serviceDialog == null) {
            serviceDialog = ServiceListDialog(this@CustomerServiceActivity)
            serviceDialog?.show()
            serviceDialog?.updateTitle(false, "")
            serviceDialog?.setCanceledOnTouchOutside(true)
            serviceDialog?.setItems(serviceList)
            serviceDialog?.setOnFilterSelectListener(object : ServiceListDialog.ItemClickListener {
                override fun onFilterSelected(baseText: FilterDialogText, position: Int) {
                    // Entries are matched by id: 100 is the phone entry built in serviceList, and
                    // id 0 entries fall through to the empty branch.
                    when (baseText.id) {
                        100 -> showCallDialog(baseText)

                        101 -> DialerHelper.dial(this@CustomerServiceActivity, "5550100100")

                        else -> {
                        }
                    }
                }
            })
        }
        serviceDialog?.show()
    }

    private fun showCallDialog(item: FilterDialogText?) {
        // A null item, or one without a span, gives an empty phoneNum, which is then shown and
        // dialed as is.
        val spannableString = item?.spannableString
        // The number is cut after the "电话: " prefix: for "电话: 5550100" this gives "5550100", the
        // text shown in the dialog and the number passed to callPhone.
        val phoneNum = if (spannableString == null) "" else spannableString.subSequence(4, spannableString.length).toString()
        DialogHelper.showDialog { it.run {
            setActivity(this@CustomerServiceActivity)
            setContent("\n客服热线\n拨打 " + phoneNum + " \n ")
            setCancelText("取消")
            setConfirmText("呼叫")
            // The number dialed on confirm is the same phoneNum shown in the dialog content.
            confirm { callPhoneNumber(phoneNum) }
        } }
    }

    private fun callPhoneNumber(phoneNum: String) {
        DialerHelper.callPhone(this, phoneNum, 122)
    }
}
