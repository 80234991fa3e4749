/*
 * Runs the app's main screen: a bottom navigation bar whose tabs are read from the main_tab XML
 * resource, each backed by a fragment in a pager that cannot be swiped. init sets up the tabs,
 * then builds start-up queries with the shared param service and hands each to the presenter,
 * which answers through the show callbacks; many of those callbacks open dialogs or issue further
 * queries. EventBus messages arriving in onEventMainThread trigger new queries or, for code 110,
 * turn a JSON push payload into a system notification. The activity also starts the UDP push
 * client, binds its service at start-up, unbinds it in onDestroy, and exits only after two back
 * presses.
 */
package com.talnevel.welriren.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.XmlResourceParser
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.view.PagerAdapter
import android.view.KeyEvent
import android.widget.RemoteViews
import android.widget.Toast
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.gson.Gson
import com.h.a.Logger
import com.j.a.b_2
import com.talnevel.baselib.common.event.EventMessage
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.utilslib.common.DiskCache
import com.talnevel.welriren.data.display.DebugIpConfig
import com.talnevel.welriren.data.display.NavigationTabItem
import com.talnevel.welriren.data.response.DealActivityInfoResponse
import com.talnevel.welriren.data.response.FlashPayResponse
import com.talnevel.welriren.data.response.InnerMessageResponse
import com.talnevel.welriren.data.response.InsuranceChannelResponse
import com.talnevel.welriren.data.response.MainAdvertisingResponse
import com.talnevel.welriren.data.response.PushResponse
import com.talnevel.welriren.data.response.ShopMembersStateResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.FeeConfig
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.AppState
import com.talnevel.welriren.global.WelriRenApplication
import com.talnevel.welriren.service.ddpush.UdpPushClient
import com.talnevel.welriren.service.ddpush.UenUDPService
import com.talnevel.welriren.ui.account.register.UploadShopInfoActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.main.dealing.DealingFragment
import com.talnevel.welriren.ui.main.home.HomeFragment
import com.talnevel.welriren.ui.main.mall.MallFragment
import com.talnevel.welriren.ui.main.user.UserFragment
import com.talnevel.welriren.ui.security.InsuranceManager
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.ExitHelper
import com.talnevel.welriren.utils.NotificationChecker
import com.talnevel.welriren.widget.dialog.AdvertisingDialog
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.welriren.widget.dialog.AuthDialog
import com.talnevel.welriren.widget.dialog.FlashPayDialog
import com.talnevel.welriren.widget.dialog.InsuranceOpenDialog
import de.greenrobot.event.EventBus
import java.io.IOException
import kotlinx.android.synthetic.main.main_activity.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.bundleOf
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Acts as the View side of MainContract: it builds requests and passes them to the presenter, gets
 * results through the overridden callbacks, and follows tab changes from the bottom bar.
 */
class MainActivity : UenBaseActivity(), BottomNavigationBar.OnTabSelectedListener, MainContract.View2 {

    override fun getLayoutId(): Int = R.layout.main_activity

    companion object {
        /**
         * Intent extra read in initData; when true, init opens UploadShopInfoActivity instead of
         * the product, deal and real-name queries, and the insurance dialog check counts as
         * already done.
         */
        const val INTENT_BOOLEAN_FLAG_IS_FROM_REGISTER = "is_from_register"
    }

    /**
     * Private and never set to true in this class, so initTabs always drops the tab whose id is 4.
     */
    private var tabsFiltered = false

    private var isFromRegister = false

    private var faceVerificationDialog: AuthDialog? = null

    /**
     * Tabs parsed from R.xml.main_tab; their order fixes both the order of the bar items and the
     * order of the fragments, so a tab's index is also its pager position.
     */
    private var tabs: List<NavigationTabItem>? = null

    /**
     * Increased after each notification is posted, so every push gets its own id and does not
     * replace an earlier one while this activity lives.
     */
    private var notificationId = 0

