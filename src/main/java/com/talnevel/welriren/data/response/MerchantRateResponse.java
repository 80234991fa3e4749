/*
 * Parses a merchant fee-rate reply into four groups of rates: NCPAYORGSHOPFEE, SHOPCASHFEE,
 * SHOPFEEJSD and SHOPCOMMONFEE, each a child element of EPOSPROTOCOL that Simple XML binds to its
 * own static nested bean. A group missing from the reply leaves its field null, so callers must
 * null-check the group before reading a rate from it. Every rate value stays a String with no
 * numeric parsing or range checks. toString nests each group's own toString output for logging.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Unlike the other replies, strict is left at its default of true, so any child element with no
 * matching annotated field in this class or its superclasses makes the read throw instead of being
 * skipped; a new element in the reply therefore has to be declared here before it can be received.
 */
@Root(name = "EPOSPROTOCOL")
public class MerchantRateResponse extends EposProtocol {

    @Element(name = "NCPAYORGSHOPFEE",required = false)
    private NCPAYORGSHOPFEEBean ncpayorgshopfee;
    @Element(name = "SHOPCASHFEE",required = false)
    private SHOPCASHFEEBean shopcashfee;
    @Element(name = "SHOPFEEJSD",required = false)
    private SHOPFEEJSDBean shopfeejsd;
    @Element(name = "SHOPCOMMONFEE",required = false)
    private SHOPCOMMONFEEBean shopcommonfee;

    public NCPAYORGSHOPFEEBean getNcpayorgshopfee() {
        return ncpayorgshopfee;
    }

    public void setNcpayorgshopfee(NCPAYORGSHOPFEEBean ncpayorgshopfee) {
        this.ncpayorgshopfee = ncpayorgshopfee;
    }

    public SHOPCASHFEEBean getShopcashfee() {
        return shopcashfee;
    }

    public void setShopcashfee(SHOPCASHFEEBean shopcashfee) {
        this.shopcashfee = shopcashfee;
    }

    public SHOPFEEJSDBean getShopfeejsd() {
        return shopfeejsd;
    }

    public void setShopfeejsd(SHOPFEEJSDBean shopfeejsd) {
        this.shopfeejsd = shopfeejsd;
    }

    public SHOPCOMMONFEEBean getShopcommonfee() {
        return shopcommonfee;
    }

    public void setShopcommonfee(SHOPCOMMONFEEBean shopcommonfee) {
        this.shopcommonfee = shopcommonfee;
    }

    /**
     * Concatenation prints a null group as "null" and otherwise calls the bean's toString, giving
     * output such as shopcashfee=SHOPCASHFEEBean{qpdebitcardlowestfee='...',
     * qpcreditcardlowestfee='...'}.
     */
    @Override
    public String toString() {
        return "MerchantRateResponse{" +
                "ncpayorgshopfee=" + ncpayorgshopfee +
                ", shopcashfee=" + shopcashfee +
                ", shopfeejsd=" + shopfeejsd +
                ", shopcommonfee=" + shopcommonfee +
                '}';
    }

    /**
     * Debit and credit card fee plus a TOP value for each card type. It uses the same four element
     * names as SHOPFEEJSDBean but is a separate class, so a field change in one group does not
     * carry over to the other.
     */
    @Root(name = "SHOPCOMMONFEE")
    public static class SHOPCOMMONFEEBean {
        @Element(name = "DEBITCARDFEE",required = false)
        private String debitcardfee;
        @Element(name = "DEBITCARDTOP",required = false)
        private String debitcardtop;
        @Element(name = "CREDITCARDFEE",required = false)
        private String creditcardfee;
        @Element(name = "CREDITCARDTOP",required = false)
        private String creditcardtop;

        public String getDebitcardfee() {
            return debitcardfee;
        }

        public void setDebitcardfee(String debitcardfee) {
            this.debitcardfee = debitcardfee;
        }

        public String getDebitcardtop() {
            return debitcardtop;
        }

        public void setDebitcardtop(String debitcardtop) {
            this.debitcardtop = debitcardtop;
        }

        public String getCreditcardfee() {
            return creditcardfee;
        }

        public void setCreditcardfee(String creditcardfee) {
            this.creditcardfee = creditcardfee;
        }

        public String getCreditcardtop() {
            return creditcardtop;
        }

        public void setCreditcardtop(String creditcardtop) {
            this.creditcardtop = creditcardtop;
        }

        /**
         * Each value is wrapped in single quotes, so an unset value prints as 'null', which looks
         * the same as the literal text "null" coming from the server.
         */
        @Override
        public String toString() {
            return "SHOPCOMMONFEEBean{" +
                    "debitcardfee='" + debitcardfee + '\'' +
                    ", debitcardtop='" + debitcardtop + '\'' +
                    ", creditcardfee='" + creditcardfee + '\'' +
                    ", creditcardtop='" + creditcardtop + '\'' +
                    '}';
        }
    }

