/*
 * Adapts a card-reader SDK's callbacks to the app's AdapterCallback. Connection results update
 * PosManager's connected flag and are then forwarded. A completed transaction map is checked for
 * the "9000" status, turned into a CardInfo according to its card type, and delivered. Any other
 * status code is turned into a readable message by handleErrorCode. Every outgoing call goes to
 * the one callback given at construction, and null checks guard most of those calls.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.CardInfo;
import com.cylalix.tymposapi.PosCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Ty711Listener implements PosCallback {
    /**
     * Receives every event this listener forwards; it may be null, in which case connection events
     * are only logged.
     */
    private AdapterCallback callback;

    public Ty711Listener(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOpenResult(boolean result) {
        Log.d("Ty711Listener", "[onConnectedDevice] --->" + result);
        // The early return comes before setConnected, so with a null callback PosManager's
        // connected flag is not updated either.
        if (callback == null) return;
        // The flag is set before notifying, so a listener that reads PosManager inside
        // onPowerChanged already sees the new state.
        PosManager.getInstance().setConnected(result);
        callback.onPowerChanged(result);
    }

    @Override
    public void onDisconnected(boolean result) {
        Log.d("Ty711Listener", "[onDisconnectedDevice] --->" + result);
        if (callback == null) return;
        // The connected flag is cleared whatever the result value is; the result itself is passed
        // on to onScanStateChanged.
        PosManager.getInstance().setConnected(false);
        callback.onScanStateChanged(result);
    }

    @Override
    public void onCheckResult(boolean[] result) {
        Log.d("Ty711Listener" ,"[onUpdateWorkingKey] --->" + result);
    }

    @Override
    public void onMacResult(byte[] result) {
        Log.d("Ty711Listener","[onGetMacWithMKIndex] ---> " + result);
    }

    @Override
    public void onCardRead(HashMap result) {

    }

    @Override
    public void onServiceRequest(HashMap result) {
        // The map is ignored; this event always becomes error 102 asking the user to insert an IC
        // card.
        Log.e("Ty711Listener", "[onDownGradeTransaction] 降级交易");
        if (callback != null)
            callback.onError(102, "请插入IC卡");
    }

    @Override
    public void onTransactionComplete(HashMap result) {
        // A null or empty map is reported as error 101 before any key is read, so the later get
        // calls only run on a non-empty map.
        if (result == null || result.size() <= 0) {
            if (callback != null)
                callback.onError(101, "刷卡失败");
            return;
        }
        // Only "9000" counts as success; any other errorCode goes to handleErrorCode, which
        // reports it as error 100 and ends processing here.
        if (!result.get("errorCode").toString().equals("9000")) {
            // 刷卡出错
            handleErrorCode(result.get("errorCode").toString());
            return;
        }

        // 只记录字段名，不记录卡号、磁道、密码等敏感数据
        Iterator iter = result.entrySet().iterator();
        // Only the key names are collected, one per line, so no field values reach the log.
        StringBuilder sbTemp = new StringBuilder();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            sbTemp.append((String) entry.getKey() + "\n");
        }

        Log.d("Ty711Listener","[onReadCard] start================");
        Log.d("Ty711Listener","[onReadCard] = " + sbTemp.toString());
        Log.d("Ty711Listener","[onReadCard] end================");
        CardInfo cardInfo = new CardInfo();
        // An empty cardType is reported as error 101 and no card is delivered.
        if (TextUtils.isEmpty(result.get("cardType").toString())) {
            callback.onError(101, "刷卡失败");
            return;
        }
        // "01" maps to type 0 and "02" to type 2, and both carry the full chip data set.
        if (result.get("cardType").toString().equals("01") || result.get("cardType").toString().equals("02")) {
            if (result.get("cardType").toString().equals("01")) {
                cardInfo.setCardType(0);
            } else {
                cardInfo.setCardType(2);
            }
            String cardNo = result.get("cardNumber").toString();
            String track2 = result.get("encTrack2Ex").toString();
            // icData is later stored in the track3 slot and cardSeqNum in the expiry slot of
            // CardInfo.
            String iccdata = result.get("icData").toString();
            String cardSeq = result.get("cardSeqNum").toString();
            // pin stays null when the map has no "pin" key, and that null is passed to setPin.
            String pin = null;
            if (result.containsKey("pin")) {
                pin = result.get("pin").toString();
            }

            cardInfo.setCardNumber(cardNo);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
            cardInfo.setTrack3(iccdata);
            cardInfo.setExpiry(cardSeq);

        } else if (result.get("cardType").toString().equals("00")) {
            // "00" maps to type 1, and only the card number, pin and track2 are filled.
            cardInfo.setCardType(1);
            String cardNo = result.get("cardNumber").toString();
            String track2 = result.get("encTrack2Ex").toString();
            String pin = null;
            if (result.containsKey("pin")) {
                pin = result.get("pin").toString();
            }

            cardInfo.setCardNumber(cardNo);
            cardInfo.setPin(pin);
            cardInfo.setTrack2(track2);
        }
        // A cardType other than "00", "01" or "02" still reaches onCardRead, as a CardInfo with no
        // fields set by this method.
        if (callback != null) {
            callback.onCardRead(cardInfo);
        }
    }

    @Override
    public void onReady() {
        Log.d("Ty711Listener", "[onWaitingcard] --->");
        if (callback != null) {
            // The ready event is forwarded as onDisconnected.
            callback.onDisconnected();
        }
    }

    @Override
    public void onErrorReceived(HashMap result) {

    }

    /**
     * Translates a reader status code into a message: some codes share a message (for example
     * "0015" and "0016"), and unknown codes fall to the default. For "8004" the call is
     * onError(100, "输入超时"); the error code sent is 100 whatever the input code.
     */
    private void handleErrorCode(String code) {
        String errormsg;
        switch (code) {
            case "6A86":
                errormsg = "P1/P2 错误";
                break;
            case "6700":
                errormsg = "数据长度错误";
                break;
            case "6F00":
                errormsg = "数据无效";
                break;
            case "6D00":
                errormsg = "不支持的指令";
                break;
            case "6985":
                errormsg = "使用条件不满足（未打开透传通道）";
                break;
            case "9005":
                errormsg = "数据校验错误";
                break;
            case "8004":
                errormsg = "输入超时";
                break;
            case "8005":
                errormsg = "取消操作";
                break;
            case "8002":
                errormsg = "卡片通讯超时";
                break;
            case "8027":
                errormsg = "没有磁道信息";
                break;
            case "8028":
                errormsg = "PICC通讯失败";
                break;
            case "8501":
                errormsg = "PBOC应用选择失败";
                break;
            case "8502":
                errormsg = "PBOC获取卡片数据失败";
                break;
            case "8503":
                errormsg = "PBOC交易预处理失败";
                break;
            case "8504":
                errormsg = "PBOC读应用数据失败";
                break;
            case "8505":
                errormsg = "PBOC脱机数据认证失败";
                break;
            case "8506":
                errormsg = "PBOC应用初始化失败";
                break;
            case "8507":
                errormsg = "PBOC处理限制失败";
                break;
            case "8508":
                errormsg = "PBOC持卡人认证失败";
                break;
            case "8509":
                errormsg = "PBOC终端行为分析失败";
                break;
            case "8510":
                errormsg = "消费金额超过限额";
                break;
            case "800F":
                errormsg = "通讯失败(终端错误)";
                break;
            case "0010":
                errormsg = "指令超时";
                break;
            case "0011":
                errormsg = "取消刷卡";
                break;
            case "0015":
            case "0016":
                errormsg = "取消操作";
                break;
            case "0012":
                errormsg = "未知异常";
                break;
            case "0013":
            case "0014":
                errormsg = "获取pin失败";
                break;
            case "8012":
                errormsg = "IC卡交易认证失败，需要冲正";
                break;
            case "8025":
                errormsg = "SAM通讯失败";
                break;
            default:
                errormsg = "未知错误";
        }
        Log.e("Ty711Listener", "[handeErrorCode] code=" + code + "errormsg = " + errormsg);

        if (callback != null) {
            callback.onError(100, errormsg);
        }
    }

}
