package com.fennevia.xms.mpos.reader.emv.result;

/** EMV最终决策结果 */
public class EmvDecisionResult {

    /**
     * 决策类型
     */
    private Decision decision = null;

    /**
     * 脚本
     */
    private byte[] payload = null;
    /**
     * EMV处理原始响应数据
     */
    private byte[] rawData = null;

    /**
     * get decision.
     *
     * @return Decision 决策类型
     */
    public Decision getDecision() {
        // Null until a response parses successfully; EmvDecisionCommand sets it from FF71 bytes
        // 0x00, 0x01 and 0x02.
        return decision;
    }

    /**
     * set decision.
     *
     * @param decision 决策类型
     */
    public void setDecision(Decision decision) {
        this.decision = decision;
    }

    /**
     * get payload.
     *
     * @return payload 脚本
     */
    public byte[] getPayload() {
        // FF56 without its first byte, or null when the reply had no FF56.
        return payload;
    }

    /**
     * set payload.
     *
     * @param payload 脚本
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * set raw data.
     *
     * @param rawData 原始数据
     */
    public void setRawData(byte[] rawData) {
        // Holds the full FF56 value, including the byte dropped from payload.
        this.rawData = rawData;
    }

    /**
     * 决策
     */
    public enum Decision {
        /**
         * 批准
         */
        APPROVE,
        /**
         * 拒绝
         */
        DENIAL,
        /**
         * 请求联机处理
         */
        ONLINE_REQUEST
    }
}
