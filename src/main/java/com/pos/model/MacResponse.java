/*
 * Pairs a MAC key index with the MAC bytes, which getMacData reads back.
 */
package com.pos.model;

public class MacResponse {
    private int macKeyIndex;
    private byte[] macData;

    public MacResponse(int macKeyIndex, byte[] macData) {
        this.macKeyIndex = macKeyIndex;
        this.macData = macData;
    }

    public byte[] getMacData() {
        return macData;
    }
}
