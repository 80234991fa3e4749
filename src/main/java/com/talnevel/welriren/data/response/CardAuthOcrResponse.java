/*
 * Maps an EPOSPROTOCOL XML reply onto an EposProtocol subclass and adds a list of card bank
 * records read from the TRANDETAILS element. The Simple XML reader fills the fields through their
 * annotations. Because strict is false, elements the class does not map are skipped rather than
 * rejected. Each record is a CardAuthOcrItem holding five bank and card strings. Every element is
 * optional, so any field, including the list itself, stays null when the reply leaves it out.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 卡bin信息返回实体
 */

@Root(name = "EPOSPROTOCOL", strict = false)
public final class CardAuthOcrResponse extends EposProtocol {

    /**
     * Null, not empty, when TRANDETAILS is absent, so callers must check it before iterating.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<CardAuthOcrItem> list;

    public final List<CardAuthOcrItem> getList() {
        return list;
    }

    public final void setList(List<CardAuthOcrItem> list) {
        this.list = list;
    }

    public static final class CardAuthOcrItem {

        @Element(name = "BANKNO", required = false)
        private String bankNo;

        @Element(name = "CARDTYPE", required = false)
        private String cardType;

        @Element(name = "BANKCODE", required = false)
        private String bankCode;

        /**
         * Read from PARENTBANKNO, although the field and its accessors use the name
         * parentBankCode.
         */
        @Element(name = "PARENTBANKNO", required = false)
        private String parentBankCode;

        @Element(name = "BANKNAME", required = false)
        private String bankName;

        public final String getBankNo() {
            return bankNo;
        }

        public final void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public final String getBankCode() {
            return bankCode;
        }

        public final void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public final String getParentBankCode() {
            return parentBankCode;
        }

        public final void setParentBankCode(String parentBankCode) {
            this.parentBankCode = parentBankCode;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String cardType) {
            this.cardType = cardType;
        }


    }
}
