/*
 * Frames commands for a device link and unwraps the device's replies. getFinal encrypts a hex body
 * with 3DES under ConfigBean.cipher_key and appends a DES MAC computed with ConfigBean.mac_key.
 * getHearder wraps a hex string in a two-byte marker, a length byte, a device byte and a CRC16.
 * Incoming frames go the other way: delHeader checks and strips that envelope, then parseTunnel
 * (MAC-checked and decrypted) or parseRowData (plain) checks the status word. On an error status
 * both parsers return null after storing a code in the shared static CmdBaseBean.ERROR_CODE.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.business.utility.CRC16;
import com.quavovik.shoushua.business.utility.DES3Utils;
import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.Log_OC;
import com.quavovik.shoushua.jiaohang.bean.ConfigBean;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class GroupHeader {
    private static final String TAG = GroupHeader.class.getSimpleName();

    public static byte[] getFinal(String bodyStr){
        byte[] tag_74 = null;

        Log_OC.v(TAG,"安全通道加密之前数据:  "+bodyStr);

        String datas = null;
        try {
            // The body must be an even-length hex string; DES3_ECB_encrypt always adds a 0x80
            // marker and zero fill, so 5 body bytes become 8 bytes of ciphertext and 8 bytes
            // become 16.
            SecretKey key = DES3Utils.toDES3Key (HexTools.hexStringToBytes(ConfigBean.cipher_key));
            byte[] secBin = DES3Utils.DES3_ECB_encrypt(HexTools.hexStringToBytes(bodyStr),key);
            String secStr = HexTools.bytesToHexString(secBin);

            Log_OC.v(TAG,"安全通道加密数据： "+ secStr);

            // The MAC covers the ciphertext rather than the plain body, which is what parseTunnel
            // recomputes on the way back.
            byte[] macBin = DES3Utils.DES_CBC_MAC_8(secBin, HexTools.hexStringToBytes(ConfigBean.mac_key));
            String macStr = HexTools.bytesToHexString(macBin);

            Log_OC.v(TAG,"加密数据算出的MAC:  "+ macStr);

            datas = secStr + macStr;
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeySpecException | NoSuchPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        // The fixed hex prefix goes before the ciphertext and the 8-byte MAC, so the result is 4 +
        // ciphertext length + 8 bytes long.
        tag_74 = HexTools.hexStringToBytes("74020000"+ datas);
        return tag_74;
    }

    /**
     * 安全通道解密，处理9000和6f01
     * @param rowData
     */
    public static byte[] parseTunnel(byte[] rowData) {
        if (rowData.length==0)
            return null;
        byte[] responce_AAAA = new byte[]{(byte) 0x90, (byte) 0x00};
        byte[] sw1sw2 = CRC16.bytesSub(rowData, rowData.length - 2, 2);
        // Any status other than 90 00 is returned as the two raw status bytes rather than null.
        if (!Arrays.equals(responce_AAAA, sw1sw2))
            return CRC16.bytesSub(rowData, rowData.length - 2, 2);
        byte[] data = CRC16.bytesSub(rowData, 0, rowData.length - 2);
        // What precedes the status word is ciphertext followed by an 8-byte MAC over that
        // ciphertext.
        byte[] secData= CRC16.bytesSub(data,0,data.length-8);
        byte[] macData=CRC16.bytesSub(data,data.length-8,8);
        try {
            byte[] macDes = DES3Utils.DES_CBC_MAC_8(secData, HexTools.hexStringToBytes(ConfigBean.mac_key));
            if (Arrays.equals(macData,macDes)){
                SecretKey key = DES3Utils.toDES3Key (HexTools.hexStringToBytes(ConfigBean.cipher_key));
                data = DES3Utils.DES3_ECB_decrypt(secData,key);
                String datastr= HexTools.bytesToHexString(data);
                Log_OC.v(TAG,"get Response :"+datastr);
                // The plaintext still carries the 0x80 pad marker with the inner status just
                // before it; e.g. "0102039000800000" gives index 10, findCode "9000" and returned
                // data 01 02 03.
                int index=datastr.lastIndexOf("80");
                String findCode = datastr.substring(index-4,index);

                if (!findCode.equals("9000")){
                    if ("6f01".equals(findCode)){
                        // 有错误返回
                        data = CRC16.bytesSub(data,0,4);// 取错误码
                        CmdBaseBean.ERROR_CODE=""+CRC16.bytesToInt(data,0);
                        Log_OC.v(TAG,"ERROR_CODE: "+CmdBaseBean.ERROR_CODE);
                    }else {
                        CmdBaseBean.ERROR_CODE=findCode;
                        Log_OC.v(TAG,"after tunnel unFind:" + HexTools.bytesToHexString(data));
                    }
                    return null;
                }
                data=HexTools.hexStringToBytes(datastr.substring(0,index-4));
            }else {
                Log_OC.v(TAG,"MAC mismatch");
                return null;
            }
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
            // On a crypto exception, the stack trace is printed and data still holds the frame
            // minus its outer status word, which is what gets returned.
            e.printStackTrace();
        }
        Log_OC.v(TAG,"after tunnel :" + HexTools.bytesToHexString(data));
        return data;
    }

    /**
     * 不判断mac
     * @param rowData
     */
    public static byte[] parseRowData(byte[] rowData) {
        // Unlike parseTunnel, null input also gives null, and no MAC check or decryption takes
        // place.
        if (rowData == null || rowData.length==0)
            return null;
        byte[] tag_6f = CRC16.bytesSub(rowData, rowData.length - 2, 2);

        byte[] response_AAAA = new byte[]{(byte) 0x90, (byte) 0x00};
        if (!Arrays.equals(response_AAAA, tag_6f)){
            if (Arrays.equals(new byte[]{(byte) 0x6f, (byte) 0x01}, tag_6f)){
                // With status 6f 01, the four bytes just before the status are the error code; in
                // a 10-byte frame that is bytes 4 to 7.
                byte[] errorCode = CRC16.bytesSub(rowData, rowData.length - 6, 4);// 取错误码
                CmdBaseBean.ERROR_CODE=""+CRC16.bytesToInt(errorCode,0);
                Log_OC.v(TAG,"ERROR_CODE: "+CmdBaseBean.ERROR_CODE);
            }else {
                CmdBaseBean.ERROR_CODE=HexTools.bytesToHexString(tag_6f);
            }
            Log_OC.v(TAG,"Find error code:" + HexTools.bytesToHexString(tag_6f));
            return null;
        }else {
            rowData = CRC16.bytesSub(rowData, 0, rowData.length - 2);
            return rowData;
        }
    }

    /**
     * 协议头
     * @param data
     */
    public static byte[] getHearder(String data){
        byte[] header = new byte[]{0x5A,0x5B};
        // Only the text after the first 8 hex characters counts; e.g. 20 characters leave 6 bytes,
        // so the length is 2 + 6 + 4 = 12.
        byte[] datalen = HexTools.hexStringToBytes(data.substring(8, data.length()));
        byte[] headerLen = null;
        if (datalen.length==0) {
            int i = 2 + datalen.length+4;
            headerLen = CRC16.bytesFromInt(i);
        }else {
            int j = 2 + datalen.length + 4;
            headerLen = CRC16.bytesFromInt(j);
        }

        // Keeps bytes 2 and 3 of the int's byte form: byte 1 goes into the frame, and the low
        // nibble of byte 0 feeds the device byte.
        headerLen = CRC16.bytesSub(headerLen,2  ,2);

        // The device byte is that nibble plus 0x20 when CmdBaseBean.isInitiative is set, or minus
        // 0x80 otherwise, taken as the last byte of its int form.
        byte[] deviceId = CRC16.bytesFromInt(CmdBaseBean.isInitiative ? (headerLen[0] &0xF)+0x20:(headerLen[0] &0xF)-0x80);
        deviceId = CRC16.bytesSub(deviceId,3,1);

        byte[] bodys = HexTools.hexStringToBytes(data);
        byte[] body = CRC16.bytesAppend(header, new byte[]{headerLen[1],deviceId[0]});
        body = CRC16.bytesAppend(body, bodys);

        byte[] crc = CRC16.bytesToCrc16(body);
        // The CRC bytes are appended in swapped order, and delHeader swaps them back before
        // comparing.
        body = CRC16.bytesAppend(body, new byte[]{crc[1], crc[0]});

        return body;
    }

    /**
     *
     * @param binData  response 数据
     */
    public static byte[] delHeader(byte[] binData){
        // The CRC16 is recomputed over everything but the last two bytes and compared with those
        // two bytes in reverse order.
        byte[] crc = CRC16.bytesToCrc16(CRC16.bytesSub(binData, 0, binData.length-2));
        byte[] crc1 = new byte[]{binData[binData.length-1], binData[binData.length-2]};

        if (Arrays.equals(crc, crc1)){
            // Drops the 4-byte header and the 2-byte CRC; a CRC mismatch gives null.
            return CRC16.bytesSub(binData,4,binData.length-6);
        }
        return null;
    }

}
