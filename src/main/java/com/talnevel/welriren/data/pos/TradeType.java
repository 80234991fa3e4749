/*
 * Describes one trade type built from the fixed table in fromType, with a numeric type, a terminal
 * code, a display label and a transaction code. The stored type decides the three group checks.
 * Instances pass between components as a Parcelable, and the write order and read order must
 * match.
 */
package com.talnevel.welriren.data.pos;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeType extends PosTradeInfo implements Parcelable {

    private int type;
    private String posTradeTypeCode;
    private String typeDesc;
    private String tranCode;

    /**
     * Fixed at 1 for every TradeType.
     */
    @Override
    public int getCategory() {
        return 1;
    }

    private TradeType(int type, String posTradeTypeCode, String typeDesc,String tranCode) {
        this.type = type;
        this.posTradeTypeCode = posTradeTypeCode;
        this.typeDesc = typeDesc;
        this.tranCode = tranCode;
    }

    /**
     * Builds a new instance for a listed value and returns null for any other, so callers must
     * check for null. Input 89 gives type 100 with code "89" instead of "20", so getType reports
     * 100 and the group checks treat it as 100. Inputs 300 and 301 share code "30" but have
     * different tranCode values.
     */
    public static TradeType fromType(int type) {
        switch (type) {
            case 89:
                return new TradeType(100, "89", "普通收款", "199053");
            case 100:
                return new TradeType(100, "20", "普通收款", "199053");
            case 200:
                return new TradeType(200, "82", "押金付款", "199080");
            case 201:
                return new TradeType(201, "50", "押金付款", "199080");
            case 202:
                return new TradeType(202, "81", "抵扣收款", "199081");
            case 300:
                return new TradeType(300, "30", "即时到", "199055");
            case 301:
                return new TradeType(301, "30", "即时到", "201708041653");
            case 302:
                return new TradeType(302, "30", "即时到B", "199060");
            case 303:
                return new TradeType(303, "30", "优选付", "199070");
            case 304:
                return new TradeType(304, "33", "云闪付", "201901");
            // The four entries from 400 to 403 carry an empty terminal code.
            case 400:
                return new TradeType(400, "", "信用卡还款", "708102");
            case 401:
                return new TradeType(401, "", "卡卡转账", "708101");
            case 402:
                return new TradeType(402, "", "话费充值", "708103");
            case 403:
                return new TradeType(403, "", "余额查询", "199007");
            default:
                return null;
        }
    }

    /**
     * True only for 300 to 304. It tests the stored type, not the value that was passed to
     * fromType.
     */
    public boolean isInstantType() {
        return type == 300 || type == 301 || type == 302 || type == 303 || type == 304;
    }

    public boolean isDepositType() {
        return type == 200 || type == 201 || type == 202;
    }

    /**
     * Covers 400 to 403, the entries that fromType builds with an empty code.
     */
    public boolean isServiceType() {
        return type == 400 || type == 402
                || type == 403 || type == 401;
    }

    @Override
    public String toString() {
        return "PosTradeType{" +
                "type=" + type +
                ", posTradeTypeCode='" + posTradeTypeCode + '\'' +
                ", typeDesc='" + typeDesc + '\'' +
                ", tranCode='" + tranCode + '\'' +
                '}';
    }

    /**
     * Writes an int and then three strings. The Parcel constructor reads in exactly this order, so
     * changing either side misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.posTradeTypeCode);
        dest.writeString(this.typeDesc);
        dest.writeString(this.tranCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected TradeType(Parcel in) {
        this.type = in.readInt();
        this.posTradeTypeCode = in.readString();
        this.typeDesc = in.readString();
        this.tranCode = in.readString();
    }

    /**
     * Lets the platform rebuild instances from a Parcel and allocate typed arrays.
     */
    public static final Parcelable.Creator<TradeType> CREATOR = new Parcelable.Creator<TradeType>() {
        @Override
        public TradeType createFromParcel(Parcel source) {
            return new TradeType(source);
        }

        @Override
        public TradeType[] newArray(int size) {
            return new TradeType[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getPosTradeTypeCode() {
        return posTradeTypeCode;
    }

    public String getTranCode() {
        return tranCode;
    }
}
