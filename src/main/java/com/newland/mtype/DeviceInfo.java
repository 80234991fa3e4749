/*
 * Read-only view of a device's identity and capabilities. It gives serial numbers and versions as
 * strings, loaded-key flags for the main, working and DUKPT keys, and one flag per supported
 * interface. The product id comes both as a DeviceType and as raw bytes.
 */
package com.newland.mtype;

/**
 * What a device says about itself: its serial numbers, versions, key state and features.
 */
public interface DeviceInfo {

    String getSN();

    boolean isFactoryModel();

    boolean isMainkeyLoaded();

    boolean isWorkingkeyLoaded();

    boolean isDUKPTkeyLoaded();

    String getUdid();

    String getAppVer();

    boolean isSupportAudio();

    boolean isSupportBlueTooth();

    boolean isSupportUSB();

    boolean isSupportOffLine();

    boolean isSupportMagCard();

    boolean isSupportICCard();

    boolean isSupportQuickPass();

    boolean isSupportPrint();

    boolean isSupportLCD();

    String getCSN();

    String getFirmwareVer();

    String getKSN();

    DeviceType getPID();

    byte[] getPIDNums();

    String getVID();

    String getDeviceUniqueSN();

    String getSnCode();
}
