package com.fennevia.xms.mpos.reader.command.terminal;

/**
 * Text fields default to "" so callers can print them without null checks; status, ksn and the
 * byte arrays stay null when not reported.
 */
public class TerminalInfo  {
    public String modelName  = "";

    public String firmwareVersion = "";

    public String vendorName = "";

    public String bootVersion = "";// 引导版本

    public String deviceName;

    public String hardwareVersion = "";// 硬件版本

    public String kernelVersion = "";//内核版本

    public String manufacturer  = "";// 厂商

    public String batteryLevel = ""; // 电池电量

    public String appVersion = "";// 主程序版本

    public String  productName = "";// 设备名称

    public String batteryState = "";// 电池状态

    public Byte status ;

    public String ksn ;

    public byte[] extraData;

    public String terminalSn;

    public String deviceId;

    // No response tag carries the signal strength, so this stays null.
    public String rssi;

    public CapabilityFlags capabilities;

    public byte[] rawInfo;
}
