/*
 * Immutable POS order record passed through an Android Parcel. The Parcel constructor reads values
 * in exactly the order writeToParcel writes them: three strings, a nullable expiry, a nested
 * TradeType parcelable, the terminal string and a boolean stored as an int.
 */
package com.talnevel.welriren.data.response

import android.os.Parcel
import android.os.Parcelable
import com.talnevel.welriren.data.pos.TradeType

data class PosOrder(
    val tradeNo: String,
    val createTime: String,
    val expiredTime: String?,
    val tradeAmount: String,
    val tradeType: TradeType,
    val terminalSn: String,
    val bigShopSelect: Boolean
) : Parcelable {
    /**
     * Every field except expiredTime is force-unwrapped, so a parcel with null in any other slot
     * throws NullPointerException. TradeType is loaded with this class's class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readParcelable(PosOrder::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tradeNo)
        parcel.writeString(createTime)
        parcel.writeString(expiredTime)
        parcel.writeString(tradeAmount)
        parcel.writeParcelable(tradeType, flags)
        parcel.writeString(terminalSn)
        // Stored as 1 or 0. For example, true writes 1 and reads back as 1 != 0, which is true.
        parcel.writeInt(if (bigShopSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PosOrder> {
        override fun createFromParcel(parcel: Parcel): PosOrder {
            return PosOrder(parcel)
        }

        override fun newArray(size: Int): Array<PosOrder?> {
            return arrayOfNulls(size)
        }
    }

}
