/*
 * Gets a location fix with address from the Baidu location client in high-accuracy mode with GPS
 * on, and hands it to a LocationListener. startLocation wraps the callback in a BaiduListener,
 * registers it and starts the client. The listener reports a LocationInfo for usable fix types, or
 * a failure carrying Baidu's type code and label, and then calls stopLocation. stopLocation
 * unregisters the listener held in locationListener and stops the client.
 */
package com.talnevel.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduProvider implements LocationProvider {

    private Context context;

    public LocationClient locationClient = null;
    public BDAbstractLocationListener locationListener = null;

    public BaiduProvider(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        locationClient = new LocationClient(this.context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(false);
        option.setIgnoreKillProcess(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    @Override
    public void startLocation(LocationListener callback) {
        if (locationClient == null) {
            init();
        }
        // Each call creates and registers a new listener and overwrites the field, so stopLocation
        // unregisters only the most recent one.
        locationListener = new BaiduListener(callback);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationListener = null;
    }


    /**
     * Labels Baidu location type codes. For failing codes the label also becomes the message
     * passed to onLocationFailed, so 62 gives the plain failure label.
     */
    private String describeLocType(int type) {
        String describe;
        switch (type) {
            case 61:
                describe = "GPS定位结果";
                break;
            case 161:
                describe = "网络定位结果";
                break;
            case 66:
                describe = "离线定位结果";
                break;
            case 67:
                describe = "离线定位失败";
                break;
            case 167:
                describe = "服务端定位失败";
                break;
            case 63:
                describe = "网络异常";
                break;
            case 62:
                describe = "定位失败";
                break;
            case 505:
                describe = "AK不存在或者非法";
                break;
            case 162:
                describe = "请求串密文解析失败";
                break;
            default:
                describe = "未知返回类型";
                break;
        }
        return describe;
    }


    public class BaiduListener extends BDAbstractLocationListener {

        private LocationListener callback;

        public BaiduListener(LocationListener callback) {
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            double lng = location.getLongitude();
            double lat = location.getLatitude();
            // No position yet, ask the client for another fix
            if (lat == 0 && lng == 0) {
                // Returns before stopLocation, so the listener stays registered and the next
                // result arrives in this same method.
                locationClient.requestLocation();
                return;
            }

            // Only GPS, offline and network fixes count as success; every other type, including 62
            // or 167, is reported as failed.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                LocationInfo info = new LocationInfo();
                info.setLocType(location.getLocType());
                info.setLatitude(lat);
                info.setLongitude(lng);
                info.setLocTypeDescription(describeLocType(location.getLocType()));
                info.setProvince(location.getProvince());
                info.setCity(location.getCity());
                info.setCounty(location.getDistrict());
                info.setTown(location.getStreet());
                info.setAddress(location.getAddrStr());
                callback.onLocationSuccess(com.talnevel.location.LocationError.BAIDU, info);
            } else {
                // The type code doubles as the error code, and its label from describeLocType is
                // the message.
                callback.onLocationFailed(com.talnevel.location.LocationError.BAIDU, location.getLocType(), describeLocType(location.getLocType()));
            }
            // Reached on both success and failure; the 0,0 case above is the only path that keeps
            // the client running.
            stopLocation();

        }
    }
}
