/*
 * Builds and checks the framed packets exchanged with the terminal. CompositionPacket lays out a
 * header, length, version, command and data, then appends a tail: 4 MAC bytes plus 1 CRC byte, or
 * one CRC or XOR byte, chosen by the verify mode. On receive, ValidLength tests the framing,
 * Command extracts the two command bytes and VerifyValid recomputes the tail. The static DES_KEY,
 * replaceable through setDesKey, is shared by every MAC build and check.
 */
package zenmeza.qpos.Controller;

import zenmeza.qpos.Record.L;

import java.util.Arrays;

/*
 * 包的组成：
 * 统一头(1B)	长度(2B)	协议版本号(1B)	命令	DATA长度(2B)	DATA	校验
 * 包的验证方式：
 * 2：CRC
 * 3：MAC + CRC
 * 4：XOR
 */
public final class Packet {

    /**
     * Verify mode codes. -1 adds no tail, and the receive path then skips every structure test.
     */
    public static final int NO_Verify_NO_LENGTH = -1;
    /**
     * CRC verify
     */
    public static final int CRC_Verify = 2;
    /**
     * MAC verify
     */
    public static final int MAC_CRC_Verify = 3;
    /**
     * XOR verify
     */
    public static final int XOR_Verify = 4;

    /**
     * Static and shared: a key set through setDesKey affects all later MAC building and checking.
     */
    private static byte[] DES_KEY = DataUtil.HexStringToByteArray("8888888888888888");

    private static final byte HEADER_BYTE = (byte) 0x4d;
    private static final byte ProtocolVersion = 0x00;

    /**
     * 9 header-plus-opcode bytes are 4 header bytes (header, two length bytes, version) plus 5
     * opcode bytes (Flag, OCLA, OCINS, two data-length bytes). The tail of 5 is 4 MAC bytes plus 1
     * CRC byte.
     */
    public static final int HEADEROPCODE_LEN = 9;
    public static final int HEADER_LEN = 4;
    public static final int OPCODE_LEN = 5;
    public static final int TAILER_LEN = 5;
    public static final int HEADTAILER_LEN = 9;

