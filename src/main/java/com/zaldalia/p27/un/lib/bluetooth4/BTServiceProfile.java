/*
 * Turns a BluetoothGattService into a key and back through GattObjects. DeviceService puts an
 * ArrayList of these into an Intent, where the list travels as a Serializable, and puts single
 * ones in as Parcelables. Both ways carry only the key field.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattService;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A GATT service carried in DeviceService's broadcasts. Only a key crosses a Parcel or a
 * serialization; the service itself is looked up in this process, where DeviceService runs.
 */
public class BTServiceProfile implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private final long key;

    public BTServiceProfile(BluetoothGattService service) {
        // Registering the same service object twice yields the same key, because GattObjects
        // matches by identity.
        key = GattObjects.put(service);
    }

    private BTServiceProfile(long key) {
        this.key = key;
    }

    public BluetoothGattService getService() {
        return (BluetoothGattService) GattObjects.get(key);
    }

    /**
     * Turns a list such as the one in EXTRA_SERVICES back into services. Null gives an empty list,
     * and an entry whose key was dropped comes back as null in its place.
     */
    public static List<BluetoothGattService> getServiceList(ArrayList<?> profiles) {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        if (profiles != null) {
            for (Object p : profiles)
                services.add(((BTServiceProfile) p).getService());
        }
        return services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(key);
    }

    public static final Creator<BTServiceProfile> CREATOR = new Creator<BTServiceProfile>() {
        @Override
        public BTServiceProfile createFromParcel(Parcel in) {
            return new BTServiceProfile(in.readLong());
        }

        @Override
        public BTServiceProfile[] newArray(int size) {
            return new BTServiceProfile[size];
        }
    };
}
