/*
 * Stand-in for the unserved Baidu location SDK: the options the app sets.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode mode = LocationMode.Hight_Accuracy;
    private boolean needAddress;
    private boolean openGps;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Ignored; Baidu adds the phone's heading to each fix when this is true.
     */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isOpenGps() {
        return openGps && mode != LocationMode.Battery_Saving;
    }
}