    /**
     * 组包方式
     */
    public static byte[] CompositionPacket(final int Flag, final int OCLA, final int OCINS, byte[] DataField, int VerifyMode) {
        boolean isHasData = false;
        int DataNum = 0;
        if (DataField != null && DataField.length > 0) {
            isHasData = true;
            DataNum = DataField.length;
        }
        // Unknown modes get no tail and no check byte.
        int size = 0;
        if (VerifyMode == MAC_CRC_Verify) {
            size = OPCODE_LEN;
        } else if (VerifyMode == CRC_Verify || VerifyMode == XOR_Verify) {
            size = 1;
        }
        // Example: 3 data bytes in CRC mode give 9+3+1 = 13 bytes, and the length field holds
        // 5+3+1 = 9.
        byte[] packet = new byte[HEADEROPCODE_LEN + DataNum + size];

        packet[0] = HEADER_BYTE;// HEADER
        /**
         * 包长度，
         * 不包含头(4byte)
         * length (2byte)
         * 包括命令域+data域+校验域
         */
        int length = OPCODE_LEN + DataNum + size;
        // Big-endian length that counts every byte after the 4-byte header. Lengths above 65535 do
        // not fit the two bytes.
        packet[1] = (byte) (length / 256);
        packet[2] = (byte) (length % 256);
        packet[3] = ProtocolVersion;// 协议版本号
        packet[4] = (byte) Flag;
        packet[5] = (byte) OCLA;
        packet[6] = (byte) OCINS;
        packet[7] = (byte) (DataNum / 256);// Length of DataField
        packet[8] = (byte) (DataNum % 256);

        L.e("组包步骤1：" + DataUtil.byteArray2Hex(packet));
        //set dataField
        if(isHasData) {
            System.arraycopy(DataField, 0, packet, 9, DataNum);
            L.e("组包步骤2：" + DataUtil.byteArray2Hex(packet));
        }
        if(VerifyMode == MAC_CRC_Verify){
            // The MAC covers everything up to the start of the tail, so it is computed after the
            // data is copied. The CRC covers every byte but the last, including the MAC, so it
            // must come last.
            byte[] mac = calMAC(packet);
            if (mac != null && mac.length >= 4) {
                L.e("MAC:" + DataUtil.byteArray2Hex(mac));
                System.arraycopy(mac, 0, packet, packet.length - TAILER_LEN, 4);//MAC 放在 DATA 后面
                packet[packet.length-1] = calCRC(packet); //CRC 放在 MAC 后面
            }
            else
            {
                // On MAC failure a status code is returned instead of a packet.
                return DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR); //生成MAC错误
            }
        }
        else if(VerifyMode == CRC_Verify) {
            packet[packet.length-1] = calCRC(packet);
        }
        else if (VerifyMode == XOR_Verify)
        {
            // While the last slot is still zero, this XOR equals the value calCRC would give.
            packet[packet.length-1] = XorByteStream(packet, 0, packet.length);
        }
        L.e("组包结果：" + DataUtil.byteArray2Hex(packet));
        return packet;
    }

    /**
     * 组包方式
     */
    public static byte[] CompositionPacket(boolean iMac, byte[] packets, int VerifyMode) {
        //不需要洗包
        if (!iMac)
            return packets;

        boolean isHasData = false;
        int DataNum = 0;
        if (packets != null && packets.length > 0) {
            isHasData = true;
            DataNum = packets.length;
        }
        int size = 0;
        if (VerifyMode == MAC_CRC_Verify) {
            size = OPCODE_LEN;
        } else if (VerifyMode == CRC_Verify || VerifyMode == XOR_Verify) {
            size = 1;
        }

        // Wraps an existing body under only the 4-byte header. Example: a 7-byte body in CRC mode
        // gives 12 bytes, and the length field holds 8.
        byte[] packet = new byte[HEADER_LEN + DataNum + size];
        packet[0] = HEADER_BYTE;// HEADER
        /**
         * 包长度，
         * 不包含头(4byte)
         * length (2byte)
         * 包括data域+校验域
         */
        int length = DataNum + size;
        packet[1] = (byte) (length / 256);
        packet[2] = (byte) (length % 256);
        packet[3] = ProtocolVersion;// 协议版本号
        //set dataField
        if (isHasData)
            System.arraycopy(packets, 0, packet, HEADER_LEN, DataNum);
        if (VerifyMode == MAC_CRC_Verify) {
            byte[] mac = calMAC(packet);
            if (mac != null && mac.length >= 4) {
                L.e("MAC:" + DataUtil.byteArray2Hex(mac));
                System.arraycopy(mac, 0, packet, packet.length - TAILER_LEN, 4);//MAC 放在 DATA 后面
                packet[packet.length - 1] = calCRC(packet); //CRC 放在 MAC 后面
            } else {
                return DataUtil.IntToHex(StatusCode.SEND_MAC_ERROR); //生成MAC错误
            }
        } else if (VerifyMode == CRC_Verify) {
            packet[packet.length - 1] = calCRC(packet);
        } else if (VerifyMode == XOR_Verify) {
            packet[packet.length - 1] = XorByteStream(packet, 0, packet.length);
        }
        L.e("组包结果：" + DataUtil.byteArray2Hex(packet));
        return packet;
    }

    /**
     * 验证包的长度是否合法
     */
    public static boolean BaseValidLength(byte[] packets) {

        //数据为空或者数据包不全
        if (packets == null
                || packets.length < HEADTAILER_LEN) {
            return false;
        }

        // Expected total is 4 plus the length field: bytes 0x00 0x09 require exactly 13 bytes.
        int mLength = DataUtil.byteArrayToInt(packets[1]) * 256 + HEADER_LEN
                + DataUtil.byteArrayToInt(packets[2]);

        L.e("pack length：" + mLength);

        if (packets.length == mLength) // 包的长度合法
            return true;
        else
            return false;

    }

    public static boolean ValidLength(byte[] packets) {
        if (!BaseValidLength(packets)
                || packets[0] != HEADER_BYTE) { // 统一头正确
            return false;
        }
        // The data-length bytes at indexes 7 and 8 must fit inside the packet: with a data length
        // of 3, at least 12 bytes are needed.
        int mLength = DataUtil.byteArrayToInt(packets[7]) * 256
                + HEADEROPCODE_LEN + DataUtil.byteArrayToInt(packets[8]);
        L.e("pack data length：" + mLength);
        return packets.length >= mLength;
    }

    /**
     * Use for read data
     */

    public static byte[] Command(byte[] packets) {

        // Copies bytes 4 and 5, which are Flag and OCLA in a composed packet. The input needs at
        // least 6 bytes.
        byte[] mCommand = new byte[2];
        System.arraycopy(packets, 4, mCommand, 0, mCommand.length);

        return mCommand;
    }

    // 验证，传递byte包过来
    public static byte[] VerifyValid(byte[] packets, int verify_mode) {
        // Returns a status code as bytes. Unknown modes always pass.
        boolean result = true;
        switch (verify_mode) {

            case XOR_Verify:
                result = validXOR(packets);
                if (!result) {
                    return DataUtil.IntToHex(StatusCode.RECEIVE_XOR_FAILURE);//校验位错误
                }
                break;

            case CRC_Verify:
                result = validCRC(packets);
                if (!result) {
                    return DataUtil.IntToHex(StatusCode.RECEIVE_CRC_FAILURE); //校验位错误
                }
                break;

            case MAC_CRC_Verify:
                result = validMAC(packets);
                if (!result) {
                    return DataUtil.IntToHex(StatusCode.RECEIVE_MAC_FAILURE); //校验位错误
                }
                result = validCRC(packets);
                if (!result) {
                    return DataUtil.IntToHex(StatusCode.RECEIVE_CRC_FAILURE); //校验位错误
                }
                break;

            default:
                break;
        }

        return DataUtil.IntToHex(0);
    }

    private static boolean validMAC(byte[] packets) {

        // The MAC is recomputed over the same range the sender used. Only its first 4 bytes are
        // compared with the 4 stored just before the CRC byte.
        byte[] macCalced = calMAC(packets);

        byte[] macPacked = new byte[4];
        byte[] macCalcedNew = new byte[4];
        System.arraycopy(packets, packets.length - OPCODE_LEN, macPacked, 0, 4);
        System.arraycopy(macCalced, 0, macCalcedNew, 0, 4);

        if (Arrays.equals(macPacked, macCalcedNew)) {
            // valid mac
            L.e("MAC OK in received Packet");
            return true;
        } else {
            L.e("MAC Error in received Packet!!"
                    + "Should be : " + DataUtil.byteArray2Hex(macCalced)
                    + "~~Instead of: " + DataUtil.byteArray2Hex(macPacked));
            return false;
        }
    }

    private static byte[] calMAC(byte[] packets) {

        // Takes the bytes from the version byte up to the end of the data. In MAC mode with no
        // data, 14 bytes give lenData 6, padded to 8. When lenData is already a multiple of 8, a
        // whole zero block is appended, which leaves the XOR fold unchanged.
        int lenData = packets.length - HEADEROPCODE_LEN;
        lenData++;
        int NewLen = (lenData % 8);
        int nLen = 8 - NewLen + lenData;
        byte[] DataMAC = new byte[nLen];
        byte[] mac = new byte[8];
        // 从协议版本号开始取数据
        for (int i = 0; i < lenData; i++) {
            DataMAC[i] = packets[i + 3];
        }
        for (int i = lenData; i < nLen; i++) {
            DataMAC[i] = 0x00;
        }

        // Folds all blocks into 8 bytes by XOR, column by column, before the result is passed to
        // DES.encrypt with DES_KEY.
        for (int i = 0; i < nLen; i++) {
            int j = i % 8;
            mac[j] = (byte) (mac[j] ^ DataMAC[i]);
        }
        return DES.encrypt(DES_KEY, mac);
    }

    private static boolean validXOR(byte[] packets) {
        byte checked = packets[packets.length - 1];
        //toset the last byte 00 for only using xor
        packets[packets.length - 1] = 0;
        byte temp = XorByteStream(packets, 0, packets.length);
        packets[packets.length - 1] = checked;
        if (checked == temp) {
            // valid xor
            L.e("XOR OK in received Packet");
            return true;
        }  else {
            L.e("XOR Error in received Packet!!"
                    + "Should be : " + checked
                    + "~~Instead of: " + temp);
            return false;
        }
    }

    private static byte XorByteStream(byte[] msg, final int start, final int len) {
        byte ret = 0;
        for (int i=0; i<len; i++) {
            ret ^= msg[start + i];
        }
        return ret;
    }

    /**
     * 验证CRC
     */
    private static boolean validCRC(byte[] packets) {
        // calCRC skips the last byte, which holds the received check value.
        byte checked = calCRC(packets);
        byte checkeding = packets[packets.length - 1];
        if (checked == checkeding) {

            // valid crc
            L.e("CRC OK in received Packet");
            return true;
        }  else {
            L.e("CRC Error in received Packet, should be:" + checked+" instead of "+checkeding);
            return false;
        }
    }

    /**
     * 计算CRC检测值
     */
    public static byte calCRC(byte[] packet) {
        // XOR of every byte except the last, starting from the first byte.
        byte ret = packet[0];
        for (int i = 1; i < packet.length - 1; i++) {
            ret ^= packet[i];
        }
        return ret;
    }

    public static int getDataFieldLength(byte[] packet) {
        // Returns 0 when the packet fails ValidLength.
        return ValidLength(packet) ? (DataUtil.byteArrayToInt(packet[7]) * 256
                + DataUtil.byteArrayToInt(packet[8])) : 0;
    }

    /**
     * 跳过头，命令！
     */
    public static byte[] getSkipHEADEROPCODE(byte[] packet, int DataFieldPos,
                                             int DataFieldLen) {
        // Number set Position
        if (DataFieldPos + DataFieldLen + HEADEROPCODE_LEN < packet.length) {
            // The strict less-than requires at least one byte after the slice. In a 13-byte
            // packet, position 0 with length 3 passes (12 < 13), while position 1 with length 3
            // fails.
            byte[] getData = new byte[DataFieldLen];
            System.arraycopy(packet, DataFieldPos + HEADEROPCODE_LEN, getData, 0,
                    getData.length);
            return getData;
        } else {
            L.e("GetByte Packet len Overflow");
            return DataUtil.IntToHex(StatusCode.RECEIVE_DATA_LENGTH_ERROR);
        }
    }

    public static int getPacketStatus(byte[] packet) {
        // Index 6, which the receive path treats as the status byte.
        return DataUtil.byteArrayToInt(packet[6]);
    }

    /**
     * @param datafieldloaction 针对跳过开始字符，以data的初始位置为0
     */
    public static int getPacketData(byte[] packet, int datafieldloaction) {
        // The offset counts from the start of the data field at index 9. There is no bounds check,
        // so an offset past the end throws ArrayIndexOutOfBoundsException.
        return DataUtil.byteArrayToInt(packet[HEADEROPCODE_LEN
                + datafieldloaction]);
    }

    /**
     * 设置主密钥
     */
    public static boolean setDesKey(byte[] key) {
        if (key == null) {
            L.e("start TCK:null");
            return false;
        }
        L.e("start TCK length:" + key.length);

        if (key.length == 8) {
            // An 8-byte key is stored as the caller's array itself, so later changes to that array
            // change the key.
            DES_KEY = key;
        } else if (key.length == 16) {
            // A 16-byte key is folded by XORing its two halves: key[0] 0x11 with key[8] 0x01 gives
            // 0x10.
            byte[] tmp = new byte[8];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = (byte) (key[i] ^ key[8 + i]);
            }
            DES_KEY = tmp;
        } else {
            // Any other length leaves the previous key in place.
            L.e("TCK length error !");
            return false;
        }

        L.e("Current TCK updated");
        return true;
    }
}
