/*
 * Wraps a BluetoothGattCharacteristic as a long key from GattObjects, so the wrapper can go into
 * an Intent as a Parcel or as a serialized object while the characteristic stays in this process.
 * getCharacteristic looks the key up again and gives null once GattObjects has dropped the entry.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A GATT characteristic carried in DeviceService's broadcasts; see BTServiceProfile.
 */
public class BTCharacteristicProfile implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The only state that a Parcel or a serialization carries.
     */
    private final long key;

    public BTCharacteristicProfile(BluetoothGattCharacteristic characteristic) {
        key = GattObjects.put(characteristic);
    }

    private BTCharacteristicProfile(long key) {
        this.key = key;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return (BluetoothGattCharacteristic) GattObjects.get(key);
    }

    /**
     * Takes a list as it comes out of an Intent. A null list gives an empty result, an element of
     * another type throws ClassCastException, and a dropped key adds null in its place.
     */
    public static List<BluetoothGattCharacteristic> getCharacteristicList(ArrayList<?> profiles) {
        List<BluetoothGattCharacteristic> list = new ArrayList<BluetoothGattCharacteristic>();
        if (profiles != null) {
            for (Object p : profiles)
                list.add(((BTCharacteristicProfile) p).getCharacteristic());
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(key);
    }

    public static final Creator<BTCharacteristicProfile> CREATOR = new Creator<BTCharacteristicProfile>() {
        @Override
        public BTCharacteristicProfile createFromParcel(Parcel in) {
            return new BTCharacteristicProfile(in.readLong());
        }

        @Override
        public BTCharacteristicProfile[] newArray(int size) {
            return new BTCharacteristicProfile[size];
        }
    };
}
