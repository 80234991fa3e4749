/*
 * Holds the ResultCode that EmvDecisionCommand.toBytes sends; if it is left null, no FF6F field is
 * sent.
 */
package com.fennevia.xms.mpos.reader.emv.result;

/** EMV业务交易结果码持有者 */
public class ResultHolder {

    private ResultCode result;

    public ResultCode getResult() {
        return result;
    }

    public void setResult(ResultCode result) {
        this.result = result;
    }



}
