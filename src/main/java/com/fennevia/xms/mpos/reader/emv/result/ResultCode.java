/*
 * Result codes the terminal can report to the reader. EmvDecisionCommand sends getValue() as the
 * two-hex-digit value of tag FF6F.
 */
package com.fennevia.xms.mpos.reader.emv.result;

/**
 *
 * EMV业务交易结果码
 *
 */
public enum ResultCode {

    /**
     * 未完成，出现异常，取消交易
     */
    VALID_CANCEL((byte) 0x00),
    /**
     * 完成，交易成功，交易拒绝
     */
    COMPLETE((byte) 0x01),
    /**
     * 凭证无效，重新提交申请
     */
    CREDENTIAL_INVAILD((byte) 0x02);

    public byte getValue() {
        return value;
    }

    private byte value;

    ResultCode(byte value) {
        this.value = value;
    }
}
