/*
 * Carries the shop's address, account, contact and legal-person ID details as one value that can
 * pass between Android components in a Parcel. All thirteen fields are nullable strings set only
 * by the constructor and exposed read-only. equals, hashCode and toString all cover the same
 * thirteen fields, so two instances with equal text in every field compare and hash alike.
 * writeToParcel and UploadShopInfoCreator must agree on field order, since the creator reads the
 * strings back by position into the constructor.
 */
package com.talnevel.welriren.ui.account.register;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint({"ParcelCreator"})
public final class UploadShopInfo implements Parcelable {
    // Used by the Android framework to rebuild instances from a Parcel; Parcelable requires this
    // static field to be named CREATOR.
    public static final Parcelable.Creator CREATOR = new UploadShopInfoCreator();
    private String address;
    private String county;
    private String city;
    private String province;
    private String acctName;
    private String cardNo;
    private String idNumber;
    private String acctPhone;
    private String phoneNumber;
    private String legalPicFront;
    private String legalPicBack;
    private String idValidityPeriod;
    private String idCardAddress;

    public final String getAddress() {
        return this.address;
    }

    public final String getCounty() {
        return this.county;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getProvince() {
        return this.province;
    }

    public final String getAcctName() {
        return this.acctName;
    }

    public final String getCardNo() {
        return this.cardNo;
    }

    public final String getIdNumber() {
        return this.idNumber;
    }

    public final String getAcctPhone() {
        return this.acctPhone;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getLegalPicFront() {
        return this.legalPicFront;
    }

    public final String getLegalPicBack() {
        return this.legalPicBack;
    }

    public final String getIdValidityPeriod() {
        return this.idValidityPeriod;
    }

    public final String getIdCardAddress() {
        return this.idCardAddress;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; otherwise a null or non-UploadShopInfo argument
        // falls through to false.
        if(this != o) {
            if(o instanceof UploadShopInfo) {
                UploadShopInfo other = (UploadShopInfo)o;
                // Intrinsics.areEqual treats two nulls as equal and otherwise uses String.equals,
                // so a null field only matches another null.
                if(Intrinsics.areEqual(this.address, other.address) && Intrinsics.areEqual(this.county, other.county) && Intrinsics.areEqual(this.city, other.city) && Intrinsics.areEqual(this.province, other.province) && Intrinsics.areEqual(this.acctName, other.acctName) && Intrinsics.areEqual(this.cardNo, other.cardNo) && Intrinsics.areEqual(this.idNumber, other.idNumber) && Intrinsics.areEqual(this.acctPhone, other.acctPhone) && Intrinsics.areEqual(this.phoneNumber, other.phoneNumber) && Intrinsics.areEqual(this.legalPicFront, other.legalPicFront) && Intrinsics.areEqual(this.legalPicBack, other.legalPicBack) && Intrinsics.areEqual(this.idValidityPeriod, other.idValidityPeriod) && Intrinsics.areEqual(this.idCardAddress, other.idCardAddress)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.address;
        // Each step multiplies the running sum by 31 and adds the next field's hash, with null
        // counting as 0; with every field null the result is 0, and large values wrap around in
        // int arithmetic without error.
        int result = (value != null?value.hashCode():0) * 31;
        value = this.county;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.city;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.province;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.acctName;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.cardNo;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.idNumber;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.acctPhone;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.phoneNumber;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.legalPicFront;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.legalPicBack;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.idValidityPeriod;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.idCardAddress;
        // The last field is added without the trailing multiply, so every field before it is
        // weighted by a power of 31.
        return result + (value != null?value.hashCode():0);
    }

    @Override
    public String toString() {
        // Null fields appear as the text null.
        return "UploadShopInfo(address=" + this.address + ", county=" + this.county + ", city=" + this.city + ", province=" + this.province + ", acctName=" + this.acctName + ", cardNo=" + this.cardNo + ", idNumber=" + this.idNumber + ", acctPhone=" + this.acctPhone + ", phoneNumber=" + this.phoneNumber + ", legalPicFront=" + this.legalPicFront + ", legalPicBack=" + this.legalPicBack + ", idValidityPeriod=" + this.idValidityPeriod + ", idCardAddress=" + this.idCardAddress + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Parcel.writeString accepts null, so null fields survive the round trip; inserting or
        // reordering a write here needs the same change in createFromParcel.
        parcel.writeString(this.address);
        parcel.writeString(this.county);
        parcel.writeString(this.city);
        parcel.writeString(this.province);
        parcel.writeString(this.acctName);
        parcel.writeString(this.cardNo);
        parcel.writeString(this.idNumber);
        parcel.writeString(this.acctPhone);
        parcel.writeString(this.phoneNumber);
        parcel.writeString(this.legalPicFront);
        parcel.writeString(this.legalPicBack);
        parcel.writeString(this.idValidityPeriod);
        parcel.writeString(this.idCardAddress);
    }

    // Argument order is the order in which createFromParcel reads values, so it must match the
    // order of writes in writeToParcel.
    public UploadShopInfo(String address, String county, String city, String province, String acctName, String cardNo, String idNumber, String acctPhone, String phoneNumber, String legalPicFront, String legalPicBack, String idValidityPeriod, String idCardAddress) {
        this.address = address;
        this.county = county;
        this.city = city;
        this.province = province;
        this.acctName = acctName;
        this.cardNo = cardNo;
        this.idNumber = idNumber;
        this.acctPhone = acctPhone;
        this.phoneNumber = phoneNumber;
        this.legalPicFront = legalPicFront;
        this.legalPicBack = legalPicBack;
        this.idValidityPeriod = idValidityPeriod;
        this.idCardAddress = idCardAddress;
    }

    public static final class UploadShopInfoCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel source) {
            // A null source fails here with an exception naming the parameter in.
            Intrinsics.checkParameterIsNotNull(source, "in");
            // Java evaluates arguments left to right, so the thirteen reads fill the constructor's
            // parameters in the exact order they were written.
            return new UploadShopInfo(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of the requested size with every element null.
            return new UploadShopInfo[size];
        }
    }
}
