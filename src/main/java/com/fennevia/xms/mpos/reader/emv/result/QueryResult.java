package com.fennevia.xms.mpos.reader.emv.result;

import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;

/** Q交易结果 */
public class QueryResult {

    /**
     * 脱机请求结果
     */
    private ReaderCallbacks.OfflineResult status = ReaderCallbacks.OfflineResult.FAILURE;

    /**
     * 发卡脚本处理结果
     */
    private String issuerScript = "";

    /**
     * 主账号
     */
    private String pan = "";

    /**
     * 第二磁道数据
     */
    private String track2 = "";

    /**
     * 卡片序列号
     */
    private String panSequence = "000";

    /**
     * 卡片有效期
     */
    private String expDate = "";

    /**
     * App Label
     */
    private String appLabel = "";

    /**
     * 持卡人姓名
     */
    private String cardHolderName = "";

    /**
     * Starts as FAILURE, so the result never has a null status unless one is set.
     */
    public ReaderCallbacks.OfflineResult getStatus() {
        return status;
    }

    public void setStatus(ReaderCallbacks.OfflineResult status) {
        this.status = status;
    }

    /**
     * get issuerScript
     *
     * @return <String> 发卡行脚本结果
     */
    public String getIssuerScript() {
        // Uppercase or lowercase hex depends on ByteConverter; empty when FF56 was absent.
        return issuerScript;
    }

    /**
     * set issuerScript
     *
     * @param issuerScript 发卡行脚本结果
     */
    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }

    /**
     * get pan
     *
     * @return <String> 主账号
     */
    public String getPan() {
        // Empty string, not null, when FF03 is absent; decoded with the platform default charset.
        return pan;
    }

    /**
     * set pan
     *
     * @param pan 主账号
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * get track2
     *
     * @return <String> 磁道2数据
     */
    public String getTrack2() {
        return track2;
    }

    /**
     * set track2
     *
     * @param track2 磁道2数据
     */
    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    /**
     * get panSeq
     *
     * @return <String> 卡片序列号
     */
    public String getPanSequence() {
        // "000" unless the reply carries 5F34.
        return panSequence;
    }

    /**
     * set panSeq
     *
     * @param panSequence 卡片序列号
     */
    public void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    /**
     * get expDate
     *
     * @return <String> 卡片有效期
     */
    public String getExpDate() {
        // The full 5F24 value is kept here, unlike the four-character expiry in the other result
        // classes.
        return expDate;
    }


    /**
     * set expDate
     *
     * @param expDate 卡片有效期
     */
    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    /**
     * get appLabel
     *
     * @return <String> 应用标签
     */
    public String getAppLabel() {
        // Filled from tag FF24.
        return appLabel;
    }


    /**
     * set appLabel
     *
     * @param appLabel 应用标签
     */
    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * get cardHolderName
     *
     * @return <String> 卡片持有者
     */
    public String getCardHolderName() {
        // Empty when 5F20 is absent or cannot be decoded as GBK.
        return cardHolderName;
    }


    /**
     * set cardHolderName
     *
     * @param cardHolderName 卡片持有者
     */
    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }
}
