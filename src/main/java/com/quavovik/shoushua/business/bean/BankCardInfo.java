package com.quavovik.shoushua.business.bean;

import com.quavovik.shoushua.business.utility.HexTools;
import com.quavovik.shoushua.business.utility.TlvUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Card and transaction data from one card read. getBeginTrade in CmdBeginTrade fills each field
 * with the hex text of one TLV value. Amounts, dates and names therefore stay as hex digits, not
 * parsed numbers or decoded text. getField55Data turns a chosen subset back into bytes.
 */
public class BankCardInfo implements Serializable {
    /**
     * Track 2 and track 3 hold tags 57 and 58 as read, without any unpacking.
     */
    private String encyTrack2;//二磁道数据
    private String encyTrack3;//三磁道数据
    /**
     * getBeginTrade removes every 'f' and 'd' before storing, so padding such as 1234567890123f is
     * kept as 1234567890123.
     */
    private String cardNum;//主账号
    /**
     * Holds four hex digits when the card returns six, e.g. 123456 is kept as 1234; any other
     * length is stored as read.
     */
    private String expDate;//卡有效期
    /**
     * Carries an extra leading 0, so a one-byte value 01 is stored as the three characters 001.
     */
    private String cardSn;//卡序列号
    private String ARQC;//ARQC
    private String CID;//密文信息数据
    private String issuAppData;//发卡行应用数据
    private String unPreData;//不可预知数
    private String ATC;//应用交易计数器
    private String TVR;//终端验证结果
    /**
     * Date and time come from tags 9a and 9f21; only the date goes into field 55.
     */
    private String transDate;//交易日期
    private String transTime;//交易时间
    private String transType;//交易类型
    /**
     * Amount from 9f02 as hex digits, e.g. 000000000100 for the value getTrade pads 100 to.
     */
    private String transAmount;//交易金额
    private String currCode;//交易货币代码
    private String AIP;//应用交互特征
    private String termCode;//终端国家代码
    private String otherAmount;//其他金额
    private String termCap;//终端能力
    private String CVM;//持卡人验证方法结果
    private String termType;//终端类型
    private String IFS;//终端接口设备的序列号
    private String AID;//应用ID
    /**
     * Filled from tag 9f07. Field 55 sends applicationVersion (9f09) under 9F09, not this field.
     */
    private String appVersion;//应用版本号
    private String transSequCnt;//交易序列计数器
    private String cardProdIden;//卡产品标识信息
    private String TSI;//交易状态信息
    /**
     * Label and preferred name are the hex of the raw bytes from tags 50 and 9f12, not decoded
     * text.
     */
    private String applLabel;//应用标签
    private String applName;//应用首选名称


    /**
     * Hex of tag df31 from the card read.
     */
    private String result;





    /**
     * Hex of tag 5f20; the name bytes are not decoded here.
     */
    private String cardHolderName;




    /**
     * Hex of tag 9f6c.
     */
    private String cardTransQuality;


    private String authCode;// 授权码




    private String authTransactionCode;//授权交易码
    /**
     * Filled from tag 91 by getBeginTrade.
     */
    private String arpc;//来自主机的授权响应密码
    /**
     * Filled from tag 99 by getBeginTrade and kept as hex text.
     */
    private String encryptPin;//加密后 PIN


    private String merchantName;//商家名称
    /**
     * Filled from tag 9f09; this field, not appVersion, is what field 55 carries as 9F09.
     */
    private String applicationVersion;//应用版本号

    /**
     * Hex of tag 9f39 from the card read.
     */
    private String readCardMode;


