/*
 * Stand-in for the unserved AMap location SDK: one fix, error code 0 when there is one.
 */
package com.amap.api.location;

import com.baidu.location.BDLocation;

public class AMapLocation {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_WIFI = 5;
    /** No fix could be taken. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final BDLocation source;

    AMapLocation(BDLocation source) {
        this.source = source;
    }

    private boolean fixed() {
        return source.getLocType() == BDLocation.TypeGpsLocation || source.getLocType() == BDLocation.TypeNetWorkLocation;
    }

    public int getErrorCode() {
        return fixed() ? 0 : ERROR_CODE_FAILURE_LOCATION;
    }

    public String getErrorInfo() {
        return fixed() ? "success" : "定位失败";
    }

    /**
     * Any fix that is not GPS, including a failed one, reports LOCATION_TYPE_WIFI here; the real
     * SDK also reports types such as cell-based positioning.
     */
    public int getLocationType() {
        return source.getLocType() == BDLocation.TypeGpsLocation ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    public double getLatitude() {
        return source.getLatitude();
    }

    public double getLongitude() {
        return source.getLongitude();
    }

    public String getProvince() {
        return source.getProvince();
    }

    public String getCity() {
        return source.getCity();
    }

    public String getDistrict() {
        return source.getDistrict();
    }

    public String getStreet() {
        return source.getStreet();
    }

    public String getAddress() {
        return source.getAddrStr();
    }
}
