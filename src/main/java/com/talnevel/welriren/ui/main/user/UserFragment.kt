/*
 * Builds the merchant account page. On lazy load it inflates the layout, fills in the avatar, the
 * shop name and a masked phone number from session singletons, attaches this fragment as the click
 * listener of every row, and asks the server whether the insurance row should be visible. Most
 * rows run a ServiceManager flow whose Action then opens a native screen, or a web page built from
 * an H5UrlConfig URL plus the shop id. A sticky EventBus subscription, registered in onLazyLoad
 * and dropped in onLazyDestroy, refreshes the deposit status label from AppHolder when an event
 * with code 402 arrives.
 */
package com.talnevel.welriren.ui.main.user

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso
import com.talnevel.baselib.base.LazyFragment
import com.talnevel.baselib.common.event.EventMessage
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.display.FilterDialogText
import com.talnevel.welriren.data.api.AdvertisingRepository
import com.talnevel.welriren.data.api.BillApi
import com.talnevel.welriren.data.api.HomeContentApi
import com.talnevel.welriren.data.response.DealActivityInfoResponse
import com.talnevel.welriren.data.response.InsuranceSwitchResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.service.ServiceManager
import com.talnevel.welriren.service.actionchain.Action
import com.talnevel.welriren.ui.account.card.ReceiveCardActivity
import com.talnevel.welriren.ui.account.customerService.CustomerServiceActivity
import com.talnevel.welriren.ui.account.userInfo.UserInfoActivity
import com.talnevel.welriren.ui.account.wallet.WalletActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.dataRecharge.DataRechargeActivity
import com.talnevel.welriren.ui.integral.IntegralActivity
import com.talnevel.welriren.ui.security.InsuranceV2Activity
import com.talnevel.welriren.ui.settings.SettingsActivity
import com.talnevel.welriren.ui.terminal.ChooseBindTypeActivity
import com.talnevel.welriren.ui.terminal.MyTerminalInfoActivity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import com.talnevel.welriren.utils.DialerHelper
import com.talnevel.welriren.utils.view.PermissionUtils
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.utils.widget.AvatarTarget
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.welriren.widget.dialog.ServiceListDialog

import org.jetbrains.anko.support.v4.startActivity

import de.greenrobot.event.EventBus

import io.reactivex.disposables.Disposable

import java.util.ArrayList

/**
 * All setup runs in onLazyLoad, the LazyFragment hook, rather than in the usual fragment view
 * callbacks, so every field below is first touched there or in a later click.
 */
class UserFragment : LazyFragment(), View.OnClickListener {

    /**
     * Built on first use, which is the insurance switch request in loadInsuranceSwitch, and given
     * this fragment as its argument.
     */
    private val adShowModel: HomeContentApi by lazy {
        AdvertisingRepository(this)
    }

    private val dayBookModel: BillApi by lazy {
        BillApi(this)
    }

    private val phoneList: ArrayList<FilterDialogText> by lazy {
        ArrayList<FilterDialogText>()
    }
    /**
     * Null until the first customer-service dialog is requested; after that the same dialog and
     * its item listener are reused rather than rebuilt.
     */
    private var serviceDialog: ServiceListDialog? = null