    /**
     * Builds the field 55 hex string from 21 of the stored values. Each getter is read back
     * through hexStringToBytes, so every value must be the even-length hex text that getBeginTrade
     * produced. Track data, card number, expiry, TSI, labels and transaction time are not part of
     * it.
     */
    public static String getField55Data(BankCardInfo bankCardInfo) {
        // HashMap keeps no insertion order, so the order of the puts below has no effect; the tag
        // array passed to encodeTlvExclusive is the only ordering input.
        HashMap<String, byte[]> map = new HashMap<>();
        map.put("9F26", HexTools.hexStringToBytes(bankCardInfo.getARQC()));
        map.put("9F27", HexTools.hexStringToBytes(bankCardInfo.getCID()));
        map.put("9F10", HexTools.hexStringToBytes(bankCardInfo.getIssuAppData()));
        map.put("9F37", HexTools.hexStringToBytes(bankCardInfo.getUnPreData()));
        map.put("9F36", HexTools.hexStringToBytes(bankCardInfo.getATC()));
        map.put("95", HexTools.hexStringToBytes(bankCardInfo.getTVR()));
        map.put("9A", HexTools.hexStringToBytes(bankCardInfo.getTransDate()));
        map.put("9C", HexTools.hexStringToBytes(bankCardInfo.getTransType()));
        map.put("9F02", HexTools.hexStringToBytes(bankCardInfo.getTransAmount()));
        map.put("5F2A", HexTools.hexStringToBytes(bankCardInfo.getCurrCode()));
        map.put("82", HexTools.hexStringToBytes(bankCardInfo.getAIP()));
        map.put("9F1A", HexTools.hexStringToBytes(bankCardInfo.getTermCode()));
        map.put("9F03", HexTools.hexStringToBytes(bankCardInfo.getOtherAmount()));
        map.put("9F33", HexTools.hexStringToBytes(bankCardInfo.getTermCap()));
        map.put("9F34", HexTools.hexStringToBytes(bankCardInfo.getCVM()));
        map.put("9F35", HexTools.hexStringToBytes(bankCardInfo.getTermType()));
        map.put("84", HexTools.hexStringToBytes(bankCardInfo.getAID()));
        map.put("9F41", HexTools.hexStringToBytes(bankCardInfo.getTransSequCnt()));
        // 9F09 comes from applicationVersion, not appVersion, which holds tag 9f07.
        map.put("9F09", HexTools.hexStringToBytes(bankCardInfo.getApplicationVersion()));
        map.put("9F1E", HexTools.hexStringToBytes(bankCardInfo.getIFS()));
        map.put("9F63", HexTools.hexStringToBytes(bankCardInfo.getCardProdIden()));
        // Map keys and this array must be spelled identically, upper case included, because map
        // lookups are exact string matches. getBeginTrade uses lower-case keys in its own map.
        byte[] field55 = TlvUtils.encodeTlvExclusive(map, new String[]{"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C",
                "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "84", "9F41", "9F09", "9F1E", "9F63"});
        return HexTools.bytesToHexString(field55);
    }

    public BankCardInfo() {

    }


    /**
     * @return the readCardMode
     */
    public String getReadCardMode() {
        return readCardMode;
    }


    /**
     * @param readCardMode the readCardMode to set
     */
    public void setReadCardMode(String readCardMode) {
        this.readCardMode = readCardMode;
    }


    /**
     * @return the fallback
     */
    public String getFallback() {
        return fallback;
    }


    /**
     * @param fallback the fallback to set
     */
    public void setFallback(String fallback) {
        this.fallback = fallback;
    }


    // tag=41,是否 FallBack 刷卡
    private String fallback;


    /**
     * @return the encyTrack2
     */
    public String getEncyTrack2() {
        return encyTrack2;
    }


    /**
     * @param encyTrack2 the encyTrack2 to set
     */
    public void setEncyTrack2(String encyTrack2) {
        this.encyTrack2 = encyTrack2;
    }


    /**
     * @return the encyTrack3
     */
    public String getEncyTrack3() {
        return encyTrack3;
    }


    /**
     * @param encyTrack3 the encyTrack3 to set
     */
    public void setEncyTrack3(String encyTrack3) {
        this.encyTrack3 = encyTrack3;
    }


    /**
     * @return the cardNum
     */
    public String getCardNum() {
        return cardNum;
    }


    /**
     * @param cardNum the cardNum to set
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }


    /**
     * @return the expDate
     */
    public String getExpDate() {
        return expDate;
    }


    /**
     * @param expDate the expDate to set
     */
    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }


    /**
     * @return the cardSn
     */
    public String getCardSn() {
        return cardSn;
    }


    /**
     * @param cardSn the cardSn to set
     */
    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }


    /**
     * @return the ARQC
     */
    public String getARQC() {
        return ARQC;
    }


    /**
     * @param ARQC the ARQC to set
     */
    public void setARQC(String ARQC) {
        this.ARQC = ARQC;
    }


    /**
     * @return the CID
     */
    public String getCID() {
        return CID;
    }


    /**
     * @param CID the CID to set
     */
    public void setCID(String CID) {
        this.CID = CID;
    }


    /**
     * @return the issuAppData
     */
    public String getIssuAppData() {
        return issuAppData;
    }


    /**
     * @param issuAppData the issuAppData to set
     */
    public void setIssuAppData(String issuAppData) {
        this.issuAppData = issuAppData;
    }


    /**
     * @return the unPreData
     */
    public String getUnPreData() {
        return unPreData;
    }


    /**
     * @param unPreData the unPreData to set
     */
    public void setUnPreData(String unPreData) {
        this.unPreData = unPreData;
    }


    /**
     * @return the aTC
     */
    public String getATC() {
        return ATC;
    }


    /**
     * @param aTC the aTC to set
     */
    public void setATC(String aTC) {
        ATC = aTC;
    }


    /**
     * @return the tVR
     */
    public String getTVR() {
        return TVR;
    }


