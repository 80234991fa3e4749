/*
 * Receives a card reader's event callbacks and forwards them to AdapterCallback. Prompts become
 * onDisconnected or onEvent calls, and failures, timeouts and cancellations become onError(100,
 * ...). onCardInfo converts the SDK's CardInfo into the app's CardInfo through fillCardInfo.
 * During that conversion fillCardInfo also builds an encoded packet with buildPacket and keeps it,
 * so getPacket returns the result from the most recent card read.
 */
package com.talnevel.device.listener;

import android.util.Log;

import com.talnevel.core.adapter.AdapterCallback;
import com.fennevia.xms.mpos.reader.CardInfo;
import com.fennevia.xms.mpos.reader.ReaderTypes;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.teltalor.het.util.ByteConverter;

public class WellPayListener implements ReaderTypes.CardEventListener {
    private String TAG = "WellPayListener";
    private AdapterCallback callback;
    /**
     * Holds the packet from the latest fillCardInfo call. It is null before any read, and null
     * again after a read that lacks a card number of at least six characters, a tusn or an expiry
     * date.
     */
    private String packet;

    /**
     * 构造器。
     */
    public WellPayListener(AdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * 通知读卡。
     */
    @Override
    public void onNotifyReadCard() {
        Log.d(TAG, "notifyReadCard");
        if (callback == null) return;
        // The read-card prompt is forwarded as onDisconnected.
        callback.onDisconnected();
    }

    /**
     * 通知读卡，同时提示电量不足。
     */
    @Override
    public void onNotifyReadCardLowPower() {
        Log.d(TAG, "notifyReadCardAndLowPower");
        if (callback == null) return;
        // This sends the same notification as onNotifyReadCard, then adds event 603 with a
        // low-battery message.
        callback.onDisconnected();
        callback.onEvent(603, "POS机电量不足，请及时充电", null);
    }

    /**
     * 表示密码输入状态。
     */
    @Override
    public void onNotifyInputPin() {
        Log.d(TAG, "notifyInputPin");
    }

    /**
     * 表示重刷卡当前状态。
     */
    @Override
    public void onReswipeCard() {
        Log.d(TAG, "reswipeCard");
    }

    /**
     * 提示插入IC卡。
     */
    @Override
    public void onInsertIcCard() {
        Log.d(TAG, "insertICcard");
        if (callback != null) {
            callback.onEvent(603, "请插入IC卡", null);
        }
    }

    /**
     * 表示刷卡失败当前状态。
     */
    @Override
    public void onFailReadCard() {
        Log.d(TAG, "failReadCard");
        if (callback != null) {
            callback.onError(100, "读卡失败");
        }
    }

    /**
     * 表示输密失败当前状态。
     */
    @Override
    public void onFailReadPin() {
        Log.d(TAG, "failReadPin");
        if (callback != null) {
            callback.onError(100, "读取失败");
        }
    }

    /**
     * 表示操作超时当前状态。
     */
    @Override
    public void onOperationTimeout() {
        Log.d(TAG, "operaTimeOut");
        if (callback != null) {
            callback.onError(100, "操作超时");
        }
    }

    /**
     * 取消刷卡。
     */
    @Override
    public void onCancelReadCard() {
        Log.d(TAG, "cancelReadCard");
        if (callback != null) {
            callback.onError(100, "取消读卡");
        }
    }

    /**
     * 取消密码输入。
     */
    @Override
    public void onCancelInputPin() {
        Log.d(TAG, "cancelInputPin");
        if (callback != null) {
            callback.onError(100, "取消密码输入");
        }
    }

    @Override
    public void onCardInfo(CardInfo cardInfo) {
        Log.d(TAG, "readCardSuccess");
        com.talnevel.core.model.CardInfo info = new com.talnevel.core.model.CardInfo();
        // IC cards map to type 0 and RF cards to type 2. Magnetic and any other reader types map
        // to type 1.
        if (cardInfo.getCardType() == ReaderCallbacks.ReadCardType.IC_CARD) {
            info.setCardType(0);
        } else if (cardInfo.getCardType() == ReaderCallbacks.ReadCardType.RF_CARD) {
            info.setCardType(2);
        } else {
            info.setCardType(1);
        }
        fillCardInfo(info, cardInfo);
        callback.onCardRead(info);
    }

    /**
     * 将读卡器返回的卡信息转化为CardInfo类
     */
    public void fillCardInfo(com.talnevel.core.model.CardInfo toCardInfo,
                                CardInfo cardInfo) {
        Log.d(TAG, "getCardInfo");
        // Empty strings and empty byte arrays are treated like null, so the matching fields stay
        // null rather than empty.
        String cardNumber = null;
        String track2 = null;
        String encryptPin = null;
        String serviceCode = null;
        String sessionKey = null;
        String packet = null;
        if (cardInfo.getAccount() != null && cardInfo.getAccount().length() > 0) {
            cardNumber = cardInfo.getAccount();
        }
        if (cardInfo.getServiceCode() != null
                && cardInfo.getServiceCode().length() > 0) {
            serviceCode = cardInfo.getServiceCode();
        }
        if (cardInfo.getEncrypPin() != null
                && cardInfo.getEncrypPin().length > 0) {
            // The PIN block and session key arrive as bytes and are stored as hex strings.
            encryptPin = ByteConverter.bytesToHexString(cardInfo.getEncrypPin());
        }
        if (cardInfo.getSessionKey() != null
                && cardInfo.getSessionKey().length > 0) {
            sessionKey = ByteConverter.bytesToHexString(cardInfo.getSessionKey());
        }

        // The local packet shadows the field, and the next line copies it there so getPacket can
        // return it.
        packet = buildPacket(cardNumber, cardInfo.getTusn(),
                cardInfo.getExpiryDate());
        this.packet = packet;

        if (cardInfo.getTrack2Data() != null
                && cardInfo.getTrack2Data().length() > 0) {
            track2 = cardInfo.getTrack2Data();
        }

        // For magnetic cards, track3 data is appended to track2 and no track3 or expiry is set.
        // Other cards put the session key in the track3 slot and the service code in the expiry
        // slot.
        if (cardInfo.getCardType() == ReaderCallbacks.ReadCardType.MAGNETIC_CARD) {
            if (cardInfo.getTrack3Data() != null
                    && cardInfo.getTrack3Data().length() > 0) {
                track2 = track2 + cardInfo.getTrack3Data();
            }
            toCardInfo.setCardNumber(cardNumber);
            toCardInfo.setPin(encryptPin);
            toCardInfo.setTrack2(track2);

        } else {
            toCardInfo.setCardNumber(cardNumber);
            toCardInfo.setPin(encryptPin);
            toCardInfo.setTrack2(track2);
            toCardInfo.setTrack3(sessionKey);
            toCardInfo.setExpiry(serviceCode);
        }
    }

    public String buildPacket(String cardNo, String tusn, String expiryDate) {
        // Returns null unless there is a card number of at least six characters, a tusn and an
        // expiry date.
        if (cardNo == null || cardNo.length() < 6 || tusn == null
                || expiryDate == null)
            return null;
        StringBuffer cardinfo = new StringBuffer();
        // totallen counts every character after the five-character "A2nnn" header, assuming an
        // 8-character expiry date. With a 10-character tusn it is 59, so the plain string is 64
        // characters long.
        int totallen = 49 + tusn.length();
        String bystr = String.format("A2%03d", totallen);
        cardinfo.append(bystr);
        cardinfo.append("0100203");
        bystr = String.format("02%03d", tusn.length()) + tusn;
        cardinfo.append(bystr);
        // Only the last six characters of the card number go into the packet.
        bystr = "03006" + cardNo.substring(cardNo.length() - 6);
        cardinfo.append(bystr);
        bystr = "04008" + expiryDate;
        cardinfo.append(bystr);
        bystr = "05008010101  ";
        cardinfo.append(bystr);
        String strinfo = cardinfo.toString();
        String enstr = ByteConverter.bytesToHexString(strinfo.getBytes());
        // The four-digit prefix is the length of the plain string, not of its hex form. In the
        // example above it is "0064", followed by the hex of those 64 characters.
        strinfo = String.format("%04d", strinfo.length()) + enstr;
        return strinfo;
    }

    public String getPacket() {
        return this.packet;
    }
}
