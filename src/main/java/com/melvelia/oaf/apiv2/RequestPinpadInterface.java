/*
 * Pinpad commands that fetch a PIN block or MAC data; replies arrive through
 * CallBackPinpadInterface.
 */
package com.melvelia.oaf.apiv2;

/**
 * Pinpad API获取密钥
 *
 */
public interface RequestPinpadInterface {

    void requestGetPinBlock(int mode, int index,int timeout);
    void requestGetMacData(int key_index,int pad_mode, byte[] mac_data);

}
