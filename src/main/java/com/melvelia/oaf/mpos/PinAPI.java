/*
 * Builds pin pad command frames and posts them on the default EventBus as RequestData. One static
 * PinCallBack is shared by every instance and receives the PIN block and MAC replies. It hands
 * each reply to the listener stored by the latest setCallback, no matter which instance sent the
 * request.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.apiv2.CallBackPinpadInterface;
import com.melvelia.oaf.apiv2.RequestPinpadInterface;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;

import de.greenrobot.event.EventBus;

public class PinAPI implements RequestPinpadInterface {
    private CallBackPinpadInterface callback;

    private static PinCallBack mCallBack;

    /**
     * Creates the shared subscriber on first use and registers it only once, however many PinAPI
     * objects are built.
     */
    public PinAPI() {
        if(mCallBack == null)
            mCallBack = new PinCallBack();
        if(!EventBus.getDefault().isRegistered(mCallBack))
            EventBus.getDefault().register(mCallBack);
    }

    /**
     * Static, so it silences replies for every instance until setCallback gets a non-null listener
     * and registers the subscriber again.
     */
    public static void unRegister() {
        EventBus.getDefault().unregister(mCallBack);
    }

    private void writeData(byte[] cmd, byte[] data) {
        RequestData _rd = new RequestData(cmd, data);
        EventBus.getDefault().post(_rd);
    }

    private void writeData(byte[] cmd, byte[] data,int timeout) {
        RequestData _rd = new RequestData(cmd, data,timeout);
        EventBus.getDefault().post(_rd);
    }

    @Override
    public void requestGetMacData(int keyType, int keyIndex, byte[] data){
        byte[] cmd = PackageUtils.CMD_PIN_DATA_MAC;
       /*
        参数字段 			长度 				描述

         密钥类型 			1 byte

         索引 				1 byte

         明文数据长度 		2 bytes 			要获取数据mac 明文数据长度

         明文数据 			variable
         */
        byte len = ByteUtils.intByte(keyType);
        byte kid = ByteUtils.intByte(keyIndex);
        // Only the first two bytes from int2BCDByteArray are used. For 16 data bytes the frame is
        // keyType, keyIndex, two length bytes, then the data, 20 bytes in all.
        byte[] dataLen = ByteUtils.int2BCDByteArray(data.length);

        byte[] sendData = new byte[4+data.length];
        sendData[0] = len;
        sendData[1] = kid;
        sendData[2] = dataLen[0];
        sendData[3] = dataLen[1];

        for (int i = 0; i < data.length; i++) {
            sendData[i + 4] = data[i];
        }
        writeData(cmd, sendData, 10000);
    }


    @Override
    public void requestGetPinBlock(int pinPadSK, int timeout, int retry) {
        // Key type 4 and key index 12 are fixed; only pinPadSK, timeout and retry come from the
        // caller.
        byte type = ByteUtils.intByte(4);
        byte keyIdx = ByteUtils.intByte(12);
        byte timeoutPeriod = ByteUtils.intByte(timeout);
        byte pinpadSK = ByteUtils.intByte(pinPadSK);
        byte retryCount = ByteUtils.intByte(retry);

        byte[] sendData = new byte[5];

        sendData[0] = pinpadSK;
        sendData[1] = type;
        sendData[2] = keyIdx;
        sendData[3] = timeoutPeriod;
        sendData[4] = retryCount;

        // For timeout 60, byte 3 holds 60 and RequestData gets 60000.
        writeData(PackageUtils.CMD_PIN_BLOCK, sendData, timeout * 1000);

    }

    public void setCallback(CallBackPinpadInterface callback){
        // A null listener only unregisters; the old listener stays stored in the shared
        // subscriber.
        if(callback == null)
            unRegister();
        else{
            this.callback = callback;
            mCallBack.setCallback(this.callback);
            if(!EventBus.getDefault().isRegistered(mCallBack))
                EventBus.getDefault().register(mCallBack);
        }
    }
}
