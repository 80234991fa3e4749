/*
 * Maps an EPOSPROTOCOL reply to a list of fee entries, each holding an id, an alias and debit and
 * credit card fee and top values as text. Simple XML fills datas from the TRANDETAILS wrapper.
 * Each IndustryBean can then cross a Parcel: its six strings are written and read back in the same
 * order through CREATOR.
 */
package com.talnevel.welriren.data.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps the EPOSPROTOCOL root; without strict = false, Simple XML rejects any element that has no
 * matching field here or in EposProtocol.
 */
@Root(name = "EPOSPROTOCOL")
public class IndustryListResponse extends EposProtocol {

    /**
     * Stays null when the reply has no TRANDETAILS element, so callers must check before
     * iterating. The getter hands back this same list, not a copy.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<IndustryBean> datas;

    public List<IndustryBean> getDatas() {
        return datas;
    }

    public void setDatas(List<IndustryBean> datas) {
        this.datas = datas;
    }

    /**
     * Holds the six fee fields as raw strings, none parsed as a number. Any element missing from
     * an entry leaves its field null.
     */
    @Root(name = "TRANDETAILS")
    public static class IndustryBean implements Parcelable {
        @Element(name = "SHOPFEEID",required = false)
        private String shopFeeId;
        @Element(name = "FEEALIAS",required = false)
        private String alias;
        @Element(name = "DEBITCARDFEE",required = false)
        private String debitCardFee;
        @Element(name = "DEBITCARDTOP",required = false)
        private String debitCardTop;
        @Element(name = "CREDITCARDFEE",required = false)
        private String creditCardFee;
        @Element(name = "CREDITCARDTOP",required = false)
        private String creditCardTop;

        public String getShopFeeId() {
            return shopFeeId;
        }

        public void setShopFeeId(String shopFeeId) {
            this.shopFeeId = shopFeeId;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getDebitCardFee() {
            return debitCardFee;
        }

        public void setDebitCardFee(String debitCardFee) {
            this.debitCardFee = debitCardFee;
        }

        public String getDebitCardTop() {
            return debitCardTop;
        }

        public void setDebitCardTop(String debitCardTop) {
            this.debitCardTop = debitCardTop;
        }

        public String getCreditCardFee() {
            return creditCardFee;
        }

        public void setCreditCardFee(String creditCardFee) {
            this.creditCardFee = creditCardFee;
        }

        public String getCreditCardTop() {
            return creditCardTop;
        }

        public void setCreditCardTop(String creditCardTop) {
            this.creditCardTop = creditCardTop;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * This field order is the wire format: the Parcel constructor reads the strings back by
         * position. Swapping two writes, say alias before shopFeeId, would load each value into
         * the other field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.shopFeeId);
            dest.writeString(this.alias);
            dest.writeString(this.debitCardFee);
            dest.writeString(this.debitCardTop);
            dest.writeString(this.creditCardFee);
            dest.writeString(this.creditCardTop);
        }

        /**
         * Needed explicitly because declaring the Parcel constructor removes Java's implicit
         * no-argument one, which both plain new IndustryBean() calls and reflective instantiation
         * require.
         */
        public IndustryBean() {
        }

        protected IndustryBean(Parcel in) {
            this.shopFeeId = in.readString();
            this.alias = in.readString();
            this.debitCardFee = in.readString();
            this.debitCardTop = in.readString();
            this.creditCardFee = in.readString();
            this.creditCardTop = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild beans from a Parcel. newArray only
         * allocates an empty typed array of the given size.
         */
        public static final Creator<IndustryBean> CREATOR = new Creator<IndustryBean>() {
            @Override
            public IndustryBean createFromParcel(Parcel source) {
                return new IndustryBean(source);
            }

            @Override
            public IndustryBean[] newArray(int size) {
                return new IndustryBean[size];
            }
        };
    }
}
