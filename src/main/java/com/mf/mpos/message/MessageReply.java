/*
 * Wraps one received frame, or a negative error code from MessageComm with possibly null data, and
 * reads its fields through a cursor. getStatus decodes the two ASCII digits at offsets 8 and 9,
 * while each reader starts at offset 10 and moves index past the field it returns.
 */
package com.mf.mpos.message;

import com.mf.mpos.command.PosEnums.ResultCode;
import com.mf.mpos.util.HexUtil;

public class MessageReply {
    public byte[] data;

    /**
     * The payload starts right after the status digits at offsets 8 and 9.
     */
    int index = 10;

    public int len;

    public MessageReply(byte[] _data, int _len) {
        data = _data;
        len = _len;

        int lenn = len;
    }


    public ResultCode getStatus(){
        if(len<0)
            return MessageComm.toStatus(len);

        try{
            String stm = new String(data, 8, 2);
            // The digits select a ResultCode by ordinal, so "03" gives the fourth value;
            // non-digits or an out-of-range ordinal yield OTHERERR.
            int sta = Integer.parseInt(stm);
            return ResultCode.values()[sta];
        }catch (Exception e){
            return ResultCode.OTHERERR;
        }
    }

    /**
     * Converts raw bytes to string.
     *
     * @param buffer byte buffer
     * @param offset offset begin
     * @param length length to convert
     * @return converted string
     */
    String decodeString(byte[] buffer, int offset, int length)
    {
        return HexUtil.bytesToGbkString(buffer, offset, length);
    }

    public byte[] readBytes(int len){
        byte[] ret = new byte[len];
        HexUtil.copyRange(ret, 0, data, index, len);
        index +=len;
        return ret;
    }


    public boolean isAtEnd(){
        // The final two bytes of the frame are not payload.
        return index>=len-2;
    }

    public byte readByte(){
        byte ret = data[index];
        index +=1;
        return ret;
    }

    public byte[] readPrefixedBytes()
    {
        byte[] value = HexUtil.readLengthPrefixed(data, index);
        // Moves past the two prefix bytes as well as the value.
        index += 2;
        index += value.length;
        return value;
    }



    public String readString(boolean binaryEncoded)
    {
        byte[] value = readPrefixedBytes();
        if (binaryEncoded) {
            // The output buffer is twice the length of the packed input.
            byte[] bs = new byte[value.length*2];
            HexUtil.writeBcdField(value, 0, bs.length, 0, bs, 0);
            return decodeString(bs, 0, bs.length);
        }
        return decodeString(value, 0, value.length);
    }



}
