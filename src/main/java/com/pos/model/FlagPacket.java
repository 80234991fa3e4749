/*
 * Pairs a validity flag with a payload array, stored as given.
 */
package com.pos.model;

public class FlagPacket {
    private boolean valid;
    private byte[] payload;
    public FlagPacket(boolean valid, byte[] payload){
        this.valid = valid;
        this.payload = payload;
    }
}
