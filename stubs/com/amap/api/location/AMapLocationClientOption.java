/*
 * Stand-in for the unserved AMap location SDK: the options the app sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress;
    boolean onceLocation;
    boolean mockEnable;

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }
}
