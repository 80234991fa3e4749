/*
 * Gets one location fix with address details from the AMap location client and hands it to a
 * LocationListener. The constructor builds the client. startLocation wraps the callback in an
 * AMapListener, which turns the AMap result into a LocationInfo or a failure and then calls
 * stopLocation to detach itself and stop the client.
 */
package com.talnevel.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapProvider implements LocationProvider {

    private Context context;

    /**
     * Public and rebuilt by init when null; stopLocation keeps the client, so a later
     * startLocation reuses it.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationListener locationListener = null;

    public AMapProvider(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        locationClient = new AMapLocationClient(this.context.getApplicationContext());
        // Options: a single fix, with address fields filled in, and mock positions not accepted.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setMockEnable(false);
        locationClient.setLocationOption(option);
    }

    @Override
    public void startLocation(LocationListener callback) {
        if (locationClient == null) {
            init();
        }
        // While the client is running, a second call neither starts anything nor registers its
        // callback, so that callback gets no result.
        if (!locationClient.isStarted()) {
            locationListener = new AMapListener(callback);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stopLocation();
        }
        locationListener = null;
    }


    /**
     * Labels AMap location type codes for LocationInfo; any code not listed, for example 3, gets
     * the unknown-type label.
     */
    private String describeLocType(int type) {
        String describe;
        switch (type) {
            case 0:
                describe = "定位失败";
                break;
            case 1:
                describe = "GPS定位结果";
                break;
            case 2:
                describe = "前次定位结果";
                break;
            case 8:
                describe = "离线定位结果";
                break;
            case 9:
                describe = "最后位置缓存";
                break;
            case 4:
                describe = "缓存定位结果";
                break;
            case 5:
                describe = "Wifi定位结果";
                break;
            case 6:
                describe = "基站定位结果";
                break;
            default:
                describe = "未知返回类型";
                break;
        }
        return describe;
    }


    public class AMapListener implements AMapLocationListener {

        private LocationListener callback;

        public AMapListener(LocationListener callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null result is ignored without stopping, so the client stays started and the
            // listener stays attached.
            if (location != null) {
                // Error code 0 means success; any other code goes to onLocationFailed together
                // with AMap's own error text.
                if (location.getErrorCode() == 0) {
                    LocationInfo info = new LocationInfo();
                    double lng = location.getLongitude();
                    double lat = location.getLatitude();
                    info.setLocType(location.getLocationType());
                    info.setLatitude(lat);
                    info.setLongitude(lng);
                    info.setLocTypeDescription(describeLocType(location.getLocationType()));
                    info.setProvince(location.getProvince());
                    info.setCity(location.getCity());
                    info.setCounty(location.getDistrict());
                    info.setTown(location.getStreet());
                    info.setAddress(location.getAddress());
                    callback.onLocationSuccess(com.talnevel.location.LocationError.AMAP, info);
                } else {
                    callback.onLocationFailed(com.talnevel.location.LocationError.AMAP, location.getErrorCode(), location.getErrorInfo());
                }
                // Runs after the callback on both success and failure, so the listener is detached
                // after its first non-null result.
                stopLocation();
            }
        }
    }
}
