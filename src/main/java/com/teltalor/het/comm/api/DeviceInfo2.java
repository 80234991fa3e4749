/*
 * Holds what is known about one found device and can be passed between components as a Parcelable.
 * Only the type, name and identifier are written to the parcel, so after unparcelling bonded, rssi
 * and data have their default values.
 */
package com.teltalor.het.comm.api;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo2 implements Parcelable {

	private CommunicationManager.DeviceType2 type = null;
	private String mName = null;
	private String mIdentifier = null;
	private boolean bonded = false;

	private int rssi = 0;
	private byte[] data = null;

	public DeviceInfo2() {

	}

	
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String id) {
		mIdentifier = id;
	}

	public CommunicationManager.DeviceType2 getType() {
		return type;
	}

	public void setType(CommunicationManager.DeviceType2 type) {
		this.type = type;
	}

	public void setBonded(boolean bond) {
		bonded = bond;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read the fields in this same order.
		dest.writeSerializable(type);
		dest.writeString(mName);
		dest.writeString(mIdentifier);
	}

	static public final Parcelable.Creator<DeviceInfo2> CREATOR = new Parcelable.Creator<DeviceInfo2>() {
		public DeviceInfo2 createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		public DeviceInfo2[] newArray(int size) {
			return createArray(size);
		}

		// Uses the setters, so the fields that are not parcelled keep their constructor defaults.
		public DeviceInfo2 fromParcel(Parcel source) {
			DeviceInfo2 info = new DeviceInfo2();
			info.setType((CommunicationManager.DeviceType2) source.readSerializable());
			info.setName(source.readString());
			info.setIdentifier(source.readString());

			return info;
		}

		public DeviceInfo2[] createArray(int size) {
			return new DeviceInfo2[size];
		}
	};

}
