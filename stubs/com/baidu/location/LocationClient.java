/*
 * Stand-in for the unserved Baidu location SDK: one fix from Android's LocationManager (the last
 * known position, else a single update), with the address from Android's Geocoder where it has one.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener pending;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = option.isOpenGps() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last == null && option.isOpenGps()) {
                last = manager.getLastKnownLocation(provider = LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                deliver(fromLocation(last, provider));
                return;
            }
            final String requested = provider;
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    pending = null;
                    deliver(fromLocation(location, requested));
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            // Each start or requestLocation call here gives at most one fix, whatever interval the
            // option sets, while Baidu's SDK keeps delivering fixes at its scan span when that
            // span is 1000 ms or more.
            manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            BDLocation failed = new BDLocation();
            failed.locType = BDLocation.TypeNetWorkException;
            deliver(failed);
        }
    }

    /** Asks for one more fix. */
    public void requestLocation() {
        start();
    }

    public void stop() {
        started = false;
        if (pending != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pending);
            pending = null;
        }
    }

    private BDLocation fromLocation(Location location, String provider) {
        BDLocation result = new BDLocation();
        result.locType = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Latitude and longitude are passed on as Android reports them (WGS-84), while Baidu's SDK
        // converts them to the coordinate system its option selects, such as GCJ-02 or BD-09.
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.province = a.getAdminArea();
                    result.city = a.getLocality();
                    result.district = a.getSubLocality();
                    result.street = a.getThoroughfare();
                    result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (Exception ignored) {
                // no address: the fix is still good
            }
        }
        return result;
    }

    private void deliver(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
