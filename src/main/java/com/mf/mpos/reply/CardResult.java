package com.mf.mpos.reply;

import com.mf.mpos.command.Controller;
import com.mf.mpos.message.MessageReply;

import java.util.Locale;

/**
 * Result of card detection
 *
 */
public class CardResult extends TlvReply {
    /**
     * card type, see cardTypeText():
     * 0 取消
     * 1 刷卡
     * 2 插卡
     * 3 挥卡
     * 4 强制IC卡
     * 5 超时
     * 6 读卡错误
     */
    public int cardType;
    /**
     * PAN, card number
     */
    public String pan;
    /**
     * card expiration date
     */
    public String expiry;
    /**
     * 服务代码
     */
    public String serviceCode;
    /**
     * Track2: length.
     */
    public int track2Len;
    /**
     * Track3: length.
     */
    public int track3Len;
    /**
     * Track2: Data.
     */
    public String track2;
    /**
     * track3: data.
     */
    public String track3;

    /**
     * 数据随机数
     */
    public String randomData;

    /**
     * 明文长度
     */
    public int plainLen;
    /**
     * IC 卡数据
     */
    public String icData;

    /**
     * PAN 序列号
     */
    public String panSeqNo;

    /**
     * FallBack
     */
    public boolean fallback;

    /**
     * property pinLength:
     * length of pincode
     */
    public int pinLen;

    /**
     * pin密文
     */
    public String pinBlock;

    /**
     * 获取密钥序列号
     */
    public String ksn;

    /**
     * mac
     */
    public String mac;

    /**
     * MAC 随机数
     */
    public String macRandom;

    /**
     * 判断是明文还是加密,为true 是明文 为false是加密
     */
    public boolean trackIsPlain;

    /**
     * 卡名，没有为null
     */
    public String cardName;

    /**
     * Returns a string describing the card type
     *
     * @return card type string
     */
    public String cardTypeText() {
        // Every locale other than Locale.ENGLISH gets the Chinese texts, including en_US.
        if (!Controller.locale.equals(Locale.ENGLISH)) {
            switch (cardType) {
                case 0:
                    return "取消";
                case 1:
                    return "刷卡";
                case 2:
                    return "插卡";
                case 3:
                    return "挥卡";
                case 4:
                    return "强制IC卡";
                case 5:
                    return "超时";
                case 6:
                    return "读卡错误";
                default:
                    return String.format("用卡类型:%d", cardType);
            }
        } else {
            switch (cardType) {
                case 0:
                    return "Canceled";
                case 1:
                    return "Swipe card";
                case 2:
                    return "Insert card";
                case 3:
                    return "Swing card";
                case 4:
                    return "Force IC";
                case 5:
                    return "Timeout";
                case 6:
                    return "Error";
                default:
                    return String.format("Card Type:%d", cardType);
            }
        }
    }

    /**
     * Fills the fields from a reply packet
     */
    public void fillFrom(MessageReply packet) {
        // Status must be taken before parse, because parse consumes the prefixed block.
        header = packet.getStatus();
        parse(packet);
        cardType = intOf(Tag.cardType);
        pan = stringOf(Tag.pan);
        expiry = stringOf(Tag.expData);
        serviceCode = stringOf(Tag.serviceCode);
        // Lengths come from their own tags and are used below to trim the hex track strings.
        track2Len = intOf(Tag.track2Len);
        track3Len = intOf(Tag.track3Len);
        track2 = hexOf(Tag.track2);
        track3 = hexOf(Tag.track3);
        randomData = stringOf(Tag.randomdata);
        plainLen = intOf(Tag.plaintlen);
        icData = hexOf(Tag.icData);
        panSeqNo = hexOf(Tag.pansn);
        fallback = boolOf(Tag.fallback);
        pinLen = intOf(Tag.pinLen);
        pinBlock = hexOf(Tag.pinblock);
        ksn = stringOf(Tag.ksn);
        mac = stringOf(Tag.mac);
        macRandom = stringOf(Tag.macrandom);
        trackIsPlain = boolOf(Tag.trackisplain);
        cardName = stringOf(Tag.cardname);
        // Track trimming applies only to plain tracks; track2Len counts characters of the hex
        // string, so a length of 37 keeps the first 37 hex digits.
        if (trackIsPlain) {
            if (track2 != null && track2.length() > track2Len) {
                track2 = track2.substring(0, track2Len);
            }

            if (track3 != null && track3.length() > track3Len) {
                track3 = track3.substring(0, track3Len);
            }
        }

    }

    @Override
    public String toString() {
        // Throws if header is null, since dumpText reads its description.
        return dumpText(this);
    }

    /**
     * Formats all properties of the card result for display
     */
    public static String dumpText(CardResult cr) {
        StringBuilder info = new StringBuilder();
        // Dumps only the first group of fields; ksn, mac and cardName are left out.
        info.append("通讯结果:" + cr.header.getDescription()+"\n");// Communication results
        info.append("用卡类型:" + cr.cardType+"\n");// Card Type
        info.append("用卡类型说明:" + cr.cardTypeText()+"\n");// Card Type Description
        info.append("是否FallBack:" + (cr.fallback ? "是" : "否")+"\n");//Is the FallBack
        info.append("主账号:" + cr.pan+"\n");// Primary Account Number
        info.append("卡有效期:" + cr.expiry+"\n");// Valid Period
        info.append("服务代码:" + cr.serviceCode+"\n");// Service Code
        info.append("二磁道长度:" + cr.track2Len+"\n");// Track 2 Length
        info.append("磁道二信息:" + cr.track2+"\n");// Track 2 Data
        info.append("三磁道长度:" + cr.track3Len+"\n");// Track 3 Length
        info.append("磁道三信息:" + cr.track3+"\n");// Track 3 Data
        info.append("数据随机数:" + cr.randomData+"\n");// Data random number
        info.append("卡片序列号:" + cr.panSeqNo+"\n");// Card serial number
        info.append("IC卡数据:" + cr.icData+"\n");// IC Card Data
        info.append("PIN长度:" + cr.pinLen+"\n");// PIN Length
        info.append("PIN密文:" + cr.pinBlock+"\n");// PIN ciphertext
        return info.toString();
    }

    /**
     * Enumerates the tag values used in the card result tag, length, value format
     */
    public enum Tag {
        cardType(0x01),
        pan(0x02),
        expData(0x03),
        serviceCode(0x04),
        track2Len(0x05),
        track3Len(0x06),
        /**
         * The byte casts are redundant; the constructor casts every int value to byte anyway.
         */
        track2((byte)0x07),
        track3((byte)0x08),
        randomdata((byte)0x09),
        plaintlen((byte)0x0A),
        icData((byte)0x0B),
        fallback((byte)0x0C),
        pinLen((byte)0x0D),
        pinblock((byte)0x0E),
        pansn((byte)0x0F),
        ksn((byte)0x10),
        mac((byte)0x11),
        macrandom((byte)0x12),
        trackisplain((byte)0x14),
        cardname((byte)0x15),
        /**
         * 0xFF becomes byte -1 when stored.
         */
        Max(0xFF);


        byte code;
        Tag(int value){
            code = (byte)value;
        }
        byte getCode() {
            return code;
        }
    }
}
