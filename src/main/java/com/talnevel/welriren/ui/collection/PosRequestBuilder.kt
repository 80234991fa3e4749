/*
 * Builds the string-keyed parameter map for a card-swipe request from a PosOrder, the read
 * CardInfo, MAC data and an optional F59 value. A transaction code is picked from the order's
 * trade type, and then one of three field sets is filled: the full swipe set, the balance-query
 * subset for 403, or the `_B`-suffixed set for 400 to 402. Location fields and the input-mode code
 * come from two private helpers shared by all three sets. Time and date are captured once when the
 * builder is created, while tradeAmount and tradeCode are overwritten on every build call.
 */
package com.talnevel.welriren.ui.collection

import android.text.TextUtils
import com.talnevel.location.LocationInfo
import com.talnevel.core.model.CardInfo
import com.talnevel.welriren.data.response.PosOrder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.AppGlobal
import com.talnevel.welriren.utils.AmountFormatter
import com.talnevel.util.DateUtils
import java.text.DecimalFormat

/**
 * 刷卡请求参数构建者
 */
class PosRequestBuilder {


    /**
     * Set on each build call from the order amount and reused by the branches below. Amount keys
     * are only written while it is non-null.
     */
    private var tradeAmount: String? = null
    /**
     * Six characters, so paddedSerialNo ends up equal to it.
     */
    private val serialNo = "000001"
    /**
     * Evaluated once at construction, not per call. A builder created at 09:05:07 stamps "090507"
     * on every request it builds.
     */
    private val txnTime = DateUtils.formatNow("HHmmss")
    private val txnDate = DateUtils.formatNow("MMdd")
    /**
     * 刷卡时，可能要设置 TRANCODE
     */
    private var tradeCode = ""
    /**
     * Left-pads to an even length with one zero, so a five-character "12345" would become
     * "012345". Only the 400-402 branch sends these padded copies.
     */
    private val paddedSerialNo = if (serialNo.length % 2 == 0) serialNo else "0$serialNo"
    private val paddedTime = if (txnTime.length % 2 == 0) txnTime else "0$txnTime"
    private val paddedDate = if (txnDate.length % 2 == 0) txnDate else "0$txnDate"


