/*
 * Holds a list of bank rows read from a TRANDETAILS wrapper; each row gives bank number, bank
 * code, parent bank number, name and card type as optional strings. Neither the outer class nor
 * BankInfoItem carries an @Root annotation, so unlike most responses here they declare no
 * non-strict setting of their own. getList returns the stored list, which is null when the wrapper
 * is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public final class BankInfoResponse extends EposProtocol {

    @ElementList(name = "TRANDETAILS", required = false)
    private List<BankInfoItem> list;

    /**
     * Shares its first four tags with BankBranchResponse.BranchInfo and adds CARDTYPE, but the two
     * row classes are separate types, so a list of one cannot be passed where the other is
     * expected.
     */
    public static final class BankInfoItem{

        @Element(name = "BANKNO", required = false)
        private String bankNo;

        @Element(name = "BANKCODE", required = false)
        private String bankCode;

        @Element(name = "PARENTBANKNO", required = false)
        private String parentBankCode;

        @Element(name = "BANKNAME", required = false)
        private String bankName;

        @Element(name = "CARDTYPE",required = false)
        private String cardType;

        public final String getBankNo() {
            return bankNo;
        }

        public final void setBankNo(String str) {
            bankNo = str;
        }

        public final String getBankCode() {
            return bankCode;
        }

        public final void setBankCode(String str) {
            bankCode = str;
        }

        public final String getParentBankCode() {
            return parentBankCode;
        }

        public final void setParentBankCode(String str) {
            parentBankCode = str;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String str) {
            bankName = str;
        }

        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String str) {
            cardType = str;
        }

    }

    public final List<BankInfoItem> getList() {
        return list;
    }

    public final void setList(List<BankInfoItem> list) {
        this.list = list;
    }
}
