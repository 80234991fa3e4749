/*
 * Holds the result of a card history query as a list of CardInfo rows read from the TRANDETAILS
 * wrapper, each with four optional strings. The root and the row are non-strict, so extra tags are
 * ignored. A missing wrapper or tag leaves the matching field null, and getCards returns the
 * stored list object.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 历史卡查询返回结果
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BankCardRecordResponse extends EposProtocol {

    /**
     * Null, not empty, when the reply has no TRANDETAILS element.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<CardInfo> cards;

    @Root(name = "TRANDETAIL", strict = false)
    public static final class CardInfo {

        /**
         * 卡号
         */
        @Element(name = "CARDNO", required = false)
        private String cardNo;

        /**
         * 卡类型
         */
        @Element(name = "CARDTYPE", required = false)
        private String cardType;

        /**
         * 银行名称
         */
        @Element(name = "BANKNAME", required = false)
        private String bankName;

        /**
         * 银行图片地址
         */
        @Element(name = "BANPICURI", required = false)
        private String bankPicUrl;

        /**
         * Backed by the BANPICURI tag, whose spelling differs from the BANKPICTURE and BANKURL
         * tags that other responses in this package use for bank pictures, so each tag name must
         * match what the server sends exactly.
         */
        public final String getBankPicUrl() {
            return bankPicUrl;
        }

        public final void setBankPicUrl(String str) {
            bankPicUrl = str;
        }

        public final String getCardNo() {
            return cardNo;
        }

        public final void setCardNo(String str) {
            cardNo = str;
        }

        public final String getCardType() {
            return cardType;
        }

        public final void setCardType(String str) {
            cardType = str;
        }

        public final String getBankName() {
            return bankName;
        }

        public final void setBankName(String str) {
            bankName = str;
        }

    }

    public final List<CardInfo> getCards() {
        return cards;
    }

    public final void setCards(List<CardInfo> cards) {
        this.cards = cards;
    }
}
