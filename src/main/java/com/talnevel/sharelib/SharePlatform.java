/*
 * Share targets shown in the dialog, made Parcelable so they can travel inside SharePlatformItem
 * in fragment argument bundles. A value is written as its ordinal and read back by indexing
 * values(), so a parcel is read correctly only while the order of the constants is unchanged.
 */
package com.talnevel.sharelib;

import android.os.Parcel;
import android.os.Parcelable;

public enum SharePlatform implements Parcelable {

    QQ,
    QZONE,
    WECHAT,
    WECHATMOMENT,
    ALBUM;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<SharePlatform> CREATOR = new Parcelable.Creator<SharePlatform>() {

        @Override
        public SharePlatform createFromParcel(Parcel source) {
            return readPlatform(source);
        }

        @Override
        public SharePlatform[] newArray(int size) {
            return newPlatformArray(size);
        }

        public SharePlatform readPlatform(Parcel in) {
            SharePlatform[] values = SharePlatform.values();

            // An int outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return values[in.readInt()];
        }

        public  SharePlatform[] newPlatformArray(int size) {
            return new SharePlatform[size];
        }
    };

}
