/*
 * Four callbacks, each pairing its input with the callback that receives the result. Key blocks go
 * with a status callback, a string with a random callback, crypto data with a crypto callback, and
 * raw bytes plus a key scheme with a MAC callback.
 */
package com.zalratec.core.callback;

import com.zalratec.core.callback.CryptoCallback;
import com.zalratec.core.callback.MacCallback;
import com.zalratec.core.callback.RandomCallback;
import com.zalratec.core.callback.StatusCallback;
import com.pos.device.CryptoEnums;
import com.pos.model.CryptoData;
import com.pos.model.KeyModel;

import java.util.List;

public interface ReadCallback{
    /**
     * 获取tag返回结果
     */
    void onTagsResult(int funcType, List<KeyModel.KeyBlock> keyBlocks, StatusCallback callback);
    /**
     * 获取返回结果
     */
    void onStringResult(String data, RandomCallback callback);
    /**
     * 获取返回结果
     */
    void onDataResult(CryptoData data, CryptoCallback callback);
    /**
     * 获取返回结果
     */
    void onReadResult(int funcType, CryptoEnums.KeyScheme keyScheme, byte[] data, MacCallback callback);

}
