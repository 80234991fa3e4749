/*
 * Holds eight process-wide byte settings in static fields. CommandTableImpl.applyCommandFormat
 * writes them from bytes 4 to 11 of a command format, and callers read them through the static
 * getters. Because the fields are static, applying a format to any table changes the values that
 * every reader sees.
 */
package com.cylalix.device.config;

/**
 * 设备相关配置
 */
public class DeviceConfig {

    /**
     * Fields are declared in format byte order: swipeCardP2 takes byte 4, and each following field
     * takes the next byte, up to trackAsciiFlag at byte 11.
     */
    private static byte swipeCardP2 = (byte) 0x00;
    private static byte swipeRandomLength = (byte) 0x00;
    private static byte swipeDowngradeFlagLength = (byte) 0x00;
    private static byte pinTimeoutLength = (byte) 0x00;
    private static byte pinRandomLength = (byte) 0x00;
    private static byte paramSix = (byte) 0x00;
    /**
     * Only batchFlowNumTag and trackAsciiFlag start non-zero, so they keep these defaults until a format is
     * applied.
     */
    private static byte batchFlowNumTag = (byte) 0x07;
    private static byte trackAsciiFlag = (byte) 0x01;

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public DeviceConfig() {

    }

    public static byte getPinRandomLength() {
        return pinRandomLength;
    }

    public static byte getParamSix() {
        return paramSix;
    }

    public static byte getBatchFlowNumTag() {
        return batchFlowNumTag;
    }

    public static byte getTrackAsciiFlag() {
        return trackAsciiFlag;
    }

    public static byte getSwipeCardP2() {
        return swipeCardP2;
    }

    public static byte getSwipeRandomLength() {
        return swipeRandomLength;
    }

    public static byte getSwipeDowngradeFlagLength() {
        return swipeDowngradeFlagLength;
    }

    public static byte getPinTimeoutLength() {
        return pinTimeoutLength;
    }

    /**
     * Setters store any byte as given, with no range check. Values parsed from FF arrive as -1.
     */
    public static void setTrackAsciiFlag(byte trackAsciiFlag) {
        DeviceConfig.trackAsciiFlag = trackAsciiFlag;
    }

    public static void setSwipeCardP2(byte swipeCardP2) {
        DeviceConfig.swipeCardP2 = swipeCardP2;
    }

    public static void setSwipeRandomLength(byte swipeRandomLength) {
        DeviceConfig.swipeRandomLength = swipeRandomLength;
    }

    public static void setSwipeDowngradeFlagLength(byte swipeDowngradeFlagLength) {
        DeviceConfig.swipeDowngradeFlagLength = swipeDowngradeFlagLength;
    }

    public static void setPinTimeoutLength(byte pinTimeoutLength) {
        DeviceConfig.pinTimeoutLength = pinTimeoutLength;
    }

    public static void setPinRandomLength(byte pinRandomLength) {
        DeviceConfig.pinRandomLength = pinRandomLength;
    }

    public static void setParamSix(byte paramSix) {
        DeviceConfig.paramSix = paramSix;
    }

    public static void setBatchFlowNumTag(byte batchFlowNumTag) {
        DeviceConfig.batchFlowNumTag = batchFlowNumTag;
    }
}