    /**
     * Filled once in initTabs, in step with the bar items; MainPagerAdapter serves its pages
     * straight from this list.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Created lazily on the first request; each request helper below hands its request to one of
     * the openLink methods.
     */
    private val presenter: MainContract.Navigator by lazy { MainPresenter(this, this) }

    /**
     * The same instance is bound in startUdpService and unbound in onDestroy.
     */
    private val serviceConnection = MainActivityServiceConnection()

    /**
     * Guards a single EventMessage(2000) post: whichever of showInsuranceChannel or
     * showInnerMessage reaches that point first sends it and clears the flag, so later calls do
     * not send it again.
     */
    private var firstRun = true

    /**
     * Once true, showInsuranceChannel skips its dialog logic; it starts true when coming from
     * registration and is otherwise set on the first pass.
     */
    private var insuranceChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only API 23 (M) and later turn the status bar setting off, and this happens before
        // super.onCreate; light mode is set afterwards on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setStatusBarEnabled(false)
        }
        super.onCreate(savedInstanceState)
        setStatusBarLightMode(true)

    }

    /**
     * With no intent or no extra, both flags keep their false defaults.
     */
    override fun initData() {
        val intent = intent
        if (intent != null) {
            isFromRegister = intent.getBooleanExtra(INTENT_BOOLEAN_FLAG_IS_FROM_REGISTER, false)
            insuranceChecked = isFromRegister
        }
    }

    private fun initViews() {
    }

    private fun initListeners() {

    }

    /**
     * Sets up the tabs first, then starts the queries; their results arrive later through the
     * presenter callbacks. The push client and the ad settings are handled on every path.
     */
    override fun init() {
        initViews()
        initTabs()
        if ("dzgp" == "sxzf") {
            requestFlashPay()
        } else {
            requestShopInfo()
        }
        // A newly registered shop is sent to upload its shop info with request code 110, and the
        // product, deal and real-name queries are skipped in that case.
        if (isFromRegister) {
            startActivityForResult(
                    Intent(this, UploadShopInfoActivity::class.java),
                    110)
        } else {
            requestProductInfo()
            requestDealActivities()
            requestRealNameStatus()
        }
        startUdpService()
        saveUserSession()
        initListeners()
        Logger.d("MainActivity", "checkFaceAuth----------------------------------")
        Logger.d("MainActivity", "checkFaceAuth--------------------------------end--")
    }

    /**
     * Builds one bar item and one fragment per parsed tab, so bar positions and pager positions
     * match one to one.
     */
    private fun initTabs() {
        val mainTabXml = resources.getXml(R.xml.main_tab)
        tabs = parseTabs(mainTabXml)
        if (!tabsFiltered) {
            // Drop the tab with id 4
            tabs = tabs?.filter {
                it.id != 4
            }
        }
        tabs?.forEach {
            // Icon names from the XML are looked up as drawable resources; getIdentifier returns 0
            // when no drawable has that name, and that value is passed on as it is.
            val normalIconId = resources.getIdentifier(it.icon, "drawable", packageName)
            val activeIconId = resources.getIdentifier(it.pressedIcon, "drawable", packageName)
            // The pressed icon becomes the item's active icon; a tab without a Title gets an empty
            // label.
            val item = BottomNavigationItem(activeIconId, it.title ?: "")
            item.setInactiveIconResource(normalIconId)
            bottomNavigationBar.addItem(item)
            // An unknown or missing action still adds a plain Fragment, so the fragment list stays
            // as long as the item list.
            fragments.add(createFragment(it.action))
        }
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED)
        bottomNavigationBar.setInActiveColor(R.color.bottom_navigation_inactive)
        bottomNavigationBar.setFirstSelectedPosition(0)
        bottomNavigationBar.setTabSelectedListener(this)
        bottomNavigationBar.initialise()
        // The limit equals the page count, so no page is torn down when switching tabs; with four
        // tabs the limit is 4.
        vpContent.offscreenPageLimit = fragments.size
        // Swiping is off, so pages change only when the bottom bar calls onTabSelected.
        vpContent.setCanScroll(false)
        vpContent.adapter = MainPagerAdapter(supportFragmentManager)
        // Page 0 matches the bar's first selected position set above.
        vpContent.setCurrentItem(0, false)
    }

    override fun onTabSelected(position: Int) {
        // false switches off the scroll animation; the bar position is used directly as the pager
        // index.
        vpContent.setCurrentItem(position, false)
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabReselected(position: Int) {
    }

    fun onEventMainThreadPlaceholder() {

    }


    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * Starts the insurance channel query; the loading dialog itself is closed by dismissLoading.
     */
    override fun hideLoading() {
        requestInsuranceChannel()
    }

    /**
     * A refresh also asks for the insurance channel again.
     */
    override fun onRefresh() {
        requestInsuranceChannel()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * A null message shows nothing.
     */
    override fun showToast(content: String?) {
        if (content != null) {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An empty result leads to another shop status query.
     */
    override fun showEmpty() {
        requestShopInfo()
    }

    /**
     * Shows a fixed acceptance message, queries the shop status again and posts EventMessage(100)
     * for other subscribers.
     */
    override fun showError() {
        Toast.makeText(this, "开通请求已受理", Toast.LENGTH_SHORT).show()
        requestShopInfo()
        EventBus.getDefault().post(EventMessage(100))
    }

    /**
     * Two back presses within 2000 ms exit the app. Pressing at t=0 and then t=1500 exits;
     * pressing at t=0 and then t=2500 only shows the hint again. Back is always consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                // Resets the POS connection before the application closes its activities.
                ExitHelper.instance.resetPosConnection()
                WelriRenApplication.getInstance().finishActivity()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * hint.
     */
    private var lastBackPressTime: Long = 0


    /**
     * EventBus calls this on the main thread for each posted EventMessage; codes other than the
     * four handled here are ignored.
     */
    fun onEventMainThread(eventMessage: EventMessage) {
        when (eventMessage.code) {
            401 -> {
                requestRealNameStatus()
            }
            301 -> requestProductInfo()
            1020 -> {
                requestShopInfo()
            }
            // The payload's object is turned into text with toString and parsed by Gson into
            // PushResponse; any failure in parsing or in showing the notification is caught and
            // only printed.
            110 -> {
                try {
                    val gson = Gson()
                    val pushResponse = gson.fromJson(eventMessage.`object`.toString(), PushResponse::class.java)
                    Logger.d("MainActivity", "${pushResponse?.type} ${pushResponse?.content} ${pushResponse?.amount}")
                    // Only when voice is on, the type is "001" and the amount is not null does the
                    // amount go to b_2.
                    if (AppPreferences.voice) {
                        if (pushResponse?.type == "001") {
                            val amount = pushResponse.amount
                            if (amount != null) {
                                b_2.bu(this).h(amount, false)

                            }
                        }
                    }
                    // The notification is shown for every parsed push, whatever the voice setting
                    // or type.
                    showPushNotification(pushResponse)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Queries the status of the current shop and hands the request to openLinkFour; it is re-run
     * on event 1020 and from several dialog and result paths.
     */
    private fun requestShopInfo() {
        val queryOdStatusRequest = UenParamServiceProvider.INSTANCE.paramService.queryOdShopStatus("dzgp", ShopSession.INSTANCE.shopId.toString())
        presenter.openLinkFour(queryOdStatusRequest)
    }

    /**
     * Hands the shop audit query to openLinkEight.
     */
    private fun requestFlashPay() {
        val queryShopAuditRequest = UenParamServiceProvider.INSTANCE.paramService.queryShopAudit(ShopSession.INSTANCE.shopId.toString())
        Logger.d("MainActivity", "getFlashPay")
        presenter.openLinkEight(queryShopAuditRequest)
    }

    /**
     * The dialog appears only when a bank card is bound and the response has openStatus "1" with
     * status "0". Every other case, including a null response, falls through to requestShopInfo.
     */
    override fun showFlashPay(response: FlashPayResponse?) {
        Logger.d("MainActivity", "$response ${UserSession.INSTANCE.isBankCardBound}")
        if (UserSession.INSTANCE.isBankCardBound) {
            if (response?.openStatus == "1" && response?.status == "0") {
                val dialog = FlashPayDialog.newInstance()
                dialog.show(supportFragmentManager, "FlashPayDialog")
                // Not cancelable, so the user has to pick one of the two buttons.
                dialog.isCancelable = false
                // Accepting sends a new shop audit query through openLinkNine and closes the
                // dialog without querying the shop status; declining queries it again.
                dialog.onYesClickListener = {
                    val createFlashPayRequest = UenParamServiceProvider.INSTANCE.paramService.queryShopAudit(ShopSession.INSTANCE.shopId.toString())
                    presenter.openLinkNine(createFlashPayRequest)
                    dialog.dismiss()
                }
                dialog.onNoClickListener = {
                    dialog.dismiss()
                    requestShopInfo()
                }
            } else {
                requestShopInfo()
            }

        } else {
            requestShopInfo()
        }
    }

    /**
     * Queries product details with a fixed code and the nullable shopId passed as it is, through
     * openLinkOne.
     */
    private fun requestProductInfo() {
        val queryShopDetailRequest = UenParamServiceProvider.INSTANCE.paramService.queryShopDetail("199022", ShopSession.INSTANCE.shopId)
        presenter.openLinkOne(queryShopDetailRequest)
    }

    /**
     * Runs at start-up and again on event 401.
     */
    private fun requestRealNameStatus() {
        // The query needs both a logged-in account and a non-empty shop id. A shop with no
        // terminal bound yet asks with an empty device number.
        if (UserSession.INSTANCE.isLoggedIn
                && !ShopSession.INSTANCE.shopId.isNullOrEmpty()) {
            // The !! is covered by the isNullOrEmpty check just above.
            val createQueryDeviceShopRequest = UenParamServiceProvider.INSTANCE.paramService
                    .queryDeviceStatus(ShopSession.INSTANCE.shopId!!, AppHolder.INSTANCE.activityCode ?: "")
            presenter.openLinkTwo(createQueryDeviceShopRequest)
        }
    }

    /**
     * Uses a fixed product code; it is reached from hideLoading, onRefresh and the declining or
     * no-popup paths of showInsuranceChannel.
     */
    private fun requestInsuranceChannel() {
        val queryOdDetailRequest = UenParamServiceProvider.INSTANCE.paramService.queryOdDetail("2018051001", "dzgp")
        presenter.openLinkFive(queryOdDetailRequest)
    }

    /**
     * Does nothing while no shop id is set; it is called again each time an advertising result has
     * no image or its dialog is cancelled.
     */
    internal fun requestAdvertising() {
        if (ShopSession.INSTANCE.shopId != null) {
            val queryOdNameRequest = UenParamServiceProvider.INSTANCE.paramService.queryOdName("2017122801", "dzgp")
            presenter.openLinkSix(queryOdNameRequest)
        }
    }

    /**
     * Reads the channel data held by InsuranceManager, not the response argument, and looks only
     * at the first channel.
     */
    override fun showInsuranceChannel(response: InsuranceChannelResponse?) {
        // After the first check, each later result only posts the 2000 event, and only while
        // firstRun is still true.
        if (insuranceChecked) {
            if (firstRun) {
                firstRun = false
                EventBus.getDefault().post(EventMessage(2000))
            }
            return
        }
        // Set before any dialog is shown, so every later result takes the early return above.
        insuranceChecked = true
        if (InsuranceManager.getInstance().hasChannels()) {
            val insuranceChannelResponse = InsuranceManager.getInstance().insuranceChannelResponse
            val channelInfo = insuranceChannelResponse.channels[0]
            val channelFlag = channelInfo.channelFlag.toString()
            if (channelFlag.isNullOrEmpty()) {
                requestShopInfo()
            }
            // The dialog shows when the first channel is closed and its popup switch is on. For
            // example, isOpen=false with isPopupSwitch=true shows it, while isOpen=true goes
            // straight to another channel query.
            if (!channelInfo.isOpen && channelInfo.isPopupSwitch) {
                val insuranceDialog = InsuranceOpenDialog.newInstance()
                insuranceDialog.show(supportFragmentManager, "InsuranceOpenDialog")
                insuranceDialog.isCancelable = false
                // Accepting sends a route status update with value "1" for this channel's flag
                // through openLinkSeven.
                insuranceDialog.onYesClickListener = {
                    insuranceDialog.dismiss()
                    val createUpdateRouteStatusRequest = UenParamServiceProvider.INSTANCE.paramService
                            .updateRouteStatus(
                                    "dzgp",
                                    ShopSession.INSTANCE.shopId.toString(),
                                    channelInfo.channelFlag.toString(),
                                    "1")
                    presenter.openLinkSeven(createUpdateRouteStatusRequest)
                }
                // Declining asks for the channel data again; because insuranceChecked is already
                // true, that answer takes the early-return path.
                insuranceDialog.onNoClickListener = {
                    insuranceDialog.dismiss()
                    requestInsuranceChannel()
                }

            }else{
                // The repeated query also ends in the early return, because insuranceChecked is
                // now true.
                requestInsuranceChannel()
            }
        }else {
            requestInsuranceChannel()
        }
    }

    /**
     * A null or empty message list only sends the 2000 event. Otherwise one non-cancelable dialog
     * is shown per message, and confirming any of them sends that event if it has not gone out
     * yet.
     */
    override fun showInnerMessage(response: InnerMessageResponse?) {
        if (response?.data.isNullOrEmpty()) {
            if (firstRun) {
                firstRun = false
                EventBus.getDefault().post(EventMessage(2000))
            }
            return
        }
        // The !! holds because a null response or null list has already returned above.
        for (i in 0 until response?.data?.size!!) {
            DialogHelper.showDialog { with(it) {
                setActivity(this@MainActivity)
                // A missing title or content is shown as empty text.
                setTitle(response.data?.get(i)?.messageTitle ?: "")
                setContent(response.data?.get(i)?.messageContent ?: "")
                setConfirmText("确定")
                setCancelable(false)
                confirm {
                    if (firstRun) {
                        firstRun = false
                        EventBus.getDefault().post(EventMessage(2000))
                    }
                }
            } }
        }
    }

    /**
     * Copies the fee config ad settings into preferences. An empty page clears adUrl; otherwise
     * adUrl is set, and adLinkUrl is set only when a link URL exists, so an empty link keeps the
     * stored one.
     */
    private fun saveUserSession() {
        if (FeeConfig.INSTANCE.advertisementPage.isNullOrEmpty()) {
            AppPreferences.adUrl = ""
        } else {
            AppPreferences.adUrl = FeeConfig.INSTANCE.advertisementPage!!
            if (!FeeConfig.INSTANCE.advertisementUrl.isNullOrEmpty()) {
                AppPreferences.adLinkUrl = FeeConfig.INSTANCE.advertisementUrl!!
            }
        }
    }

    /**
     * Walks the pull parser events: each Tab start tag appends a new item, and the Id, Title,
     * Icon, PressedIcon and Action tags fill the latest item from their text. XML and IO errors
     * are printed, and the tabs parsed so far are returned, so a broken file can give fewer tabs
     * or none.
     */
    private fun parseTabs(parser: XmlResourceParser): List<NavigationTabItem> {
        val result = ArrayList<NavigationTabItem>()
        var eventType: Int
        try {
            // Starts at -1 so that the first Tab makes it 0, which always points at the last item
            // added.
            var index = -1
            eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                    }
                    XmlPullParser.START_TAG -> {
                        // The Main root tag and unknown tags are passed over; nextText reads a
                        // tag's text and moves the parser to its end tag.
                        if (parser.name != "Main") {
                            if (parser.name == "Tab") {
                                result.add(NavigationTabItem())
                                index++
                            } else if (parser.name == "Id") {
                                if (result.size > index) {
                                    result[index].id = parser.nextText().toInt()
                                } else {
                                    throw RuntimeException("Cannot parse main_tab.xml,pls ic_check format")
                                }
                            } else if (parser.name == "Title") {
                                if (result.size > index) {
                                    result[index].title = parser.nextText()
                                } else {
                                    throw RuntimeException("Cannot parse main_tab.xml,pls ic_check format")
                                }
                            } else if (parser.name == "Icon") {
                                if (result.size > index) {
                                    result[index].icon = parser.nextText()
                                } else {
                                    throw RuntimeException("Cannot parse main_tab.xml,pls ic_check format")
                                }
                            } else if (parser.name == "PressedIcon") {
                                if (result.size > index) {
                                    result[index].pressedIcon = parser.nextText()
                                } else {
                                    throw RuntimeException("Cannot parse main_tab.xml,pls ic_check format")
                                }
                            } else if (parser.name == "Action") {
                                if (result.size > index) {
                                    result[index].action = parser.nextText()
                                } else {
                                    throw RuntimeException("Cannot parse main_tab.xml,pls ic_check format")
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                    }
                    XmlPullParser.END_DOCUMENT -> {
                    }
                }
                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Only home loads eagerly; mall, user and dealing get intent_boolean_lazyLoad set to true.
     * newInstance uses each class's no-argument constructor.
     */
    private fun createFragment(name: String?): Fragment {
        return when (name) {
            "home" -> HomeFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "intent_boolean_lazyLoad" to false
                )
            }
            "mall" -> MallFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "intent_boolean_lazyLoad" to true
                )
            }
            "user" -> UserFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "intent_boolean_lazyLoad" to true
                )
            }
            "dealing" -> DealingFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "intent_boolean_lazyLoad" to true
                )
            }
            else -> Fragment()
        }
    }

    /**
     * Pages come from the prebuilt fragments list rather than being created here.
     */
    private inner class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE tells the pager that every page may have changed, so
            // notifyDataSetChanged rebuilds all pages.
            return PagerAdapter.POSITION_NONE
        }
    }

    private fun startUdpService() {
        val intentService = Intent(this, UenUDPService::class.java)
        // The alias is the fixed prefix followed by the phone number, so a phone number of 555
        // gives dzgp555. The ports are passed as text, and without a cached config the defaults
        // 9966 and 9988 are used.
        val alias = "dzgp${UserSession.INSTANCE.phoneNumber}"
        // A debug push server saved in the cache takes the place of the push server's address.
        val debugPush = DiskCache.getInstance(applicationContext).getObject("debug_push") as DebugIpConfig?
        UdpPushClient.start(applicationContext, alias, debugPush?.ip ?: "203.0.113.10",
                "${debugPush?.ams ?: 9966}", "${debugPush?.rms ?: 9988}")
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy undoes the binding.
        bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * A null push returns early without showing anything.
     */
    private fun showPushNotification(data: PushResponse?) {
        if (data == null) {
            return
        }

        // From API 19, if notifications are off, an Anko alert offers to open the system settings;
        // the notification is still built and posted afterwards.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && !NotificationChecker.areNotificationsEnabled(this)) {
            alert("为了提高服务质量，请您打开应用的通知管理权限,享受贴心服务", "温馨提示") {
                positiveButton("确认") {
                    openSystemSettings()
                }
            }.show()
        }

        val contentView = RemoteViews(packageName, R.layout.item_push_notification)
        contentView.setImageViewResource(R.id.imageNo, R.mipmap.ic_launcher)
        contentView.setTextViewText(R.id.titleNo, getString(R.string.app_name))
        contentView.setTextViewText(R.id.textNo, data.content)
        // Posts on the "default" channel, which createNotificationChannel creates on API 26 and
        // later.
        val builder = NotificationCompat.Builder(this, "default").apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setAutoCancel(true)
            setDefaults(Notification.DEFAULT_ALL)
            setWhen(System.currentTimeMillis())
            setShowWhen(true)
            setContentText(data.content)
            setContentTitle(getString(R.string.app_name))
            setDefaults(Notification.DEFAULT_ALL)
            priority = NotificationCompat.PRIORITY_HIGH
            setTicker(data.content)
        }

        // The custom layout is used only from API 23; older versions show the standard title and
        // text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            builder.setCustomContentView(contentView)
        }

        val notificationManager = NotificationManagerCompat.from(this)
        val notification = builder.build()

        // Called before notify so that the channel exists on API 26 and later; creating a channel
        // that already exists is allowed.
        createNotificationChannel()

        // The post-increment gives the first notification id 0, the next 1, and so on.
        notificationManager.notify(notificationId++, notification)
    }

    /**
     * Below API 26 there are no channels, so this returns at once; high importance matches the
     * builder's high priority.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel("default", "default", NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.enableLights(true)
        manager.createNotificationChannel(notificationChannel)
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun openSystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Stores the deal info and posts a sticky EventMessage(402) only for logged-in users, so
     * subscribers that register later still receive it. mark and status are copied into AppState
     * as text in every case.
     */
    override fun showDealActivityInfo(data: DealActivityInfoResponse) {
        if (UserSession.INSTANCE.isLoggedIn) {
            AppHolder.INSTANCE.dealActivityInfo = data
            EventBus.getDefault().postSticky(EventMessage(402))
        }
        AppState.INSTANCE.mark = data.mark.toString()
        AppState.INSTANCE.status = data.status.toString()
    }

    /**
     * A null targetStatus is stored as "4".
     */
    override fun showMembersState(data: ShopMembersStateResponse) {
        ShopSession.INSTANCE.note = data.targetStatus ?: "4"
    }

    /**
     * Hands the shop statement query for the current shop to openLinkThree.
     */
    private fun requestDealActivities() {
        val queryShopStatementRequest = UenParamServiceProvider.INSTANCE.paramService.queryShopStatement(ShopSession.INSTANCE.shopId)
        presenter.openLinkThree(queryShopStatementRequest)
    }

    /**
     * Only a successful result for request code 100 starts the advertising query.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            requestAdvertising()
        }
    }

    /**
     * A response with an image shows a non-cancelable ad dialog whose clicks go to
     * MainActivityAdListener; cancelling that dialog asks for advertising again.
     */
    override fun showAdvertising(response: MainAdvertisingResponse?) {
        if (response != null && !response.imagePath.isNullOrEmpty()) {
            val dialog = AdvertisingDialog()
            dialog.setImagePath(response.imagePath!!)
            dialog.show(supportFragmentManager, "getMainAdSuccess")
            dialog.isCancelable = false
            dialog.setAdvertisingListener(MainActivityAdListener(response, this))
            dialog.setCancelListener(object : AdvertisingDialog.AdvertisingCancelListener {
                override fun onCancel() {
                    requestAdvertising()
                }
            })
        } else {
            // A null response or an empty image path also asks for advertising again.
            requestAdvertising()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        faceVerificationDialog?.dismiss()
        // Releases the binding made in startUdpService.
        unbindService(serviceConnection)
    }
}
