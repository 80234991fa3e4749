/*
 * Parcelable base for trade records. Subclasses supply getCategory and write their own fields,
 * because the base writeToParcel writes nothing.
 */
package com.talnevel.welriren.data.pos;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PosTradeInfo implements Parcelable {

    public abstract int getCategory();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