    /**
     * Same four debit and credit fee and TOP elements as SHOPCOMMONFEEBean, read from inside the
     * SHOPFEEJSD group; all values stay null when the group or an element is missing.
     */
    @Root(name = "SHOPFEEJSD")
    public static class SHOPFEEJSDBean {
        @Element(name = "DEBITCARDFEE",required = false)
        private String debitcardfee;
        @Element(name = "DEBITCARDTOP",required = false)
        private String debitcardtop;
        @Element(name = "CREDITCARDFEE",required = false)
        private String creditcardfee;
        @Element(name = "CREDITCARDTOP",required = false)
        private String creditcardtop;

        public String getDebitcardfee() {
            return debitcardfee;
        }

        public void setDebitcardfee(String debitcardfee) {
            this.debitcardfee = debitcardfee;
        }

        public String getDebitcardtop() {
            return debitcardtop;
        }

        public void setDebitcardtop(String debitcardtop) {
            this.debitcardtop = debitcardtop;
        }

        public String getCreditcardfee() {
            return creditcardfee;
        }

        public void setCreditcardfee(String creditcardfee) {
            this.creditcardfee = creditcardfee;
        }

        public String getCreditcardtop() {
            return creditcardtop;
        }

        public void setCreditcardtop(String creditcardtop) {
            this.creditcardtop = creditcardtop;
        }

        /**
         * Same quoted format as the other beans, so logs of the two four-field groups differ only
         * in the class name at the start.
         */
        @Override
        public String toString() {
            return "SHOPFEEJSDBean{" +
                    "debitcardfee='" + debitcardfee + '\'' +
                    ", debitcardtop='" + debitcardtop + '\'' +
                    ", creditcardfee='" + creditcardfee + '\'' +
                    ", creditcardtop='" + creditcardtop + '\'' +
                    '}';
        }
    }

    /**
     * Holds only two values, a lowest fee for debit cards and one for credit cards; it has no
     * per-card TOP elements, unlike the common and JSD groups.
     */
    @Root(name = "SHOPCASHFEE")
    public static class SHOPCASHFEEBean {
        @Element(name = "QPDEBITCARDLOWESTFEE",required = false)
        private String qpdebitcardlowestfee;
        @Element(name = "QPCREDITCARDLOWESTFEE",required = false)
        private String qpcreditcardlowestfee;

        public String getQpdebitcardlowestfee() {
            return qpdebitcardlowestfee;
        }

        public void setQpdebitcardlowestfee(String qpdebitcardlowestfee) {
            this.qpdebitcardlowestfee = qpdebitcardlowestfee;
        }

        public String getQpcreditcardlowestfee() {
            return qpcreditcardlowestfee;
        }

        public void setQpcreditcardlowestfee(String qpcreditcardlowestfee) {
            this.qpcreditcardlowestfee = qpcreditcardlowestfee;
        }

        /**
         * Prints just the two lowest-fee values in the same quoted style as the other beans.
         */
        @Override
        public String toString() {
            return "SHOPCASHFEEBean{" +
                    "qpdebitcardlowestfee='" + qpdebitcardlowestfee + '\'' +
                    ", qpcreditcardlowestfee='" + qpcreditcardlowestfee + '\'' +
                    '}';
        }
    }

    /**
     * Fee and PAYFEE values for each card type; the DEBITCARDPAYFEE and CREDITCARDPAYFEE elements
     * take the place of the TOP elements used in the common and JSD groups, so code that handles
     * several groups cannot treat all four beans the same way.
     */
    @Root(name = "NCPAYORGSHOPFEE")
    public static class NCPAYORGSHOPFEEBean {
        @Element(name = "DEBITCARDFEE",required = false)
        private String debitcardfee;
        @Element(name = "DEBITCARDPAYFEE",required = false)
        private String debitcardpayfee;
        @Element(name = "CREDITCARDFEE",required = false)
        private String creditcardfee;
        @Element(name = "CREDITCARDPAYFEE",required = false)
        private String creditcardpayfee;

        public String getDebitcardfee() {
            return debitcardfee;
        }

        public void setDebitcardfee(String debitcardfee) {
            this.debitcardfee = debitcardfee;
        }

        public String getDebitcardpayfee() {
            return debitcardpayfee;
        }

        public void setDebitcardpayfee(String debitcardpayfee) {
            this.debitcardpayfee = debitcardpayfee;
        }

        public String getCreditcardfee() {
            return creditcardfee;
        }

        public void setCreditcardfee(String creditcardfee) {
            this.creditcardfee = creditcardfee;
        }

        public String getCreditcardpayfee() {
            return creditcardpayfee;
        }

        public void setCreditcardpayfee(String creditcardpayfee) {
            this.creditcardpayfee = creditcardpayfee;
        }

        /**
         * Quoted field dump like the other beans; a missing element prints as 'null'.
         */
        @Override
        public String toString() {
            return "NCPAYORGSHOPFEEBean{" +
                    "debitcardfee='" + debitcardfee + '\'' +
                    ", debitcardpayfee='" + debitcardpayfee + '\'' +
                    ", creditcardfee='" + creditcardfee + '\'' +
                    ", creditcardpayfee='" + creditcardpayfee + '\'' +
                    '}';
        }
    }
}