    /**
     * Returns a new HashMap on each call. A type that matches none of the branches gets at most
     * F59. UserSession phoneNumber must be set for every handled type. A non-empty card expiry
     * whose length is neither 2 nor 3 throws RuntimeException.
     */
    fun buildRequestParams(order: PosOrder, swipeCardInfo: CardInfo, macData: String,
                           f59: String?): MutableMap<String, String> {

        val map = HashMap<String, String>()
        var tranCode: String? = null
        val type = order.tradeType.type
        val deviceId = AppGlobal.deviceConfig?.deviceId ?: ""
        tradeAmount = AmountFormatter.toPaddedFen(order.tradeAmount)

        // Types not listed leave tranCode null, so no TRANCODE key is written.
        when (type) {
            100 -> tranCode = "199053"
            200 -> tranCode = "199080"
            201 -> tranCode = "199080"
            202 -> tranCode = "199081"

            300 -> tranCode = "199055"
            301 -> tranCode = "201708041653"

            302 -> tranCode = "199060"
            303 -> tranCode = "199070"
            304 -> tranCode = "201901"

            400 -> tranCode = "708102"//余额转账
            401 -> tranCode = "708101"
            402 -> tranCode = "708103"//话费充值

            403 -> tranCode = "199007"//余额查询

            else -> {
            }
        }
        // Every listed code already has an even length (6 or 12 characters), so tradeCode equals
        // tranCode for them. The map itself always receives the unpadded tranCode.
        if (null != tranCode) {
            tradeCode = if (tranCode.length % 2 == 0) tranCode else "0$tranCode"
        }

        // Added before branching, so it is sent for every type, including unlisted ones.
        if (f59 != null) {
            map["F59"] = f59
        }

        // Types 100, 200-202 and the instant types (300-304) use the full swipe field set; 403 and
        // 400-402 use their own subsets below.
        if (type == 100 || order.tradeType.isInstantType || type == 200 || type == 201 || type == 202) {
            if (null != tranCode) {
                map["TRANCODE"] = tranCode
            }
            // Also sends the rate id and fixed placeholder values for PCSIM and APPTOKEN.
            map["PHONENUMBER"] = UserSession.INSTANCE.phoneNumber!!
            map["IDFID"] = AppGlobal.rateId

            map["TERMINALNUMBER"] = deviceId
            map["PCSIM"] = "获取不到"
            map["APPTOKEN"] = "apptoken"

            map["CRDNO"] = swipeCardInfo.cardNumber
            map["CRDNOOFBIND"] = ""
            // A null or empty track2 or PIN is sent as an empty string. Any other value is
            // uppercased.
            map["TRACK"] = if (TextUtils.isEmpty(swipeCardInfo.track2)) "" else swipeCardInfo.track2!!.toUpperCase()
            map["TPINBLK"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin!!.toUpperCase()
            map.putAll(locationParams())

            map["TSEQNO"] = serialNo
            if (null != tradeAmount) {
                map["CTXNAT"] = tradeAmount!!
            }
            map["PSAMCARDNO"] = deviceId
            map["TRADENO"] = order.tradeNo
            map["TTXNTM"] = txnTime
            map["TTXNDT"] = txnDate
            // Sends the first eight characters uppercased, so any non-empty macData must be at
            // least eight characters long.
            if (macData.isNotEmpty()) {
                map["MAC"] = macData.substring(0, 8).toUpperCase()
            }
            map["POSTYPE_B"] = "1"
            map["STATUS"] = ""
            // The expiry field is used as the card sequence number. Three characters are sent
            // unchanged, and two are zero-padded, so "01" becomes "001". ICDAT is only sent
            // together with a sequence number.
            val cardSeq = swipeCardInfo.expiry
            if (!cardSeq.isNullOrEmpty()) {
                if (cardSeq.length == 3) {
                    map["CRDSQN"] = cardSeq
                } else if (cardSeq.length == 2) {
                    map["CRDSQN"] = "0$cardSeq"
                } else {
                    throw RuntimeException("卡序列号异常")
                }

                map["ICDAT"] = swipeCardInfo.track3
            }
            map["InMod"] = inputModeCode(swipeCardInfo.cardType, swipeCardInfo.pin)
            // Only 301 adds the upgrade order number and shop id, and the shop id must be
            // non-null.
            if (type == 301) {
                map["ORDER_NUM"] = AppGlobal.upgradeOrderNum
                map["SHOP_ID"] = ShopSession.INSTANCE.shopId!!
            }
        } else if (type == 403) {
            // The 403 set is the same as the full set without IDFID, CRDNOOFBIND, CTXNAT, TRADENO
            // and STATUS, and without the 301-only extras.
            if (null != tranCode) {
                map["TRANCODE"] = tranCode
            }
            map["PHONENUMBER"] = UserSession.INSTANCE.phoneNumber!!
            map["TERMINALNUMBER"] = deviceId
            map["PCSIM"] = "获取不到"
            map["APPTOKEN"] = "apptoken"
            map["CRDNO"] = swipeCardInfo.cardNumber
            map["TRACK"] = if (TextUtils.isEmpty(swipeCardInfo.track2)) "" else swipeCardInfo.track2!!.toUpperCase()
            map["TPINBLK"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin!!.toUpperCase()


            map.putAll(locationParams())
            map["TSEQNO"] = serialNo
            map["PSAMCARDNO"] = deviceId
            map["TTXNTM"] = txnTime
            map["TTXNDT"] = txnDate

            if (macData.isNotEmpty()) {
                map["MAC"] = macData.substring(0, 8).toUpperCase()
            }
            map["POSTYPE_B"] = "1"
            val cardSeq = swipeCardInfo.expiry
            if (!cardSeq.isNullOrEmpty()) {
                if (cardSeq.length == 3) {
                    map["CRDSQN"] = cardSeq
                } else if (cardSeq.length == 2) {
                    map["CRDSQN"] = "0$cardSeq"
                } else {
                    throw RuntimeException("卡序列号异常")
                }

                map["ICDAT"] = swipeCardInfo.track3
            }
            map["InMod"] = inputModeCode(swipeCardInfo.cardType, swipeCardInfo.pin)
        } else if (type == 400 || type == 401 || type == 402) {
            // Payee fields come from shared AppGlobal state, so that state must be filled before
            // the build call.
            when (type) {
                400 -> {
                    map["BankId"] = AppGlobal.bankId
                    map["PayeeBankCardNo"] = AppGlobal.rpCardNo
                    map["PayeeMobileNo"] = AppGlobal.rpPhone
                    map["PayeeName"] = AppGlobal.rpUserName
                    map["FEE"] = AppGlobal.bmFee
                }
                401 -> {
                    map["BankId"] = AppGlobal.bankId
                    map["PayeeBankCardNo"] = AppGlobal.tfCardNo
                    map["PayeeMobileNo"] = AppGlobal.tfPhoneNumber
                    map["PayeeName"] = AppGlobal.tfInUserName
                    map["FEE"] = AppGlobal.bmFee
                }
                402 -> {//话费充值
                    map["phoneNumber_B"] = AppGlobal.hfPhoneNumber
                }
                else -> {
                }
            }

            // This set uses `_B` keys, but CRDSQN, ICDAT and InMod below keep the same names as
            // the other sets.
            map["RAND_B"] = swipeCardInfo.cardNumber
            map["SELLTEL_B"] = UserSession.INSTANCE.phoneNumber!!//业务员手机号
            if (null != tranCode) {
                map["TRANCODE"] = tranCode
            }
            map["Track2_B"] = if (TextUtils.isEmpty(swipeCardInfo.track2)) "" else swipeCardInfo.track2!!.toUpperCase()
            map["CARDNOJLN_B"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin!!.toUpperCase()

            map.putAll(locationParams())

            if (null != tradeAmount) {
                map["TXNAMT_B"] = tradeAmount!!
            }
            map["TERMINALNUMBER_B"] = deviceId
            // Unlike the other branches, serial number, time and date are sent in their
            // even-length padded form.
            map["TSeqNo_B"] = paddedSerialNo
            map["TTxnTm_B"] = paddedTime
            map["TTxnDt_B"] = paddedDate
            // Written without an emptiness check, so macData must hold at least eight characters
            // for these types.
            map["MAC_B"] = macData.substring(0, 8).toUpperCase()
            map["POSTYPE_B"] = "1"

            val cardSeq = swipeCardInfo.expiry
            if (!cardSeq.isNullOrEmpty()) {
                if (cardSeq.length == 3) {
                    map["CRDSQN"] = cardSeq
                } else if (cardSeq.length == 2) {
                    map["CRDSQN"] = "0$cardSeq"
                } else {
                    throw RuntimeException("卡序列号异常")
                }

                map["ICDAT"] = swipeCardInfo.track3
            }
            map["InMod"] = inputModeCode(swipeCardInfo.cardType, swipeCardInfo.pin)
        }
        return map
    }

    /**
     * 输入方式：卡类型代码 + PIN 标志（有 PIN 为 1，无 PIN 为 2）
     */
    private fun inputModeCode(cardType: Int, pin: String?): String {
        // Two-digit card-type prefix followed by the PIN flag. For example, cardType 1 with a PIN
        // gives "021", and cardType 0 without a PIN gives "052". An unlisted cardType yields only
        // "1" or "2".
        val builder = StringBuilder()

        when (cardType) {
            0 -> builder.append("05")
            1 -> builder.append("02")
            2 -> builder.append("07")
        }

        if (TextUtils.isEmpty(pin)) {
            builder.append(2)
        } else {
            builder.append(1)
        }
        return builder.toString()
    }

    /**
     * 位置信息
     */
    private fun locationParams(): Map<String, String> {
        val map = HashMap<String, String>()
        val info: LocationInfo? = AppGlobal.locationInfo
        // Coordinates use six decimal places, so a latitude of 31.2304 is sent as "31.230400". The
        // function returns early here.
        info?.let {
            val format = DecimalFormat("0.000000")
            map["CHECKX"] = format.format(it.latitude)
            map["CHECKY"] = format.format(it.longitude)
            map["PROVINCE"] = it.province
            map["CITY"] = it.city
            map["DISTRICT"] = it.county
            map["ADDRESS"] = it.address
            return map
        }

        // With no location set, the same six keys are still sent, with "0.00" coordinates and
        // empty address parts.
        map["CHECKX"] = "0.00"
        map["CHECKY"] = "0.00"
        map["PROVINCE"] = ""
        map["CITY"] = ""
        map["DISTRICT"] = ""
        map["ADDRESS"] = ""
        return map
    }


}