    /**
     * The layout is set before registering with EventBus and before loadShopInfo and
     * bindClickListeners, because those read contentView, and a sticky event that greenrobot
     * EventBus delivers at registration would otherwise reach onEventMainThread before the layout
     * exists.
     */
    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)

        setContentView(layoutInflater.inflate(R.layout.fragment_user, null))
        EventBus.getDefault().registerSticky(this)
        loadShopInfo()
        bindClickListeners()

        // Only the data-service row is hidden conditionally; the integral and wallet rows below
        // are hidden every time, even though bindClickListeners has already given them listeners.
        if (PermissionUtils.shouldHideFluxService(this)) {
            view?.findViewById<RelativeLayout>(R.id.rlDataService)?.apply {
                ViewUtils.hide(this)
            }
        }
        view?.findViewById<RelativeLayout>(R.id.rlintegral)?.apply {
            ViewUtils.hide(this)
        }
        view!!.findViewById<RelativeLayout>(R.id.rlUserWallet).apply {
            ViewUtils.hide(this)
        }
        // Made visible before any event has arrived; its text and colour are set later in
        // onEventMainThread.
        view!!.findViewById<TextView>(R.id.tvDepositStatus).apply {
            ViewUtils.show(this)
        }
        loadInsuranceSwitch()
    }

    /**
     * Every row shares this fragment as its listener, so onClick has to recognise each of these
     * ids. This method finds the rows through contentView while onClick finds them through view,
     * so both must refer to the same inflated layout for the comparisons to match.
     */
    private fun bindClickListeners() {
        contentView.findViewById<RelativeLayout>(R.id.rlUserWallet).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserTerminal).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserInfo).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserAccountCard).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserMembers).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserRate).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserLimit).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserSettings).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserService).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlDataService).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlUserInsurance).setOnClickListener(this)
        contentView.findViewById<RelativeLayout>(R.id.rlintegral).setOnClickListener(this)
    }

    private fun loadShopInfo() {
        // Always loads the bundled default avatar through the AvatarTarget transform; no remote
        // picture is fetched here.
        val request = Picasso.get()
                .load(R.drawable.ic_default_avatar)
                .transform(AvatarTarget())
        request.into(contentView.findViewById<ImageView>(R.id.ivAvatar))

        // Falls back to the user's phone number when the shop has no name, so the label shows the
        // full, unmasked number in that case.
        val shopName = ShopSession.INSTANCE.shopName
        if (shopName != null) {
            contentView.findViewById<TextView>(R.id.tvShopName).text = shopName
        } else {
            contentView.findViewById<TextView>(R.id.tvShopName).text = UserSession.INSTANCE.phoneNumber
        }
        val phoneNumber = UserSession.INSTANCE.phoneNumber
        // Mask the middle digits of the phone number
        contentView.findViewById<TextView>(R.id.tvShopPhone).text = phoneNumber?.let {
            // Keeps the first three and the last four characters and puts four asterisks in place
            // of the rest, so 12345678901 (length 11) becomes 123****8901 with indices 3 to 6
            // replaced.
            if (it.length >= 4) it.replaceRange(3, it.length - 4, "****").toString() else it
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with the row found by id, using equality, so a
        // click on a view that matches no branch does nothing.
        when (v) {
            view?.findViewById<RelativeLayout>(R.id.rlUserWallet) -> {
                // Different rows use different ServiceManager flows (runFullFlow, runSingleStep,
                // runPayFlow), so each screen opens only after its own validators let the action
                // run.
                ServiceManager.INSTANCE.runFullFlow(object : Action {
                    override fun call() {
                        startActivity<WalletActivity>()
                    }
                }, activity!!)
            }
            // The choice between the terminal details screen and the bind-type screen is made when
            // the action runs, so it reads AppHolder's state after the flow's checks rather than
            // at click time.
            view?.findViewById<RelativeLayout>(R.id.rlUserTerminal) -> {
                ServiceManager.INSTANCE.runSingleStep(object : Action {
                    override fun call() {
                        if (AppHolder.INSTANCE.isActivityAvailable) {
                            startActivity<MyTerminalInfoActivity>()
                        } else {
                            startActivity<ChooseBindTypeActivity>()
                        }
                    }
                }, activity!!)
            }

            view?.findViewById<RelativeLayout>(R.id.rlUserAccountCard) -> {
                ServiceManager.INSTANCE.runPayFlow(object : Action {
                    override fun call() {
                        startActivity<ReceiveCardActivity>()
                    }
                }, activity!!)
            }

            view?.findViewById<RelativeLayout>(R.id.rlUserMembers) -> {
                ServiceManager.INSTANCE.runSingleStep(object : Action {
                    override fun call() {
                        // The shop id and a fixed appType go into the query string, and the page
                        // opens with an empty title.
                        val url = "${H5UrlConfig.INSTANCE.memberActivityUrl}?shopId=${ShopSession.INSTANCE.shopId}&appType=welriren"
                        WebViewLauncher.INSTANCE.openWebPage(context!!, "", url)
                    }
                }, activity!!)
            }

            view?.findViewById<RelativeLayout>(R.id.rlUserInfo) -> {
                ServiceManager.INSTANCE.runSingleStep(object : Action {
                    override fun call() {
                        startActivity<UserInfoActivity>()
                    }
                }, activity!!)
            }
            view?.findViewById<RelativeLayout>(R.id.rlUserRate) -> {
                ServiceManager.INSTANCE.runPayFlow(object : Action {
                    override fun call() {
                        // The rate and limit pages differ only in their base URL, their title and
                        // the extra odName parameter that the rate page adds.
                        val url = "${H5UrlConfig.INSTANCE.rateUrl}?shopId=${ShopSession.INSTANCE.shopId}&odName=dzgp"
                        WebViewLauncher.INSTANCE.openWebPage(context!!, "我的费率", url)
                    }
                }, activity!!)

            }
            view?.findViewById<RelativeLayout>(R.id.rlUserLimit) -> {
                ServiceManager.INSTANCE.runPayFlow(object : Action {
                    override fun call() {
                        val url = "${H5UrlConfig.INSTANCE.limitUrl}?shopId=${ShopSession.INSTANCE.shopId}"
                        WebViewLauncher.INSTANCE.openWebPage(context!!, "我的额度", url)
                    }
                }, activity!!)
            }

            // Reachable only when onLazyLoad left this row visible, which depends on
            // PermissionUtils.
            view?.findViewById<RelativeLayout>(R.id.rlDataService) -> {
                ServiceManager.INSTANCE.runPayFlow(object : Action {
                    override fun call() {
                        startActivity<DataRechargeActivity>()
                    }
                }, activity!!)
            }

            view?.findViewById<RelativeLayout>(R.id.rlUserService) -> {
                if ("dzgp" == "sxzfhpos" || "dzgp" == "sxzfm" || "dzgp" == "sxzfmn" || "dzgp" == "sxzfp") {
                    showServiceDialog()
                } else {
                    startActivity<CustomerServiceActivity>()
                }
            }
            // These three rows bypass ServiceManager, so their screens open with no validation
            // step first.
            view?.findViewById<RelativeLayout>(R.id.rlUserSettings) -> {
                startActivity<SettingsActivity>()
            }
            view?.findViewById<RelativeLayout>(R.id.rlUserInsurance) -> {
                startActivity<InsuranceV2Activity>()
            }
            view?.findViewById<RelativeLayout>(R.id.rlintegral) -> {
                startActivity<IntegralActivity>()
            }
        }
    }

    private fun loadInsuranceSwitch() {
        // Without a shop id no request is sent, and the insurance row keeps whatever visibility
        // the layout gives it.
        val shopId = ShopSession.INSTANCE.shopId ?: return
        // The value returned by the parameter service for this shop is what the insurance switch
        // request sends.
        val s = UenParamServiceProvider.INSTANCE.paramService.queryOdShop("dzgp", shopId)
        adShowModel.fetchInsuranceSwitch(s, object : PosListener<InsuranceSwitchResponse> {
            override fun onData(t: InsuranceSwitchResponse) {
                // The server's flag alone decides the row's visibility, and it is applied again on
                // every successful response.
                if (t.isSwithcStatus) {
                    ViewUtils.show(view!!.findViewById<RelativeLayout>(R.id.rlUserInsurance))
                } else {
                    ViewUtils.hide(view!!.findViewById<RelativeLayout>(R.id.rlUserInsurance))
                }
            }

            // A failed request shows the error message but leaves the row's visibility unchanged.
            override fun onFailure(throwable: ApiError) {
                Toast.makeText(activity, throwable.msg, Toast.LENGTH_SHORT).show()
            }

            // The subscription handle is dropped, so this request is not cancelled when the
            // fragment goes away.
            override fun onStatus(d: Disposable) {}

        })
    }


    private fun showServiceDialog() {
        // On the first call the dialog is configured inside apply and shown there; later calls
        // skip this block and only show the cached dialog.
        if (serviceDialog == null) {
            serviceDialog = ServiceListDialog(activity!!).apply {
                show()
                this.updateTitle(false, "")
                this.setCanceledOnTouchOutside(true)
                this.setItems(phoneList)
                this.setOnFilterSelectListener(object : ServiceListDialog.ItemClickListener {
                    override fun onFilterSelected(item: FilterDialogText, position: Int) {
                        // Item ids choose the action: 100 asks for confirmation before calling,
                        // 101 dials at once, and any other id does nothing.
                        when (item.id) {
                            100 -> {
                                showHotlineDialog(item)
                            }
                            101 -> DialerHelper.dial(activity!!, "1234567890")
                        }

                    }
                })
            }
        }
        serviceDialog?.show()
    }

    private fun showHotlineDialog(item: FilterDialogText?) {
        // The number is the item's text without its first two characters; with no item or no text,
        // the phone string is empty and the dialog shows no number.
        val phone: String = item?.spannableString?.let {
            it.subSequence(2, it.length).toString()
        } ?: ""
        DialogHelper.showDialog { with(it) {
            setActivity(this@UserFragment.activity)
            setContent("\n客服热线\n拨打 $phone \n ")
            setCancelText("取消")
            setConfirmText("呼叫")
            // The call starts only when the user presses the confirm button; cancel just closes
            // the dialog.
            confirm { callPhoneWithPermission(phone) }
        } }

    }

    private fun callPhoneWithPermission(phone: String) {
        // The hosting activity must be a UenBaseActivity, or the cast throws ClassCastException.
        DialerHelper.callPhone(activity as UenBaseActivity, phone, 122)
    }

    override fun onLazyDestroy() {
        super.onLazyDestroy()
        // Pairs with registerSticky in onLazyLoad; without it, the bus keeps a reference to this
        // fragment and goes on delivering events to a destroyed view.
        EventBus.getDefault().unregister(this)
    }


    fun onEventMainThread(eventMsg: EventMessage) {
        // Only code 402 is handled; every other event is ignored.
        if (eventMsg.code == 402) {
            view!!.findViewById<TextView>(R.id.tvDepositStatus).apply { ViewUtils.show(this) }
            // When AppHolder has no deal info, the label is shown but its previous text and colour
            // stay as they were.
            val info: DealActivityInfoResponse? = AppHolder.INSTANCE.dealActivityInfo
            if (null != info) {
                // A mark of 1 switches the label between the paid and unpaid strings and colours
                // according to status; any other mark clears the text and leaves the colour
                // unchanged.
                if (info.mark == "1") {
                    if ("dzgp" == "sxzfhpos") {
                        view!!.findViewById<TextView>(R.id.tvDepositStatus).text = ""
                    } else {
                        view!!.findViewById<TextView>(R.id.tvDepositStatus).text = getString(if (info.status == "1") R.string.deposit_pay else R.string.deposit_no_pay)
                    }
                    view!!.findViewById<TextView>(R.id.tvDepositStatus).setTextColor(ContextCompat.getColor(context!!, if (info.status == "1") R.color.deposit_status_buy else R.color.deposit_status_no_buy))

                } else {
                    view!!.findViewById<TextView>(R.id.tvDepositStatus).text = ""
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
