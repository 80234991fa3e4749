/*
 * Parcelable model of one dialog entry, holding a drawable resource id, a display label and a
 * SharePlatform, carried in the dialog's argument bundle.
 */
package com.talnevel.sharelib.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnevel.sharelib.SharePlatform;

public class SharePlatformItem implements Parcelable {

    private int resId;
    private String name;
    private SharePlatform platform;

    /**
     * Leaves resId at 0 and name and platform null; a null platform makes the switch in
     * createSender throw NullPointerException.
     */
    public SharePlatformItem() {
    }

    public SharePlatformItem(int resId, String name, SharePlatform platform) {
        this.resId = resId;
        this.name = name;
        this.platform = platform;
    }

    /**
     * Reads in the exact order writeToParcel writes: name, resId, then platform. Changing one side
     * without the other corrupts every field after the change.
     */
    private SharePlatformItem(Parcel in){

        this.name = in.readString();
        this.resId = in.readInt();
        // SharePlatform is itself Parcelable, so it is nested with writeParcelable and read back
        // through its CREATOR using SharePlatform's class loader.
        this.platform = in.readParcelable(SharePlatform.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.resId);
        dest.writeParcelable(this.platform, flags);
    }

    public static final Parcelable.Creator<SharePlatformItem> CREATOR = new Parcelable.Creator<SharePlatformItem>() {

        @Override
        public SharePlatformItem createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public SharePlatformItem[] newArray(int size) {
           return newItemArray(size);
        }

        public  SharePlatformItem readItem(Parcel in) {
            return new SharePlatformItem(in);
        }

        public SharePlatformItem[] newItemArray(int size) {
            return new SharePlatformItem[size];
        }
    };

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public SharePlatform getPlatform() {
        return platform;
    }
}
