/*
 * Stand-in for the unserved AMap location SDK: takes its one fix the way the Baidu stand-in does,
 * from Android's LocationManager, and reports it in AMap's terms (error code 0 for a fix).
 */
package com.amap.api.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AMapLocationClient {
    private final LocationClient client;
    private AMapLocationListener listener;
    private final BDAbstractLocationListener bridge = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(bridge);
    }

    /**
     * Only needAddress is passed on and onceLocation is dropped, so each start gives a single fix,
     * where AMap with it false keeps locating at an interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        LocationClientOption o = new LocationClientOption();
        o.setIsNeedAddress(option.needAddress);
        o.setOpenGps(true);
        client.setLocOption(o);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return client.isStarted();
    }

    public void startLocation() {
        client.start();
    }

    public void stopLocation() {
        client.stop();
    }
}
