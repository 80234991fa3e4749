/*
 * Wraps a BluetoothGattDescriptor as a GattObjects key, the same scheme as the service and
 * characteristic profiles. It is Parcelable only, so it can travel as a Parcel but not as a
 * Serializable extra.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GATT descriptor carried in DeviceService's broadcasts; see BTServiceProfile.
 */
public class BTDescriptorProfile implements Parcelable {
    private final long key;

    public BTDescriptorProfile(BluetoothGattDescriptor descriptor) {
        key = GattObjects.put(descriptor);
    }

    private BTDescriptorProfile(long key) {
        this.key = key;
    }

    /**
     * Null once GattObjects has dropped the key, which happens after 256 newer objects were
     * registered.
     */
    public BluetoothGattDescriptor getDescriptor() {
        return (BluetoothGattDescriptor) GattObjects.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(key);
    }

    public static final Creator<BTDescriptorProfile> CREATOR = new Creator<BTDescriptorProfile>() {
        @Override
        public BTDescriptorProfile createFromParcel(Parcel in) {
            // Reads back exactly the one long that writeToParcel wrote.
            return new BTDescriptorProfile(in.readLong());
        }

        @Override
        public BTDescriptorProfile[] newArray(int size) {
            return new BTDescriptorProfile[size];
        }
    };
}
