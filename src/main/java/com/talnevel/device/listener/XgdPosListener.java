/*
 * Forwards a reader SDK's callbacks to AdapterCallback. A search failure is reported as
 * onSearchResult(false, null), but only while AdapterState.scanning is set. A serial number goes
 * to onDeviceInfo, a MAC string goes to onWorkingKeyResult, and each SDK error goes to onError
 * with code 100. getCardNum exposes only the last six characters of the stored card number.
 */
package com.talnevel.device.listener;

import android.text.TextUtils;
import android.util.Log;

import com.nexgo.b.b_2;
import com.nexgo.b.c_2;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;

public class XgdPosListener implements b_2 {
    public boolean enabled = true;
    private String cardNum;
    private AdapterCallback callback;
    private String serialNumber;

    public XgdPosListener(AdapterCallback callback) {
        this.callback = callback;
    }

    public String getCardNum() {
        String card = null;
        // Returns null for an empty card number or one shorter than six characters. Otherwise it
        // returns the last six characters, so "1234567890" gives "567890".
        if (!TextUtils.isEmpty(cardNum) && cardNum.length() >= 6) {
            card = cardNum.substring(cardNum.length() - 6, cardNum.length());
            Log.d("XgdPosListener", "getCardNum: " + card);
        }
        return card;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void a(c_2 device) {
        Log.d("XgdPosListener", "onBtDeviceSearchFailed: ");
        // The device argument is ignored, and the failure is dropped unless a scan is in progress.
        if (callback != null && AdapterState.scanning) {
            callback.onSearchResult(false, null);
        }
    }

    @Override
    public void cG(String sn) {
        Log.d("XgdPosListener", "onGetSN: " + sn);
        if (callback != null) {
            callback.onDeviceInfo(sn);
        }
    }

    @Override
    public void cH(String mac) {
        Log.d("XgdPosListener", "onCalculatMAC: " + mac);
        if (callback != null) {
            callback.onWorkingKeyResult(mac);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // 错误返回码
        Log.d("XgdPosListener", "onError: " + code + "," + msg);
        if (callback != null) {
            // The SDK's own error code appears only in the log; the callback always receives 100
            // plus the message.
            callback.onError(100, msg);
        }
    }


}
