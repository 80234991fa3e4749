/*
 * Reads a list of per-trade-type fee selections: a SHOP_SELECT_LIST of TradeTypeFee entries, each
 * with a switch status, a selective fee and a trade type, all as optional strings. Both the
 * EPOSPROTOCOL root and the SHOP_SELECT entry type keep Simple's default strict mode. An element
 * that nothing maps, here or in the inherited fields, therefore makes reading fail.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public class HighQualityMerchantListResponse extends EposProtocol {
    /**
     * 高品质商户交易类型费率信息
     */
    @Root(name = "SHOP_SELECT")
    public static class TradeTypeFee {
        /**
         * Bound to the element spelled SWITHCSTATUS, and the tag must match the reply exactly, so
         * keep that spelling even though the field is named switchStatus.
         */
        @Element(name = "SWITHCSTATUS",required = false)
        private String switchStatus;
        /**
         * 选择性费率
         */
        @Element(name = "SELECTFEE",required = false)
        private String fee;
        /**
         * 交易类型
         */
        @Element(name = "TRADETYPE",required = false)
        private String tradeType;

        public String getSwitchStatus() {
            return switchStatus;
        }

        public void setSwitchStatus(String switchStatus) {
            this.switchStatus = switchStatus;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getTradeType() {
            return tradeType;
        }

        public void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }
    }

    /**
     * Null when SHOP_SELECT_LIST is missing.
     */
    @ElementList(name = "SHOP_SELECT_LIST", required = false)
    private List<TradeTypeFee> datas;

    public List<TradeTypeFee> getDatas() {
        return datas;
    }

    public void setDatas(List<TradeTypeFee> datas) {
        this.datas = datas;
    }
}