    /**
     * @param tVR the tVR to set
     */
    public void setTVR(String tVR) {
        TVR = tVR;
    }


    /**
     * @return the transDate
     */
    public String getTransDate() {
        return transDate;
    }


    /**
     * @param transDate the transDate to set
     */
    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }


    /**
     * @return the transTime
     */
    public String getTransTime() {
        return transTime;
    }


    /**
     * @param transTime the transTime to set
     */
    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }


    /**
     * @return the transType
     */
    public String getTransType() {
        return transType;
    }


    /**
     * @param transType the transType to set
     */
    public void setTransType(String transType) {
        this.transType = transType;
    }


    /**
     * @return the transAmount
     */
    public String getTransAmount() {
        return transAmount;
    }


    /**
     * @param transAmount the transAmount to set
     */
    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }


    /**
     * @return the currCode
     */
    public String getCurrCode() {
        return currCode;
    }


    /**
     * @param currCode the currCode to set
     */
    public void setCurrCode(String currCode) {
        this.currCode = currCode;
    }


    /**
     * @return the aIP
     */
    public String getAIP() {
        return AIP;
    }


    /**
     * @param aIP the aIP to set
     */
    public void setAIP(String aIP) {
        AIP = aIP;
    }


    /**
     * @return the termCode
     */
    public String getTermCode() {
        return termCode;
    }


    /**
     * @param termCode the termCode to set
     */
    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }


    /**
     * @return the otherAmount
     */
    public String getOtherAmount() {
        return otherAmount;
    }


    /**
     * @param otherAmount the otherAmount to set
     */
    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }


    /**
     * @return the termCap
     */
    public String getTermCap() {
        return termCap;
    }


    /**
     * @param termCap the termCap to set
     */
    public void setTermCap(String termCap) {
        this.termCap = termCap;
    }


    /**
     * @return the cVM
     */
    public String getCVM() {
        return CVM;
    }


    /**
     * @param cVM the cVM to set
     */
    public void setCVM(String cVM) {
        CVM = cVM;
    }


    /**
     * @return the termType
     */
    public String getTermType() {
        return termType;
    }


    /**
     * @param termType the termType to set
     */
    public void setTermType(String termType) {
        this.termType = termType;
    }


    /**
     * @return the iFS
     */
    public String getIFS() {
        return IFS;
    }


    /**
     * @param iFS the iFS to set
     */
    public void setIFS(String iFS) {
        IFS = iFS;
    }


    /**
     * @return the aID
     */
    public String getAID() {
        return AID;
    }


    /**
     * @param aID the aID to set
     */
    public void setAID(String aID) {
        AID = aID;
    }


    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }


    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    /**
     * @return the transSequCnt
     */
    public String getTransSequCnt() {
        return transSequCnt;
    }


    /**
     * @param transSequCnt the transSequCnt to set
     */
    public void setTransSequCnt(String transSequCnt) {
        this.transSequCnt = transSequCnt;
    }


    /**
     * @return the cardProdIden
     */
    public String getCardProdIden() {
        return cardProdIden;
    }


    /**
     * @param cardProdIden the cardProdIden to set
     */
    public void setCardProdIden(String cardProdIden) {
        this.cardProdIden = cardProdIden;
    }


    /**
     * @return the tSI
     */
    public String getTSI() {
        return TSI;
    }


    /**
     * @param tSI the tSI to set
     */
    public void setTSI(String tSI) {
        TSI = tSI;
    }

    public String getApplLabel() {
        return applLabel;
    }


    public void setApplLabel(String applLabel) {
        this.applLabel = applLabel;
    }


    public String getApplName() {
        return applName;
    }


    public void setApplName(String applName) {
        this.applName = applName;
    }

    public String getResult() {
        return result;
    }


    public void setResult(String result) {
        this.result = result;
    }










    public String getCardHolderName() {
        return cardHolderName;
    }


    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }





    public String getCardTransQuality() {
        return cardTransQuality;
    }


    public void setCardTransQuality(String cardTransQuality) {
        this.cardTransQuality = cardTransQuality;
    }


    public String getAuthCode() {
        return authCode;
    }


    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }









    public String getAuthTransactionCode() {
        return authTransactionCode;
    }


    public void setAuthTransactionCode(String authTransactionCode) {
        this.authTransactionCode = authTransactionCode;
    }


    public String getArpc() {
        return arpc;
    }


    public void setArpc(String arpc) {
        this.arpc = arpc;
    }


    public String getEncryptPin() {
        return encryptPin;
    }


    public void setEncryptPin(String encryptPin) {
        this.encryptPin = encryptPin;
    }


    public String getMerchantName() {
        return merchantName;
    }


    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }


    public String getApplicationVersion() {
        return applicationVersion;
    }


    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
