/*
 * Shows a list of value-added services that currently holds a single lottery entry. Tapping any
 * item asks LotteryRepository for the device's lottery ticket, using the code kept in AppHolder.
 * The reply's openStatus picks the dialog: "0" shows the ticket number with a copy action, and "1"
 * says the service is already open on the device. The loading dialog appears when the request
 * subscribes and is dismissed on data or on failure. Both dialogs and the clipboard listener are
 * held in fields so that onDestroy can dismiss and unregister them.
 */
package com.talnevel.welriren.ui.appreciateService

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.R
import com.talnevel.welriren.adapter.AppreciateServiceListAdapter
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.LotteryRepository
import com.talnevel.welriren.data.response.AppreciateListEntity
import com.talnevel.welriren.data.response.LotteryTicketResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.global.WelriRenApplication
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.widget.dialog.UenCommonDialog
import com.talnevel.welriren.widget.dialog.OpenLotteryServiceDialog
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_appreciate_service_list.*
import kotlinx.android.synthetic.main.uen_top_title_layout.*

class AppreciateServiceListActivity : UenBaseActivity(), BaseQuickAdapter.OnItemClickListener {
    companion object {

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_appreciate_service_list
    }

    // Kept between taps; it is created on first use in showAlreadyOpenDialog.
    private var commonDialog: UenCommonDialog? = null
    private var lotteryDialog: OpenLotteryServiceDialog? = null
    // Held as a single instance so that the removal in the copy handler and in onDestroy matches
    // the listener that was registered.
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        android.widget.Toast.makeText(this,"文本复制成功", android.widget.Toast.LENGTH_SHORT).show()

    }
    // Backs the adapter built in init, so it must be filled in initData before then.
    private var appreciateList = ArrayList<AppreciateListEntity>()
    // Created on the first ticket request and bound to this activity.
    private val appreciateServiceModel by lazy {
        LotteryRepository(this)
    }

    @SuppressLint("ResourceType")
    override fun initData() {
        // The only entry: id 0, the lottery title and its icon.
        appreciateList.add(AppreciateListEntity(0, "彩票", R.drawable.appreciate_lottery))
    }

    private fun requestLotteryTicket(deviceNo : String) {
        // The device number here is AppHolder's activityCode, passed in by onItemClick.
        var inputParam = UenParamServiceProvider.INSTANCE.getParamService().queryDeviceByNo(deviceNo)
        appreciateServiceModel.getTicketId(inputParam, object : PosListener<LotteryTicketResponse> {
            override fun onData(t: LotteryTicketResponse) {
                dismissLoadingDialog()
                // A status other than "0" or "1" only hides the loading dialog and shows nothing
                // else.
                when (t.openStatus) {
                    "0" -> {
                        showTicketDialog(t!!.devTicketId)
                    }
                    "1" -> {
                        showAlreadyOpenDialog()
                    }
                }
            }

            // Called when the request subscribes, so the loading dialog is up before any result
            // arrives.
            override fun onStatus(d: Disposable) {
                showLoadingDialog()
            }

            // A failure only hides the loading dialog; no message is shown.
            override fun onFailure(throwable: ApiError) {
                dismissLoadingDialog()
            }

        })
    }

    override fun init() {
        tvTitleBarCenter.text = "增值业务"
        // Every row leads to the same lottery request, because onItemClick ignores the position.
        var adapter = AppreciateServiceListAdapter(appreciateList)
        rvAppreciateList.adapter = adapter
        adapter.onItemClickListener = this
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // When activityCode is null, no request is made and the tap does nothing.
        AppHolder.INSTANCE.activityCode?.let { requestLotteryTicket(it) }
    }

    /**
     * 彩票号 弹窗
     */
    private fun showTicketDialog(ticketNo : String?) {
        // A null ticket number is shown as an empty string, while the copy action still uses the
        // original ticketNo.
        lotteryDialog = OpenLotteryServiceDialog.newInstance(ticketNo ?: "")
        lotteryDialog?.show(supportFragmentManager, "TicketDialog")
        // Not cancelable, so the dialog closes only through its close action.
        lotteryDialog?.isCancelable = false
        // The toast comes from a clip-change listener added after setting the clip, so it fires
        // only on a later clip change. One listener is kept and registered once at a time.
        lotteryDialog?.onCopyTextClickListener = {
            val clipboardManager = WelriRenApplication.getAppContext()?.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("text", ticketNo)
            clipboardManager.setPrimaryClip(clipData)
            clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
        }
        lotteryDialog?.onCloseClickListener = {
            lotteryDialog?.dismiss()
        }
    }
    /**
     * 已开通 弹窗
     */
    private fun showAlreadyOpenDialog() {
        // The same instance is reused; its title, texts and handlers are set again on every show.
        if (commonDialog == null) {
            commonDialog = UenCommonDialog()
        }
        commonDialog?.setDialogCancelable(false)
        commonDialog?.setTitle("已开通")
        commonDialog?.setConfirmText("关闭")
        commonDialog?.setContent("请在机具上使用彩票功能")
        commonDialog?.onConfirm = {
            commonDialog?.dismiss()
        }

        commonDialog?.onCancel = {
            commonDialog?.dismiss()
        }
        commonDialog?.show(supportFragmentManager, "alreadyOpenDialog")
    }

    // Dismisses any open dialog and unregisters the listener, which toasts through this activity,
    // so the application-level clipboard no longer refers to it.
    override fun onDestroy() {
        super.onDestroy()
        commonDialog?.dismiss()
        lotteryDialog?.dismiss()
        (WelriRenApplication.getAppContext()?.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.removePrimaryClipChangedListener(clipChangedListener)
    }
}
