/*
 * Receives PinBlock and PinpadMacData events on the Android main thread through EventBus. It
 * forwards each one to the listener given to setCallback. With no listener set, the event is
 * dropped, though a PIN block is still logged first.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.apiv2.CallBackPinpadInterface;
import com.melvelia.oaf.pinpad.PinBlock;
import com.melvelia.oaf.pinpad.PinpadMacData;

public class PinCallBack {
    private CallBackPinpadInterface callBackPinInterface;

    /**
     * Logs the block as a binary string, or notes that it is absent. It forwards in every case, so
     * a listener can receive a PinBlock whose data is null.
     */
    public void onEventMainThread(PinBlock _pb) {
        if(_pb!=null){
            if(_pb.getpinblockdata() != null){
                LogUtils.debug("pinblock buffer-->", ByteUtils.hexByteArray2BinaryStr(_pb.getpinblockdata()));
            }
            else{
                LogUtils.debug("pinblock not exist");

            }
        }else{
            LogUtils.debug("pinblock null");

        }
        if (callBackPinInterface != null){
            callBackPinInterface.onReceivePinPadPinBlock(_pb);
        }
    }

    public void onEventMainThread(PinpadMacData _pm) {
        if (callBackPinInterface != null){
            callBackPinInterface.onReceivePinpadMacData(_pm);
        }
    }


    public void setCallback(CallBackPinpadInterface callback) {
        callBackPinInterface = callback;
    }
}
