package com.mf.mpos.message;

import com.mf.mpos.util.BytesUtils;
import com.mf.mpos.util.HexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageRequest {
    private final String TAG = "MessageSend";

    public int cmd;
    /**
     * -1 means not yet seeded; the first frame starts from a random value in 0 to 127.
     */
    public static int sequence = -1;
    List<byte[]> parts = new ArrayList<byte[]>();

    public MessageRequest(int cmd_)
    {
        cmd = cmd_;
    }

    /**
     * Adds the bytes of a string.
     *
     * @param string string value
     */
    public void addString(String string)
    {
        addChunk(BytesUtils.getBytes(string));
    }

    /**
     * Writes short value.
     *
     * @param value value to write
     */
    public void addShort(short value)
    {
        addChunk(new byte[]{(byte) (value >> 8 & 0xFF), (byte) (value & 0xFF)});
    }

    /**
     * Adds a string converted to length-prefixed bytes.
     *
     * @param encodePrefixedBytes value to write
     */
    public void addPackedString(String encodePrefixedBytes)
    {
        addChunk(HexUtil.toLengthPrefixed(encodePrefixedBytes));
    }

    public void addBytes(byte[] tagData){
        if(tagData!=null)
            addBytesCounted(tagData, tagData.length);
        else
            addBytesCounted(tagData, 0);
    }

    public void addBytesCounted(byte[] tagData, int len){
        addChunk(HexUtil.prefixLengthWithSize(tagData, len));
    }

    public void addByte(byte byt){
        addChunk(new byte[]{byt});
    }

    /**
     * Appends a chunk to the frame payload.
     *
     * @param bytes value to write
     */
    public void addChunk(byte[] bytes)
    {
        parts.add(bytes);
    }

    /**
     * Appends a copy of the first len bytes.
     *
     * @param bytes source bytes
     * @param len number of bytes to copy
     */
    public void addCopy(byte[] bytes, int len) {
        byte[] bs = new byte[len];
        HexUtil.copyBytes(bs, bytes, len);
        parts.add(bs);
    }

    public static void nextSequence(){
        if(sequence==-1){
            Random r = new Random();
            sequence = r.nextInt() & 0x007f;
        }

        // Sequence cycles through 0 to 127, matching the wrap check in receive.
        if(sequence==127) {
            sequence = 0;
        }else
            sequence+=1;
    }

    //return buffer's data length
    public int buildFrame(byte[] buffer){
        byte[] frameData = BytesUtils.concat(parts);
        int index = 0;
        buffer[0]=0x4d;
        buffer[1]=0x46;
        // The length field counts the type byte, the two command bytes, the sequence and the
        // payload, so an empty payload gives 4, sent as 0x00 0x04.
        int len = 4 + frameData.length;
        buffer[2] = MessageCodec.toBcd((len/100)&0xff);
        buffer[3] = MessageCodec.toBcd((len%100)&0xff);
        // Frame layout: "MF", BCD length, 0x2f, command high and low, sequence, payload, end byte
        // 2, checksum.
        buffer[4] = 0x2f;
        buffer[5] = (byte)((cmd/256)&0xff);
        buffer[6] = (byte)((cmd%256)&0xff);
        // Every build uses up a new sequence number, so a frame built twice carries different
        // numbers.
        nextSequence();
        buffer[7] = (byte)sequence;

        index = 8;
        if(frameData!=null){
            for(int i = 0; i < frameData.length; i++){
                buffer[index++] = frameData[i];
            }
        }
        buffer[index++]=2;

        // checksum covers everything after the "MF" header up to the end marker
        byte[] tempdata = new byte[index-2];
        int count = 0;
        for(int i = 2; i < index; i++){
            tempdata[count++] = buffer[i];
        }

        // Total length is the header, length, body and end marker plus this checksum byte.
        buffer[index] = MessageCodec.xorChecksum(tempdata, count);

        return index + 1;
    }

}
