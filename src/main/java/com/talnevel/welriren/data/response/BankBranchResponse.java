/*
 * Holds a list of bank branch rows parsed from a TRANDETAILS wrapper under the EPOSPROTOCOL root,
 * and each row becomes one BranchInfo with four optional string fields. Callers get the rows
 * through getList, which hands back the stored list object itself.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class BankBranchResponse extends EposProtocol {

    /**
     * When the TRANDETAILS wrapper is absent this stays null rather than becoming an empty list,
     * so callers must null-check before iterating.
     */
    @ElementList(name = "TRANDETAILS", required = false)
    private List<BranchInfo> list;

    public final List<BranchInfo> getList() {
        return list;
    }

    /**
     * Stores the given reference directly, so later changes to that list show through getList.
     */
    public final void setList(List<BranchInfo> list) {
        this.list = list;
    }

    /**
     * Each row is one TRANDETAIL element. This root is marked non-strict, so Simple XML
     * ignores unmapped child tags inside a row.
     */
    @Root(name = "TRANDETAIL", strict = false)
    public static final class BranchInfo{

        /**
         * 总行行号
         */
        @Element(name = "BANKNO", required = false)
        private String bankNo;

        /**
         * 支行CODE
         */
        @Element(name = "BANKCODE", required = false)
        private String bankCode;

        /**
         * 总行CODE
         */
        @Element(name = "PARENTBANKNO", required = false)
        private String parentBankCode;

        /**
         * 支行名称
         */
        @Element(name = "BANKNAME", required = false)
        private String bankName;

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

        /**
         * Backed by the PARENTBANKNO tag, so it holds whatever the server sends there and has no
         * link to the BANKCODE value.
         */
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

    }

}
