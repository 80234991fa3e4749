/*
 * Receives pinpad replies: the PIN block from the device and the MAC data answering
 * requestGetMacData.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.oaf.pinpad.PinBlock;
import com.melvelia.oaf.pinpad.PinpadMacData;

/**
 * Pinpad API Callback Interface
 *
 */
public interface CallBackPinpadInterface {
    void onReceivePinPadPinBlock(PinBlock pb);//密码键盘返回pinblock
    void onReceivePinpadMacData(PinpadMacData pmd);

}
