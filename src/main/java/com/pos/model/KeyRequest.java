/*
 * Describes a track-encryption request made of a timeout, the master key index and the
 * EncryptionMode, whose getValue supplies the mode code.
 */
package com.pos.model;

import com.pos.device.CryptoEnums;

public class KeyRequest {
    private int timeout;//超时时间
    private int keyIndex;//密钥主索引值
    private CryptoEnums.EncryptionMode mode;//磁道加密模式

    public KeyRequest(int timeout, int keyIndex, CryptoEnums.EncryptionMode mode) {
        this.timeout = timeout;
        this.keyIndex = keyIndex;
        this.mode = mode;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public CryptoEnums.EncryptionMode getMode() {
        return mode;
    }
}
