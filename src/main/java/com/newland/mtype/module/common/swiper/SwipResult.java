package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

/**
 * What a card read gave: the tracks (plain or encrypted), the account and its expiry, and the
 * KSN, PIN block and MAC when the reader made them.
 */
public class SwipResult {

    private final SwipResultType rsltType;
    private SwiperReadModel[] readModels;
    private ModuleType readModule;
    private byte[] firstTrackData;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private byte[] trackData;
    private byte[] ksn;
    private byte[] extInfo;
    private Account account;
    private String validDate;
    private String serviceCode;
    private byte[] pinData;
    private String serialNo;
    private byte[] mac;

    public SwipResult(SwipResultType rsltType) {
        this.rsltType = rsltType;
    }

    public SwipResult(SwiperReadModel[] readModels, ModuleType readModule, byte[] firstTrackData,
                      byte[] secondTrackData, byte[] thirdTrackData, byte[] trackData, byte[] ksn,
                      byte[] extInfo, Account account, String validDate) {
        this.rsltType = SwipResultType.SUCCESS;
        this.readModels = readModels;
        this.readModule = readModule;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.trackData = trackData;
        this.ksn = ksn;
        this.extInfo = extInfo;
        this.account = account;
        this.validDate = validDate;
    }

    public SwipResult(byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData,
                      String cardNo, String validDate, String serviceCode, byte[] pinData,
                      byte[] ksn, String serialNo, byte[] mac) {
        this.rsltType = SwipResultType.SUCCESS;
        this.readModule = ModuleType.COMMON_SWIPER;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.account = new Account(cardNo, "");
        this.validDate = validDate;
        this.serviceCode = serviceCode;
        this.pinData = pinData;
        this.ksn = ksn;
        this.serialNo = serialNo;
        this.mac = mac;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public SwiperReadModel[] getReadModels() {
        return readModels;
    }

    public ModuleType getReadModule() {
        return readModule;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public byte[] getTrackData() {
        return trackData;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getExtInfo() {
        return extInfo;
    }

    public Account getAccount() {
        return account;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public byte[] getPinData() {
        return pinData;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public byte[] getMac() {
        return mac;
    }
}
