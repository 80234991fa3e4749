/*
 * Pairs a sequence number with a block of bytes; the array reference is stored as given.
 */
package com.pos.model;

public class BytePacket {
    private int sequence;
    private byte[] data;
    public BytePacket(int sequence, byte[] data){
        this.sequence = sequence;
        this.data = data;
    }
}
