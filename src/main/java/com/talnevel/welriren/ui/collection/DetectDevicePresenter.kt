/*
 * Drives a Bluetooth card-reader transaction for a collection screen. The nested callback class
 * turns each reader SDK callback into a PosEvent with a numeric status and posts it on EventBus,
 * and onEventMainThread dispatches on that status. The usual path runs from device discovery and
 * selection, through connecting, reading the device id, signing in to fetch keys and writing them
 * to the reader, then reading the card, PIN and mac, and finally submitting the order with
 * onOrderResult. Steps share state through private fields and the global AppGlobal and
 * AdapterState objects. The presenter registers with EventBus when built and unregisters only in
 * onCancel.
 */
package com.talnevel.welriren.ui.collection

import android.bluetooth.BluetoothDevice
import android.text.TextUtils
import com.h.a.Logger
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.common.event.EventMessage
import com.talnevel.baselib.util.xml.XmlParser
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.pos.DeviceConfig
import com.talnevel.welriren.data.pos.TradeType
import com.talnevel.welriren.data.api.PosOrderApi
import com.talnevel.welriren.data.api.ShopRateApi
import com.talnevel.welriren.data.api.TradeModel
import com.talnevel.welriren.data.response.PosOrder
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.AppGlobal
import com.talnevel.welriren.global.WelriRenApplication
import com.talnevel.welriren.global.PosEvent
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.CardUtils
import com.talnevel.core.adapter.AdapterCallback
import com.talnevel.core.adapter.AdapterState
import com.talnevel.core.model.CardInfo
import com.talnevel.core.model.BluetoothDeviceInfo
import com.talnevel.core.model.TransactionType
import de.greenrobot.event.EventBus
import io.reactivex.disposables.Disposable

/**
 * isRebind skips the bound-device check and the sign-in that follows a device id report. posOrder
 * supplies the trade amount and trade type; when it is null, every step that needs an amount or a
 * type is skipped.
 */
