/*
 * Bundles one encrypt or decrypt request, made of the cipher algorithm, the direction, the index
 * of the key and the data bytes, all fixed when it is built.
 */
package com.pos.model;

import com.pos.device.CryptoEnums;

public class CryptoData {

    private KeyModel.CipherAlgorithm algorithm;//算法
    private CryptoEnums.CryptoDirection direction;//加密方向
    private int keyIndex;//密钥的序号
    private byte[] data;//要加密的数据

    /**
     * The array is kept by reference, so later changes the caller makes to it show through
     * getData.
     */
    public CryptoData(KeyModel.CipherAlgorithm algorithm, CryptoEnums.CryptoDirection direction,
                      int keyIndex, byte[] data) {
        this.algorithm = algorithm;
        this.direction = direction;
        this.keyIndex = keyIndex;
        this.data = data;
    }

    public CryptoEnums.CryptoDirection getDirection() {
        return direction;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getData() {
        return data;
    }
}
