package com.cylalix.device.config;

/**
 * 设备相关配置
 */
public class DeviceConfig {

    /**
     * Process-wide values shared by every table and device; applyCommandFormat overwrites all
     * eight at once.
     */
    private static byte paramOne = (byte) 0x00;
    private static byte paramTwo = (byte) 0x00;
    private static byte paramThree = (byte) 0x00;
    private static byte paramFour = (byte) 0x00;
    private static byte paramFive = (byte) 0x00;
    private static byte paramSix = (byte) 0x00;
    /**
     * Only paramSeven and paramEight start non-zero, so they keep these defaults until a format is
     * applied.
     */
    private static byte paramSeven = (byte) 0x07;
    private static byte paramEight = (byte) 0x01;

    /**
     * Every member is static, so instances carry no state.
     */
    public DeviceConfig() {

    }

    public static byte getParamFive() {
        return paramFive;
    }

    public static byte getParamSix() {
        return paramSix;
    }

    public static byte getParamSeven() {
        return paramSeven;
    }

    public static byte getParamEight() {
        return paramEight;
    }

    public static byte getParamOne() {
        return paramOne;
    }

    public static byte getParamTwo() {
        return paramTwo;
    }

    public static byte getParamThree() {
        return paramThree;
    }

    public static byte getParamFour() {
        return paramFour;
    }

    public static void setParamEight(byte paramEight) {
        DeviceConfig.paramEight = paramEight;
    }

    public static void setParamOne(byte paramOne) {
        DeviceConfig.paramOne = paramOne;
    }

    public static void setParamTwo(byte paramTwo) {
        DeviceConfig.paramTwo = paramTwo;
    }

    public static void setParamThree(byte paramThree) {
        DeviceConfig.paramThree = paramThree;
    }

    public static void setParamFour(byte paramFour) {
        DeviceConfig.paramFour = paramFour;
    }

    public static void setParamFive(byte paramFive) {
        DeviceConfig.paramFive = paramFive;
    }

    public static void setParamSix(byte paramSix) {
        DeviceConfig.paramSix = paramSix;
    }

    public static void setParamSeven(byte paramSeven) {
        DeviceConfig.paramSeven = paramSeven;
    }
}
