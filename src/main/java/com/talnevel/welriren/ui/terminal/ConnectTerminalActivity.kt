/*
 * Drives a Bluetooth POS terminal through scanning, connecting and reading its device id, then
 * either binds it to the current shop or opens card swiping, depending on operateType. init and
 * initViews read operateType, terminalNo and terminalType, which only initData fills, so those
 * fields keep their defaults unless initData runs first. Scan and connection progress arrives as
 * UenPosEvent status codes in onEventMainThread. Each step goes through viewAndActionByStatus,
 * which records currentStatus, updates the views and sometimes moves straight on to the next
 * status. onClick and the ripple animation's end callback read currentStatus to choose the next
 * action, and the bind presenter's callbacks end the flow in BIND_SUCCESS or BIND_FAIL.
 */
package com.talnevel.welriren.ui.terminal

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.response.BindTerminalResponse
import com.talnevel.welriren.data.response.TerminalTypeResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.CommonError
import com.talnevel.welriren.global.WelriRenApplication
import com.talnevel.welriren.global.TradeType
import com.talnevel.welriren.global.UenPosEvent
import com.talnevel.welriren.ui.account.card.ReceiveCardAddActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.core.PosRegistry
import com.talnevel.core.model.BluetoothDeviceInfo
import com.talnevel.utilslib.widget.anim.BtConnectRippleLayout
import kotlinx.android.synthetic.main.terminal_activity_connect.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ConnectTerminalActivity : UenBaseActivity(),
    View.OnClickListener,
    TerminalBindContract.TerminalBindView,
    ConnectTerminalContract.ConnectTerminalView
{

    // Created lazily on first access; the activity is passed as both constructor arguments.
    private val presenter: ConnectTerminalContract.ConnectTerminalPresenter by lazy { ConnectTerminalPresenterImpl(this, this) }
    private val bindTerminalPresenter: TerminalBindContract.TerminalBindPresenter by lazy { TerminalBindPresenterImpl(this, this) }

    // Address of the device to connect to. A list tap or a 1009 match event sets it, SCANNING
    // clears it, and BT_FOUND only calls connectByAddress when it is non-null.
    var mac: String? = null
    private var scannedTerminalAdapter: ScannedTerminalAdapter? = null
    // Set by SCANNING and cleared by BT_NOT_FOUND and BT_SCAN_CANCEL; CONNECTING and onStop check
    // it before calling presenter.startScan.
    private var isScanning: Boolean = false
    // Text shown by BIND_FAIL; when null, that state shows its default failure text instead.
    private var bindFailMessage: String? = null
    // Filled by event 1010, required by bindTerminal, and written into AppHolder once binding
    // succeeds.
    private var deviceId: String? = null
    private var terminalPrefix: String? = null
    private var terminalType: String? = null
    private var terminalNo: String? = null

    // Last status passed to viewAndActionByStatus; onClick and the ripple end callback branch on
    // it.
    private var currentStatus: ConnectStatus = ConnectStatus.NONE

    // Defaults to binding until initData replaces it with the operate_type extra.
    private var operateType = TradeType.TYPE_BIND
    private val bluetoothClient = WelriRenApplication.getInstance().bluetoothClient
    private val bluetoothStateListener : BluetoothStateListener = BluetoothStateListener()

    // foundDeviceList and foundSystemDeviceList hold two kinds of scan result in the order their
    // names are listed, so a row position maps to an index. foundDeviceNames stops a repeated
    // single-device event from adding the same name twice.
    private val foundDeviceList = ArrayList<BluetoothDeviceInfo>()
    private val foundDeviceNames = HashSet<String>()
    private val foundSystemDeviceList=ArrayList<BluetoothDevice>()

    inner class BluetoothStateListener: com.inuker.bluetooth.library.connect.listener.BluetoothStateListener
    {
        // Shows the new on/off state, then rechecks it, which either raises the enable dialog or
        // moves the screen to the matching status.
        override fun onBluetoothStateChanged(open: Boolean) {
            Toast.makeText(this@ConnectTerminalActivity,
                "蓝牙已${if(open) "打开" else "关闭"}",Toast.LENGTH_SHORT).apply {
                show()
            }
            checkBluetoothState()
        }
    }

    override fun init() {

        initViews()

        // Registered here and unregistered in onStop.
        bluetoothClient.registerBluetoothStateListener(bluetoothStateListener)

        btnReScanOrConnect.setOnClickListener(this)
        btConnectRippleLayout.setOnBtConnectAnimListener(object :
            BtConnectRippleLayout.BtConnectAnimListener {
            // The flow continues only when the ripple ends after GET_DEVICE_ID_SUCCESS: binding
            // for TYPE_BIND, or card swiping otherwise, whose result is handled in
            // onActivityResult.
            override fun onAnimEnd() {
                if (currentStatus == ConnectStatus.GET_DEVICE_ID_SUCCESS)
                {
                    if (operateType == TradeType.TYPE_BIND)
                    {
                        bindTerminal()
                    }
                    else
                    {
                        this@ConnectTerminalActivity.startActivityForResult<SwipingCardAnimActivity>(
                            Companion.SWIPING_CARD_REQUEST)
                    }
                }
            }
        })

        // When parsePosInfo returns null, nothing connects and checkBluetoothState is not called,
        // so the screen stays as initViews left it and no scan starts.
        val config = PosRegistry.parsePosInfo(terminalNo, terminalType)
        if (config!=null) {
            // The M60_A type gets an empty prefix. Other types use the terminal_prefix extra,
            // which is only read for TYPE_BIND and stays null for other operations.
            config.prefix = if(terminalType == "M60_A") "" else terminalPrefix
            presenter.connectDevice(config)
            // Called after connectDevice, so the first status update or enable dialog comes after
            // the presenter has its config.
            checkBluetoothState()
        }
    }

    override fun initData() {
        intent?.let {
            // The operate_type extra must be present and be a TradeType; a null extra makes this
            // non-null cast throw.
            operateType = it.getSerializableExtra("operate_type") as TradeType

            // For TYPE_DEALING, the terminal number and model come from the current AppHolder
            // activity rather than from the extras, and the model name may be null.
            terminalNo = if(operateType == TradeType.TYPE_DEALING) AppHolder.INSTANCE.activityCode else
                it.getStringExtra("terminal_no")
            terminalType = if(operateType == TradeType.TYPE_DEALING) AppHolder.INSTANCE.activityType?.model?.name else
                it.getStringExtra("terminal_type")
            if (operateType == TradeType.TYPE_BIND)
            {
                terminalPrefix = it.getStringExtra("terminal_prefix")
            }
        }

        Logger.d(TAG, "[initBundleData] terminalNo = $terminalNo " +
            "terminalType = $terminalType terminalPrefix=$terminalPrefix")
    }

    // Only failure is handled: the SDK could not start, so the user is told and the screen closes.
    override fun showConnectResult(success: Boolean) {
        if (!success)
        {
            showToast("终端SDK初始化失败")
            finish()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    // Null messages are dropped. The application context lets the toast still show after the
    // activity finishes.
    override fun showToast(message: String?) {
        message?.let {
            Toast.makeText(applicationContext , it , Toast.LENGTH_SHORT).apply {
                show()
            }
        }
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    private fun initViews() {

        tvTitleBarCenter.text = "连接机具"

        // Binding labels the terminal by model; other operations label it by terminal number until
        // GET_DEVICE_ID_SUCCESS replaces it with the device id.
        if (operateType == TradeType.TYPE_BIND) {
            tvTip.text = "请将手机和机具靠近一些"
            tvTerminalLabel.text = "机具型号"
            tvTerminalTypeOrNo.text = terminalType
        } else {
            tvTip.text = "请打开手机蓝牙连接POS机\n 并在POS机上完成刷卡"
            tvTerminalLabel.text = "机具号"
            tvTerminalTypeOrNo.text = terminalNo
        }

        //扫描后终端列表
        rcvTerminals.layoutManager = LinearLayoutManager(this)
        // The list starts empty; showScannedList later swaps in the scanned names.
        val scannedList = arrayListOf<String>()
        scannedTerminalAdapter = ScannedTerminalAdapter(scannedList)
        rcvTerminals.adapter = scannedTerminalAdapter
        // A row position checks foundDeviceList first and falls back to foundSystemDeviceList. For
        // example, with 2 entries in the first list, position 1 takes foundDeviceList[1], and
        // position 2 takes foundSystemDeviceList[2] if that list has at least 3 entries; otherwise
        // mac keeps its previous value.
        scannedTerminalAdapter?.setOnItemClickListener { adapter, view, position ->
            if (foundDeviceList.size > position)
            {
                mac = foundDeviceList[position].address
            }
            else if(foundSystemDeviceList.size > position)
            {
                mac = foundSystemDeviceList[position].address
            }
            viewAndActionByStatus(ConnectStatus.BT_FOUND)
        }

    }

    // currentStatus is stored before the switch. BT_FOUND moves on to CONNECTING, and
    // CONNECT_SUCCESS to GET_DEVICE_ID, by calling this method again, so after such a call
    // currentStatus holds the last nested status.
    private fun viewAndActionByStatus(status: ConnectStatus) {

        currentStatus = status
        Logger.d(TAG, "[viewAndActionByStatus] currentStatus = $currentStatus")
        when (status) {
            // Resets the screen to scanning and starts a scan, either by serial number or by
            // enabling Bluetooth.
            ConnectStatus.NONE -> {
                //初始化
                ViewUtils.show(btScanningView)
                // The check avoids restarting an animation that is already running.
                if (btScanningView?.isAnimating() == false) {
                    btScanningView?.startAnimation()
                }
                ViewUtils.makeInvisible(btConnectRippleLayout)
                ViewUtils.show(tvStatus)
                tvStatus.setText("请开启手机与终端的蓝牙连接")
                ViewUtils.hide(btnReScanOrConnect)

                startScan()
            }

            ConnectStatus.SCANNING -> {
                //扫描状态
                isScanning = true
                // Clearing the address means a device chosen in an earlier scan is not reused.
                mac = null
                btScanningView?.startAnimation()
            }

            ConnectStatus.BT_NOT_FOUND -> {
                //蓝牙未扫描到
                isScanning = false
                if (btScanningView?.isAnimating() == true) {
                    btScanningView?.stopAnimation()
                }
                ViewUtils.show(btnReScanOrConnect)

                ViewUtils.show(tvStatus)
                tvStatus.text = "未扫描到机具"
                btnReScanOrConnect.text = "重新扫描"
            }

            ConnectStatus.BT_SCAN_CANCEL -> {
                //蓝牙扫描中止
                isScanning = false
                if (btScanningView?.isAnimating() == true) {
                    btScanningView?.stopAnimation()
                }
                // This is true when mac is null or empty, so the rescan button appears only if no
                // device has been picked.
                if (mac?.isEmpty() != false) {
                    ViewUtils.show(btnReScanOrConnect)
                }
            }

            ConnectStatus.BT_FOUND -> {
                //扫描到蓝牙
                if (!bluetoothClient.isBluetoothOpened()) {
                    Toast.makeText(this, "请先开启手机蓝牙", Toast.LENGTH_SHORT).apply {
                        show()
                    }
                    return
                }
                // CONNECTING is shown before the connect request, so the ripple starts even when
                // mac is null and no request is sent.
                viewAndActionByStatus(ConnectStatus.CONNECTING)
                mac?.let {
                    presenter.connectByAddress(it)
                }
            }

            ConnectStatus.CONNECTING -> {
                //蓝牙连接中
                if (isScanning) {
                    presenter.startScan()
                }
                if (btScanningView.isAnimating()) {
                    btScanningView?.stopAnimation()
                }
                // Swaps the scanning view for the connect ripple and hides the list, status and
                // button while connecting.
                ViewUtils.hide(btScanningView)
                ViewUtils.show(btConnectRippleLayout)
                ViewUtils.hide(tvStatus)
                ViewUtils.hide(btnReScanOrConnect)
                ViewUtils.hide(rcvTerminals)
                btConnectRippleLayout.start()
            }

            ConnectStatus.CONNECT_SUCCESS -> {
                ViewUtils.hide(btScanningView)
                ViewUtils.show(btConnectRippleLayout)
                // CONNECT_SUCCESS can also come from checkBluetoothState without passing
                // CONNECTING, so the ripple is started here if it is not already running.
                if (!btConnectRippleLayout.isRunning()) {
                    btConnectRippleLayout.start()
                }
                ViewUtils.show(tvStatus)
                tvStatus.text = "蓝牙连接成功"
                ViewUtils.hide(btnReScanOrConnect)

                if (operateType == TradeType.TYPE_BIND) {
                    ViewUtils.hide(tvTip)
                }

                // The device id is requested straight after a successful connection.
                viewAndActionByStatus(ConnectStatus.GET_DEVICE_ID)
            }

            // Failure and disconnect both offer a reconnect; onClick sends either one back to
            // BT_FOUND with the remembered mac.
            ConnectStatus.CONNECT_FAIL -> {
                ViewUtils.hide(btScanningView)
                ViewUtils.show(btConnectRippleLayout)
                ViewUtils.show(tvStatus)
                tvStatus.text = "蓝牙连接失败"
                ViewUtils.show(btnReScanOrConnect)
                btnReScanOrConnect.text = "重新连接"
                btConnectRippleLayout.stop(false)
            }

            ConnectStatus.DISCONNECT -> {
                ViewUtils.hide(btScanningView)
                ViewUtils.show(btConnectRippleLayout)
                ViewUtils.show(tvStatus)
                tvStatus.text = "蓝牙断开连接"
                ViewUtils.show(btnReScanOrConnect)
                btnReScanOrConnect.text = "重新连接"
                btConnectRippleLayout.stop(false)
            }


            // Only the status text changes here, besides the presenter call; the id itself arrives
            // later as event 1010.
            ConnectStatus.GET_DEVICE_ID -> {
                tvStatus.text = "正在获取终端设备号..."
                presenter.cancelConnect()
            }
            ConnectStatus.GET_DEVICE_ID_SUCCESS -> {
                tvStatus.text = "终端设备号获取成功"
                tvTerminalLabel.text = "机具号"
                tvTerminalTypeOrNo.text = deviceId

                // stop(true) ends the ripple, and its end callback registered in init continues
                // with binding or card swiping.
                btConnectRippleLayout.stop(true)
            }

            // The retry button calls bindTerminal again with the same deviceId.
            ConnectStatus.BIND_FAIL -> {
                ivBindResult.setImageResource(R.drawable.ic_terminal_bind_fail)
                ViewUtils.show(ivBindResult)
                tvStatus.text = bindFailMessage?:"绑定失败"
                ViewUtils.hide(tvTip)
                ViewUtils.show(tvStatus)
                ViewUtils.makeInvisible(btConnectRippleLayout)
                ViewUtils.show(btnReScanOrConnect)
                btnReScanOrConnect.text = "重新绑定"
            }
            ConnectStatus.BIND_SUCCESS -> {
                ViewUtils.show(ivBindResult)
                ivBindResult.setImageResource(R.drawable.ic_terminal_bind_success)
                tvStatus.text = "绑定成功!"
                ViewUtils.hide(tvTip)
                ViewUtils.show(tvStatus)
                ViewUtils.makeInvisible(btConnectRippleLayout)
                ViewUtils.show(btnReScanOrConnect)

                if ("dzgp" != "sxzf") {
                    btnReScanOrConnect.text = "完成"
                } else {
                    if (UserSession.INSTANCE.isBankCardBound) {
                        btnReScanOrConnect.text = "完成"
                    } else {
                        btnReScanOrConnect.text = "绑定入账卡"
                    }
                }

                // Records the bound terminal's type, taken from the bind response, and its device
                // id in the shared AppHolder.
                AppHolder.INSTANCE.updateActivity(terminalType, deviceId)
                AppHolder.INSTANCE.btSupport = "1"

            }
        }
    }

    // A cancelled card swipe closes this screen too; any other result leaves it open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == Companion.SWIPING_CARD_REQUEST && resultCode == Activity.RESULT_CANCELED)
        {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // The single button's action depends on currentStatus. Statuses not tested here, such as
        // CONNECTING or GET_DEVICE_ID, make the tap do nothing.
        when (v) {
            btnReScanOrConnect -> {
                if (currentStatus == ConnectStatus.BT_NOT_FOUND || currentStatus == ConnectStatus.BT_SCAN_CANCEL) {
                    viewAndActionByStatus(ConnectStatus.NONE)
                } else if (currentStatus == ConnectStatus.SCANNING) {
                    startScan()
                } else if (currentStatus == ConnectStatus.CONNECT_FAIL || currentStatus == ConnectStatus.DISCONNECT) {
                    //重新连接
                    viewAndActionByStatus(ConnectStatus.BT_FOUND)
                } else if (currentStatus == ConnectStatus.BIND_FAIL) {
                    bindTerminal()
                } else if (currentStatus == ConnectStatus.BIND_SUCCESS) {
                    if ("dzgp" != "sxzf")
                    {
                        // 其他渠道不绑卡
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    else
                    {
                        if (UserSession.INSTANCE.isBankCardBound)
                        {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        else
                        {
                            // The card-adding screen is started before this one finishes with
                            // RESULT_OK.
                            startActivity<ReceiveCardAddActivity>("openType" to 0)
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
            }
        }
    }

    // Stops both animations and removes the Bluetooth state listener whenever the screen leaves
    // the foreground.
    override fun onStop() {
        super.onStop()
        if (isScanning){
            presenter.startScan()
        }
        if (btScanningView.isAnimating()) {
            btScanningView.stopAnimation()
        }
        if (btConnectRippleLayout.isRunning()) {
            btConnectRippleLayout.cancelAnimations()
        }
        bluetoothClient.unregisterBluetoothStateListener(bluetoothStateListener)

        // Scanning is stopped here only in bind mode.
        if (operateType == TradeType.TYPE_BIND) {
           presenter.stopScan()
        }
    }

    private fun bindTerminal() {
        // A missing or empty device id closes the screen. Otherwise the device is looked up first,
        // and loadTerminalType reports back through showTerminalType.
        if (deviceId == null || deviceId?.isEmpty() == true) {
            Toast.makeText(applicationContext,"机具序列号不能为空" , Toast.LENGTH_SHORT).apply {
                show()
            }
            finish()
            return
        }

        Logger.d(TAG, "[bindTerminal] deviceId = $deviceId")

        val service = UenParamServiceProvider.INSTANCE.paramService
        val request = service.queryDevice(deviceId!!)
        bindTerminalPresenter.loadTerminalType(request)
    }

    // A devStatus of "0" moves on to the bind request; any other value is treated as already bound
    // and ends in BIND_FAIL. The request needs a non-null phone number, shop id and deviceId,
    // while a null tradeFlag is sent as an empty string.
    override fun showTerminalType(resp: TerminalTypeResponse) {
        if (resp.devStatus == "0") {
            val service = UenParamServiceProvider.INSTANCE.paramService
            val request = service.submitRecommendation("199010", UserSession.INSTANCE.phoneNumber!!,
                null, deviceId!!, ShopSession.INSTANCE.shopId!!, UserSession.INSTANCE.tradeFlag?:"")
            bindTerminalPresenter.bindTerminal(request, deviceId!!)
        } else {
            bindFailMessage = "该终端已被绑定"
            viewAndActionByStatus(ConnectStatus.BIND_FAIL)
        }
    }

    // On success the type from the response replaces terminalType before BIND_SUCCESS stores it.
    // On failure a null message gives a default toast and leaves bindFailMessage null, so
    // BIND_FAIL shows its own default text.
    override fun bindTerminalResult(success: Boolean, response: BindTerminalResponse?, message: String?) {
        if (success) {
            terminalType = response?.termType
            viewAndActionByStatus(ConnectStatus.BIND_SUCCESS)
        } else {
            Toast.makeText(this,message?:"终端绑定失败", Toast.LENGTH_SHORT).apply {
                show()
            }
            bindFailMessage = message
            viewAndActionByStatus(ConnectStatus.BIND_FAIL)
        }
    }

    private fun checkBluetoothState()
    {
        // When Bluetooth is off, a dialog offers to turn it on or to leave the screen. When it is
        // on, a live connection jumps to CONNECT_SUCCESS; otherwise scanning restarts from NONE,
        // except after DISCONNECT, so that screen keeps its reconnect button.
        val opened = bluetoothClient.isBluetoothOpened()
        if (!opened) {
            DialogHelper.showDialog { it.run {
                setActivity(this@ConnectTerminalActivity)

                setContent("绑定机具须打开手机和机具蓝牙")
                setConfirmText("允许打开蓝牙")
                setCancelText("返回")
                confirm {
                    bluetoothClient.openBluetooth()
                }
                cancel {
                    this@ConnectTerminalActivity.finish()
                }
                // The dialog can be dismissed without choosing either action, which leaves the
                // screen as it is.
                setCancelable(true)
            } }
        }
        else
        {
            if (presenter.isConnected())
            {
                viewAndActionByStatus(ConnectStatus.CONNECT_SUCCESS)
            }
            else
            {
                if (currentStatus != ConnectStatus.DISCONNECT) {
                    viewAndActionByStatus(ConnectStatus.NONE)
                }
            }
        }
    }

    // Statuses handled by viewAndActionByStatus. Most come from POS events, BIND_FAIL and
    // BIND_SUCCESS from the bind callbacks, and NONE and BT_FOUND also from taps and Bluetooth
    // checks.
    enum class ConnectStatus {
        NONE,
        SCANNING,
        BT_NOT_FOUND,
        BT_FOUND,
        BT_SCAN_CANCEL,
        CONNECTING,
        CONNECT_SUCCESS,
        CONNECT_FAIL,
        DISCONNECT,
        BIND_FAIL,
        BIND_SUCCESS,
        GET_DEVICE_ID,
        GET_DEVICE_ID_SUCCESS
    }

    private fun startScan()
    {
        // With no terminal number, Bluetooth is enabled through the presenter; with one, the
        // presenter connects by that serial. In TYPE_DEALING the number is the AppHolder activity
        // code.
        if (terminalNo == null || terminalNo?.isEmpty() == true )
        {
            presenter.enableBluetooth()
        }
        else
        {
            presenter.connectBySn(terminalNo!!)
        }
    }

    // Maps event status codes to screen statuses. A null event matches no branch and only logs;
    // unlisted codes are ignored.
    fun onEventMainThread(event: UenPosEvent?) {
        Logger.d(TAG,"[onEventMainThread] status->" + event?.status)
        when (event?.status) {
            //未扫描到机具
            1004 -> { viewAndActionByStatus(ConnectStatus.BT_NOT_FOUND) }
            //找到匹配的设备
            1009 -> {
                // The data must be a BluetoothDeviceInfo or null. Null leaves mac null, so
                // BT_FOUND shows the connecting view without sending a connect request.
                val config = event?.data as BluetoothDeviceInfo?
                mac = config?.address
                Logger.d(TAG, "[onEventMainThread] POS_FOUND_MATCH_DEVICE " + mac)
                viewAndActionByStatus(ConnectStatus.BT_FOUND)
            }
            //开始扫描
            1005 -> {
                Logger.d(TAG, "[onSearchStarted]")
                viewAndActionByStatus(ConnectStatus.SCANNING)
            }

            //连接状态
            1014 -> {
                // The message is parsed with toBoolean, so "true" in any letter case means
                // success, while anything else, including null or "1", goes to CONNECT_FAIL.
                if (event.msg?.toBoolean() ?: false) {
                    viewAndActionByStatus(ConnectStatus.CONNECT_SUCCESS)
                } else {
                    viewAndActionByStatus(ConnectStatus.CONNECT_FAIL)
                }
            }

            //获取到终端设备号
            1010 -> {
                deviceId = event?.msg
                viewAndActionByStatus(ConnectStatus.GET_DEVICE_ID_SUCCESS)
            }

            //连接出错
            1015 -> {
                // The data must be a CommonError; any other value makes this non-null cast throw.
                val error = event?.data as CommonError
                Toast.makeText(this, error.msg.toString(), Toast.LENGTH_SHORT).apply {
                    show()
                }
            }
            //断开连接
            1008 -> viewAndActionByStatus(ConnectStatus.DISCONNECT)

            //扫描到的设备
            1006 ->
            {
                // There are three payload shapes. A single BluetoothDeviceInfo is appended when
                // its name is new; a list with msg "0" replaces foundDeviceList; a list with msg
                // "1" replaces foundSystemDeviceList. A list with any other msg is ignored.
                val deviceList = event?.data
                val deviceType = event?.msg
                if (deviceList is BluetoothDeviceInfo)
                {
                    // For example, two single events both named A add only the first one.
                    if (!foundDeviceNames.contains(deviceList.name))
                    {
                        foundDeviceNames.add(deviceList.name)
                        foundDeviceList.add(deviceList)
                        val scanList = foundDeviceList.map { it.name }
                        Logger.d(TAG, scanList, foundDeviceList)
                        showScannedList(scanList)
                    }
                }
                else if (deviceList is MutableList<*> && deviceType =="0")
                {
                    // A full list resets the name set as well, so later single events are checked
                    // for duplicates against that list's contents only.
                    foundDeviceList.clear()
                    foundDeviceNames.clear()
                    foundDeviceList.addAll(deviceList as MutableList<BluetoothDeviceInfo>)

                    // Names are collected in list order, so a tapped row's position indexes the
                    // same device.
                    val t = arrayListOf<String>()
                    for (item in deviceList as List<BluetoothDeviceInfo>)
                    {
                        t.add(item.name)
                    }
                    showScannedList(t)
                }
                else if (deviceList is MutableList<*> && deviceType=="1")
                {
                    // foundDeviceList is left unchanged here, and the row tap handler still checks
                    // it before this list.
                    foundSystemDeviceList.clear()
                    foundSystemDeviceList.addAll(deviceList as MutableList<BluetoothDevice>)

                    val t = arrayListOf<String>()
                    for (item in deviceList as List<BluetoothDevice>)
                    {
                        t.add(item.name)
                    }

                    showScannedList(t)
                }
            }

        }
    }

    // Shows the list in place of the status text and relabels the button. A tap on it still acts
    // by currentStatus, so during SCANNING it starts a new scan.
    private fun showScannedList(scanList: List<String>) {
        ViewUtils.show(rcvTerminals)
        ViewUtils.hide(tvStatus)
        btnReScanOrConnect.text = "未找到机具号? 点击重新扫描"
        ViewUtils.show(btnReScanOrConnect)

        scannedTerminalAdapter?.setNewData(scanList)
    }

    class ScannedTerminalAdapter(data: List<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_scan_terminal, data) {

        /**
         * Each row shows one device name.
         */
        override fun convert(holder: BaseViewHolder?, item: String) {
            holder?.setText(R.id.tvTerminalNo, item)
        }
    }

    companion object {
        private const val TAG = "ConnectTerminalActivity"
        /**
         * Request code used when opening card swiping and checked in onActivityResult.
         */
        private const val SWIPING_CARD_REQUEST = 100
    }

    // This layout supplies the views referenced through the synthetic imports.
    override fun getLayoutId(): Int {
        return R.layout.terminal_activity_connect
    }

}
