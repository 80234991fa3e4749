/*
 * Carries the reply to a QR-code collection request: the server trade number, the internal
 * reference number, the code string and the payment status, each read by Simple XML from an
 * EPOSPROTOCOL reply and left null if its element is absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class MerchantQrCodeResponse extends EposProtocol{
    @Element(name = "TRADENO",required = false)
    private String tradeNo;// B服务端流水号
    @Element(name = "OUTTRADENO",required = false)
    private String outtradeNo;//B内部交易参考号
    @Element(name = "QRCODEURL",required = false)
    private String qrCodeUrl;// B收款码串
    /**
     * The payment status is kept as raw text with no mapping to known states here, so callers
     * compare the string themselves.
     */
    @Element(name = "TRADESTATUS",required = false)
    private String tradeStatus;// B支付状态

    public final String getTradeNo() {
        return tradeNo;
    }

    public final void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public final String getOuttradeNo() {
        return outtradeNo;
    }

    public final void setOuttradeNo(String outtradeNo) {
        this.outtradeNo = outtradeNo;
    }

    public final String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public final void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public final String getTradeStatus() {
        return tradeStatus;
    }

    public final void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }
}
