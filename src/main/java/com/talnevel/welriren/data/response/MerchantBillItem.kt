/*
 * Mutable bill record of fourteen nullable strings that can travel through an Android Parcel.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in that same order. Both lists must change together, or values land in the wrong fields.
 */
package com.talnevel.welriren.data.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The named companion object CREATOR below supplies the creator that Android looks up, so the lint
 * check is silenced here.
 */
@SuppressLint("ParcelCreator")
data class MerchantBillItem(
    var body: String? = null,
    var payBankCardNo: String? = null,
    var payFinishTime: String? = null,
    var payTool: String? = null,
    var payType: String? = null,
    var realAmount: String? = null,
    var subject: String? = null,
    var tradeAmount: String? = null,
    var tradeFee: String? = null,
    var tradeNo: String? = null,
    var tradeStatus: String? = null,
    var tradeType: String? = null,
    var xinshanShopNo: String? = null,
    var xinshanTradeNo: String? = null
) : Parcelable {
    /**
     * Reads fourteen strings by position. A null written by writeString comes back as null, which
     * is why every field stays nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This field order is the wire format. Flags go unused because every field is a plain string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(body)
        parcel.writeString(payBankCardNo)
        parcel.writeString(payFinishTime)
        parcel.writeString(payTool)
        parcel.writeString(payType)
        parcel.writeString(realAmount)
        parcel.writeString(subject)
        parcel.writeString(tradeAmount)
        parcel.writeString(tradeFee)
        parcel.writeString(tradeNo)
        parcel.writeString(tradeStatus)
        parcel.writeString(tradeType)
        parcel.writeString(xinshanShopNo)
        parcel.writeString(xinshanTradeNo)
    }

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MerchantBillItem> {
        override fun createFromParcel(parcel: Parcel): MerchantBillItem {
            return MerchantBillItem(parcel)
        }

        /**
         * Gives the framework an array of nulls to fill.
         */
        override fun newArray(size: Int): Array<MerchantBillItem?> {
            return arrayOfNulls(size)
        }
    }
}