class DetectDevicePresenter(view: CollectionContract.CollectionView, activity: UenBaseActivity,
                            private val isRebind: Boolean, private val posOrder: PosOrder?)
    : BasePresenter<CollectionContract.CollectionView, UenBaseActivity>(view, activity), CollectionContract.CollectionPresenter {

    /**
     * Set by the 1011 event; onOrderResult builds real request parameters only when both this and
     * cardInfo are non-null. onCancel resets it.
     */
    private var mac: String? = null
    /**
     * Holds a device id, read from the reader by event 1010 or taken from the cached DeviceConfig,
     * not a Bluetooth address; signIn reads it again when the server answers.
     */
    private var deviceAddress: String? = null
    /**
     * The tag59 value from event 1003, passed to buildRequestParams; onCancel leaves it unchanged.
     */
    private var posSerial: String? = null
    /**
     * Replaced on every 1002 card read; event 1001 writes the PIN block into this same object.
     */
    private var cardInfo: CardInfo? = null

    /**
     * While true, connectBtDevice ignores new requests. It is set only in connectBtDevice and
     * cleared by events 1014, 1004, 1008 and 1015.
     */
    private var isConnectingBt: Boolean = false

    init {
        // Registration happens at construction, so events can arrive before any view call. Without
        // onCancel the presenter stays subscribed.
        EventBus.getDefault().register(this)
    }

    /**
     * Carries onError arguments through event 1015 to handleCommonError.
     */
    data class CommonError(val code: Int, val msg: String?)

    /**
     * Wraps the three onEvent arguments so they fit into one PosEvent with status 1016.
     */
    data class TransData(val code: Int, val msg: String?, val obj: Any?)

    private val foundDeviceList = ArrayList<BluetoothDeviceInfo>()
    /**
     * Dedupes single-device reports by device name, not by address: two reports named "A" add one
     * list entry. Bulk reports replace the list and clear this set.
     */
    private val foundAddresses = HashSet<String>()
    /**
     * Kept apart from foundDeviceList; onStatusChanged falls back to it when a position is beyond
     * the POS list.
     */
    private val foundSystemDeviceList = ArrayList<BluetoothDevice>()

    private val tag = "DetectDevicePresenter"

    /**
     * Used for both the sign-in request (updateShopRate) and the final order submission
     * (submitShopRate).
     */
    private val dataService: ShopRateApi = TradeModel(activity)

    /**
     * Created through DefaultModelFactory on first access, so the first event or presenter call
     * that touches it triggers creation.
     */
    private val posCommunicationModel: PosOrderApi by lazy(DefaultModelFactory)

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread for
     * each PosEvent posted. A null event gives a null status and falls into the empty else branch.
     */
    @Suppress("unused")
    public fun onEventMainThread(event: PosEvent?) {
        when (event?.status) {
            // transaction data reported by the POS
            1016 -> {
                // The cast succeeds because the listener's onEvent always wraps its data in
                // TransData before posting status 1016.
                val data = event.`object` as TransData
                val code = data.code
                val msg = data.msg
                val o = data.obj
                // Codes 502 to 505 are forwarded to the model as 101 to 104. Only 502 carries
                // data, a map with the "amount" key, and it is sent only when the order has an
                // amount. Codes 601 and 602 are accepted and ignored.
                if (code == 501 && !TextUtils.isEmpty(msg)) {
                    AppGlobal.transMessage = msg
                } else if (code == 502) {
                    val tradeAmount = posOrder?.tradeAmount
                    if (tradeAmount != null) {
                        val dataMap = HashMap<String, String>()
                        dataMap["amount"] = tradeAmount
                        posCommunicationModel.onPosEvent(101, dataMap)
                    }
                } else if (code == 503) {
                    posCommunicationModel.onPosEvent(102, null)
                } else if (code == 504) {
                    posCommunicationModel.onPosEvent(103, null)
                } else if (code == 505) {
                    posCommunicationModel.onPosEvent(104, null)
                } else if (code == 601) {

                } else if (code == 602) {

                } else if (code == 603) {
                    getView()?.showToast(msg)
                }
            }
            // tag59 data
            1003 -> {
                posSerial = event.msg
                // A service trade (400 to 403) is submitted as soon as the tag59 serial arrives,
                // with no signature; onOrderResult sends empty parameters unless both cardInfo and
                // mac were already set. Other trades open the signature screen first.
                if (posOrder != null && posOrder.tradeType?.isServiceType == true) {
                    onOrderResult(posOrder, null)
                } else {
                    getView()?.showLoading()
                }
            }
            // waiting for a card
            1007 -> getView()?.showTips()
            // scanning for devices started
            1005 -> getView()?.dismissDialog()
            // device connected
            1014 -> {
                // parseBoolean gives true only for "true" in any case, so a null or other message
                // counts as false and leaves cancel disabled.
                val isDetecting = if (event.msg == null) false else java.lang.Boolean.parseBoolean(event.msg)
                getView()?.setCancelEnabled(isDetecting)

                //如果正在连接时，连接的设备绑定为当前用户的设备，自动继续连接
                isConnectingBt = false
                if (isDetecting) {
                    // When not rebinding and the cached config's device id equals the bound device
                    // name, the cached keys are reused and sign-in is skipped. The return also
                    // skips stopPosOrderScan for this path.
                    if (!isRebind && AppGlobal.deviceConfig != null && AppGlobal.deviceConfig.deviceId == AppHolder.INSTANCE.activityType?.name) {
                        deviceAddress = AppGlobal.deviceConfig.deviceId
                        getView()?.showAmount(deviceAddress)
                        sendKeys()
                        return
                    }
                    posCommunicationModel.stopPosOrderScan()
                }
            }
            // device id read from the POS
            1010 -> {
                // The id is shown even when empty. With no bound device name any non-empty id
                // proceeds to sign-in; with a bound name that differs, a hint is shown and the
                // flow stops.
                deviceAddress = event.msg
                getView()?.showAmount(deviceAddress)
                if (!TextUtils.isEmpty(deviceAddress) && !isRebind) {
                    if (AppHolder.INSTANCE.activityType?.name != null) {
                        if (AppHolder.INSTANCE.activityType?.name != deviceAddress) {
                            getView()?.showHint("不是该用户绑定的终端")
                            return
                        }
                    }
                    val phone = UserSession.INSTANCE.phoneNumber
                    // A null phone number ends the flow silently with no sign-in and no hint.
                    if (phone != null) {
                        // The device id is passed for both the device and TID arguments.
                        signIn("199020", phone, deviceAddress!!, deviceAddress!!, "000001")
                    }
                }
            }
            // no device found
            1004 -> {
                isConnectingBt = false
                getView()?.showHint("设备断开连接")
            }
            // device disconnected
            1008 -> {
                // The same disconnect handling as 1004, plus debug mode turned off on the model.
                posCommunicationModel.setPosDebug(false)
                isConnectingBt = false
                getView()?.showHint("蓝牙连接已断开")
            }
            // mac calculated
            1011 -> {
                // The mac is stored even when empty. The empty case only shows a hint, so a later
                // onOrderResult still sees a non-null mac.
                mac = event.msg
                if (TextUtils.isEmpty(mac)) {
                    getView()?.showHint("mac计算错误")
                } else {
                    // With a card and its PIN already present the model is asked whether the order
                    // is ready; otherwise the user is prompted to enter a PIN.
                    if (cardInfo != null && cardInfo?.pin != null) {
                        posCommunicationModel.isPosOrderReady()
                        return
                    }
                    getView()?.showHint("请输入交易密码，若无密码请输入任意6位数字")
                }
            }
            // found devices: a single device, "0" a device list, "1" a system bluetooth device list
            1006 -> {
                val dataObj = event.`object`
                val msg = event.msg
                // Single reports append by name, "0" replaces the POS list, and "1" empties the
                // POS list and replaces the system list. A "0" report leaves the system list as it
                // was.
                if (dataObj is BluetoothDeviceInfo) {
                    if (!foundAddresses.contains(dataObj.name)) {
                        foundAddresses.add(dataObj.name)
                        foundDeviceList.add(dataObj)
                        getView()?.showOptions(foundDeviceList.map { it.name })
                    }
                } else if (dataObj is MutableList<*> && msg == "0") {
                    foundDeviceList.clear()
                    foundAddresses.clear()
                    // Unchecked cast; the listener posts "0" only with a MutableList of
                    // BluetoothDeviceInfo. Entries are copied into this presenter's own list.
                    foundDeviceList.addAll(dataObj as MutableList<BluetoothDeviceInfo>)
                    val names = foundDeviceList.map { it.name }
                    getView()?.showOptions(names)
                } else if (dataObj is MutableList<*> && msg == "1") {
                    // System bluetooth devices ("1") go into their own list; onStatusChanged looks
                    // at foundDeviceList first, so the POS list is reset and a position maps into
                    // this list.
                    foundDeviceList.clear()
                    // Clearing the name set lets later single-device reports be added again.
                    foundAddresses.clear()
                    foundSystemDeviceList.clear()
                    foundSystemDeviceList.addAll(dataObj as MutableList<BluetoothDevice>)
                    val names = foundSystemDeviceList.map { it.name }
                    getView()?.showOptions(names)
                }
            }
            // card swiped
            1002 -> {
                // Trade type 304 accepts only cardType 2. A non-empty track3 that fails
                // CardUtils.isValidTrack3 posts EventMessage 1001; since that is not a PosEvent,
                // this handler does not receive it.
                cardInfo = event.`object` as CardInfo?
                if (posOrder != null && posOrder.tradeType?.type == 304) {
                    if (cardInfo?.cardType != 2) {
                        getView()?.showError()
                        return
                    }
                    if (cardInfo?.track3 != null && cardInfo?.track3!!.isNotEmpty() && !CardUtils.isValidTrack3(cardInfo?.track3)) {
                        EventBus.getDefault().post(EventMessage(1001, null))
                        getView()?.showHint("")
                        return
                    }
                }
                // A missing bound device counts as no PIN support; terminals with PIN support go
                // straight to uploadPosParams, others only show the card number.
                if (AppHolder.INSTANCE.activityType?.isPinSupported == true) {
                    // showNoCard uploads parameters with null to the model, continuing the card
                    // flow on the reader.
                    showNoCard()
                } else {
                    val cardNumber = cardInfo?.cardNumber
                    if (cardNumber != null) {
                        getView()?.showSubtitle(cardNumber)
                    }
                }
            }
            // pin block returned
            1001 -> cardInfo?.run {
                // Runs only when a card was read first; with a null cardInfo the PIN block is
                // dropped and nothing is uploaded.
                this.pin = event.msg
                showNoCard()
            }
            // search result
            1009 -> {
                // The view is updated even for a null result. A non-null result restarts the scan
                // through onConfirm and then connects to its address.
                val bluetoothDeviceInfo = event.`object` as BluetoothDeviceInfo?
                getView()?.showCardInfo(bluetoothDeviceInfo)
                if (bluetoothDeviceInfo != null) {
                    onConfirm()
                    this.connectBtDevice(bluetoothDeviceInfo.address)
                }
            }
            // working key update result
            1012 -> if (event.msg != null && java.lang.Boolean.parseBoolean(event.msg)) {
                // A true key-write result calls cancelPosOrder with the order amount. With no
                // order or no amount nothing happens and no hint is shown.
                val amount = posOrder?.tradeAmount
                if (amount != null) {
                    posCommunicationModel.cancelPosOrder(amount)
                }
            } else {
                getView()?.showHint("写入密钥失败")
            }
            1015 -> {
                isConnectingBt = false
                // The connecting flag is cleared first so the user can pick a device again after
                // any error.
                val error = event.`object` as CommonError
                handleCommonError(error.code, error.msg)
            }
            else -> {
            }
        }
    }

    /**
     * The XML response is parsed into a map. ENCRYPTKEY, MACKEY and PINKEY must all be non-empty
     * after trimming, and deviceAddress must still be set when the answer arrives; otherwise a
     * hint is shown. A null map shows nothing. On success the keys are stored globally and written
     * to the reader.
     */
    private fun signIn(txCode: String, phone: String, deviceId: String, TID: String, userName: String) {
        dataService.updateShopRate(txCode, phone, deviceId, TID, userName, object : PosListener<String> {
            override fun onData(data: String) {
                val map = XmlParser.parseToMap(data)
                if (map != null) {
                    val encryptKey = map["ENCRYPTKEY"]?.trim()
                    val macKey = map["MACKEY"]?.trim()
                    val pinKey = map["PINKEY"]?.trim()
                    if (!TextUtils.isEmpty(deviceAddress) && !TextUtils.isEmpty(encryptKey) && !TextUtils.isEmpty(pinKey) && !TextUtils.isEmpty(macKey)) {
                        // Stores the keys in AppGlobal, where the 1014 handler can reuse them on a
                        // later connection without another sign-in.
                        AppGlobal.deviceConfig = DeviceConfig(deviceAddress!!, encryptKey!!, pinKey!!, macKey!!)
                        Logger.d(tag, "[sign success]")
                        sendKeys()
                    } else {
                        getView()?.showHint("签到数据异常")
                    }
                }
            }

            override fun onFailure(throwable: ApiError) {
                getView()?.showHint("签到失败")
            }

            override fun onStatus(d: Disposable) {
            }
        })
    }

    /**
     * Needs AppGlobal.deviceConfig to be set; both callers ensure this. The write result comes
     * back through the listener's onReadyChanged as event 1012.
     */
    private fun sendKeys() {
        getView()?.resetState()
        posCommunicationModel.reportPosOrder(AppGlobal.deviceConfig.desKey, AppGlobal.deviceConfig.pinKey, AppGlobal.deviceConfig.macKey)
    }

    /**
     * A new callback listener is created per call and handed to payPosOrder with the application
     * context. With no context payPosOrder is not called and the confirm button state stays
     * unchanged, but applyTransType still runs after it.
     */
    override fun onOrderLoaded(order: PosOrder?) {
        val context = WelriRenApplication.getAppContext()
        val isForeground = context?.run {
            val listener = PosCommunicationListener()
            posCommunicationModel.payPosOrder(this, order, listener)
        }
        applyTransType(order?.tradeType)
        if (isForeground != null) {
            getView()?.setConfirmEnabled(isForeground)
        }
    }

    /**
     * Without both a card and a mac the request is sent with empty parameters. A non-null
     * signature is still added under ELESIGNA. Loading is hidden before the request starts, not
     * when it ends.
     */
    override fun onOrderResult(order: PosOrder, signature: String?) {
        val requestBuilder = PosRequestBuilder()
        val posParams = if (cardInfo != null && mac != null) {
            requestBuilder.buildRequestParams(order, cardInfo!!, mac!!, posSerial)
        } else {
            HashMap<String, String>()
        }

        signature?.let {
            posParams["ELESIGNA"] = signature
        }
        getView()?.hideLoading()
        dataService.submitShopRate(order.tradeType, posParams, object : PosListener<String> {
            override fun onData(data: String) {
                val map = XmlParser.parseToMap(data)
                if (map != null) {
                    // Card number and bind status are written to AppGlobal even when absent, which
                    // overwrites earlier values with null.
                    AppGlobal.cardNo = map["CARDNO"]
                    AppGlobal.cardBindStatus = map["CARDBINDSTATUS"]
                    val responseCode = map["RSPCOD"]
                    val responseMsg = map["RSPMSG"]
                    val balance = map["BALINF"]
                    // A result is shown only when RSPCOD is present; a reply without it leaves the
                    // screen unchanged.
                    responseCode?.let {
                        getView()?.showResult(true, responseCode, responseMsg, balance, cardInfo?.cardNumber)
                    }
                }
            }

            override fun onFailure(throwable: ApiError) {
                // Server errors show a failed result with the server code, the ApiError message
                // and an empty balance. Other failures only show the exception text as a hint.
                if (throwable.cause is ServerException) {
                    val code = (throwable.cause as ServerException).code
                    val message = throwable.msg
                    code?.let {
                        getView()?.showResult(false, code, message, "", cardInfo?.cardNumber)
                    }
                } else {
                    getView()?.showHint(throwable.toString())
                }
            }

            override fun onStatus(d: Disposable) {
            }
        })
    }

    /**
     * Cancels on the reader using the amount passed in, not the amount stored in posOrder.
     */
    override fun onTradeFailed(amount: String) {
        posCommunicationModel.cancelPosOrder(amount)
    }

    /**
     * After unregistering no further reader events reach this presenter. posSerial, the
     * found-device lists and isConnectingBt keep their values.
     */
    override fun onCancel() {
        mac = null
        deviceAddress = null
        cardInfo = null
        posCommunicationModel.disconnectPosOrder()
        EventBus.getDefault().unregister(this)
    }

    private fun showNoCard() {
        // Passes null as the parameters; used after a card read on PIN-capable terminals and after
        // a PIN block arrives.
        posCommunicationModel.uploadPosParams(null)
    }

    /**
     * Re-initialises the reader SDK with the application context; nothing happens when the context
     * is null.
     */
    override fun onRetry() {
        val context = WelriRenApplication.getAppContext()
        context?.let {
            posCommunicationModel.initPosOrderSdk(it)
        }
    }

    override fun onConfirm() {
        posCommunicationModel.startPosOrderScan()
    }

    override fun onTip(terminalSn: String) {
        WelriRenApplication.getAppContext()?.run {
            posCommunicationModel.bindPosOrder(this, terminalSn)
        }
    }

    /**
     * The POS list is checked first. After a "1" report it is empty, so with three system devices
     * position 2 maps to foundSystemDeviceList[2]. A position past both lists shows a hint.
     */
    override fun onStatusChanged(position: Int) {
        if (foundDeviceList.size > position) {
            connectBtDevice(foundDeviceList[position].address)
        } else if (foundSystemDeviceList.size > position) {
            connectBtDevice(foundSystemDeviceList[position].address)
        } else {
            getView()?.showHint("蓝牙设备匹配失败，请重新操作")
        }
    }

    /**
     * Forwards the PIN and optional card BIN map to the model unchanged.
     */
    override fun onQueryResult(pin: String, cardBin: Map<String, String>?) {
        posCommunicationModel.onPosMessage(pin, cardBin)
    }


    /**
     * The flag is set before selectPosOrder, so a second tap during connecting is dropped until a
     * connect, disconnect or error event clears it.
     */
    private fun connectBtDevice(bluetoothAddress: String?) {
        Logger.d("DetectDevicePresenter", "posConnectBtDevice isConnectingBt=$isConnectingBt")
        if (isConnectingBt) {
            return
        }
        if (bluetoothAddress != null) {
            isConnectingBt = true
            posCommunicationModel.selectPosOrder(bluetoothAddress)
        } else {
            getView()?.showHint("匹配蓝牙设备地址错误，请重新操作")
        }
    }

    /**
     * Writes the global AdapterState.transactionType from the trade type code; 200 and 201 share
     * one type, and a null or unlisted code gives NONE.
     */
    private fun applyTransType(tradeType: TradeType?) {
        when (tradeType?.type) {
            300 -> {
                AdapterState.transactionType = TransactionType.QUICK_PAY_A
            }

            302 -> {
                AdapterState.transactionType = TransactionType.QUICK_PAY_B
            }
            303 -> {
                AdapterState.transactionType = TransactionType.QUICK_PAY_C
            }
            301 -> {
                AdapterState.transactionType = TransactionType.QUICK_PAY_UPGRADE
            }
            100 -> {
                AdapterState.transactionType = TransactionType.COMMON_RECEIVABLE
            }

            200 -> AdapterState.transactionType = TransactionType.DEPOSIT_TERMINAL_PAY
            201 -> AdapterState.transactionType = TransactionType.DEPOSIT_TERMINAL_PAY
            400 -> AdapterState.transactionType = TransactionType.CREDIT_REPAY
            401 -> AdapterState.transactionType = TransactionType.CARD_TRANSFER
            403 -> AdapterState.transactionType = TransactionType.BALANCE_QUERY
            402 -> AdapterState.transactionType = TransactionType.PHONE_RECHARGE
            202 -> AdapterState.transactionType = TransactionType.CASHBACK_PAY
            else -> {
                AdapterState.transactionType = TransactionType.NONE
            }
        }
    }

    /**
     * Only codes 104 and 102 trigger a model action; any code shows the message as a hint when it
     * is non-null.
     */
    private fun handleCommonError(code: Int, message: String?) {
        when (code) {
            104 -> posCommunicationModel.setPosDebug(false)
            102 -> posCommunicationModel.clearPosOrders()
        }
        message?.let {
            getView()?.showHint(message)
        }
    }

    /**
     * Holds no reference to the presenter and reaches it only through EventBus, so every
     * registered PosEvent subscriber receives these events.
     */
    class PosCommunicationListener : AdapterCallback {

        private val tag = "PosCommunicationListener"

        override fun onPinBlock(pin: String?) {
            Logger.d(tag, "[onReturnBlockedPin]")
            EventBus.getDefault().post(PosEvent(1001, pin))
        }

        override fun onCardRead(card: CardInfo?) {
            Logger.d(tag, "[onSwipeCardData]")
            EventBus.getDefault().post(PosEvent(1002, card))
        }

        override fun onEncryptionData(tag59: String?) {
            Logger.d(tag, "[onReturnTag59] tag59 = $tag59")
            EventBus.getDefault().post(PosEvent(1003, tag59))
        }

        /**
         * Posts 1004, which the presenter handles by clearing the connecting flag and showing a
         * disconnect hint.
         */
        override fun onConnected() {
            Logger.d(tag, "==== [onNotFoundDevice] ====")
            EventBus.getDefault().post(PosEvent(1004))
        }

        override fun onConnecting() {
            Logger.d(tag, "==== [onStartScanningDevice] ====")
            EventBus.getDefault().post(PosEvent(1005))
        }

        override fun onDeviceFound(device: BluetoothDeviceInfo?) {
            Logger.d(tag, "[onReturnBlockedPin] device = ${device?.address}")
            if (device != null) {
                EventBus.getDefault().post(PosEvent(1006, device))
            }
        }

        override fun onDevicesFound(devices: MutableList<BluetoothDeviceInfo>?) {
            Logger.d(tag, "[onFoundBtDevice] devices size = ${devices?.size}")
            if (devices != null) {
                // The "0" marker tells the presenter to replace its POS device list.
                EventBus.getDefault().post(PosEvent(1006, "0", devices))
            }
        }

        /**
         * Posts 1007, which makes the presenter show its tips.
         */
        override fun onDisconnected() {
            Logger.d(tag, "==== [onWaitingCard] ====")
            EventBus.getDefault().post(PosEvent(1007))
        }

        override fun onEvent(code: Int, msg: String?, obj: Any?) {
            Logger.d(tag, "[onTransData] code = $code")
            val data = TransData(code, msg, obj)
            EventBus.getDefault().post(PosEvent(1016, data))
        }

        /**
         * The scan state flag is not forwarded; any call posts 1008, which the presenter handles
         * as a disconnect.
         */
        override fun onScanStateChanged(isScaning: Boolean) {
            Logger.d(tag, "==== [onDisconnectedDevice] ====")
            EventBus.getDefault().post(PosEvent(1008))

        }

        override fun onBluetoothDevicesFound(devices: MutableList<BluetoothDevice>?) {
            Logger.d(tag, "[onFoundSystemBtDevice] devices = ${devices?.size}")
            if (devices != null) {
                // The "1" marker sends this list to the system device list instead.
                EventBus.getDefault().post(PosEvent(1006, "1", devices))
            }
        }

        override fun onSearchResult(isSuc: Boolean, posInfo: BluetoothDeviceInfo?) {
            Logger.d(tag, "[onSearchResult] isSuc = $isSuc")
            // isSuc is not forwarded; only posInfo decides whether the presenter reconnects.
            EventBus.getDefault().post(PosEvent(1009, posInfo))
        }

        override fun onDeviceInfo(deviceId: String?) {
            Logger.d(tag, "[getDeviceId] deviceId = $deviceId ")
            EventBus.getDefault().post(PosEvent(1010, deviceId))
        }

        override fun onWorkingKeyResult(macData: String?) {
            Logger.d(tag, "[onReturnCalMac] macData = $macData")
            EventBus.getDefault().post(PosEvent(1011, macData))
        }

        override fun onReadyChanged(result: Boolean) {
            Logger.d(tag, "[updateWorkingKeyResult] result = $result")
            // The boolean travels as a string and is read back with parseBoolean in the 1012
            // handler.
            EventBus.getDefault().post(PosEvent(1012, result.toString()))
        }

        override fun onPowerChanged(result: Boolean) {
            Logger.d(tag, "[onConnectedDevice] result = $result")
            // Posts 1014, which the presenter reads as the connected or detecting state.
            EventBus.getDefault().post(PosEvent(1014, result.toString()))
        }

        override fun onError(code: Int, message: String?) {
            Logger.d(tag, "[onPosCommonError] code = $code msg = $message")
            // Posts 1015; the presenter clears its connecting flag and handles the code.
            EventBus.getDefault().post(PosEvent(1015, CommonError(code, message)))
        }

    }
}
