/*
 * Lists the outcomes of a cryptographic operation, success or one of five failures, each with a
 * Chinese description returned by getDesc.
 */
package com.pos.device;

public enum CryptoResult {
    SUCCESS("成功"),//成功
    ALGORITHM_NOT_SUPPORT("算法不支持"),//算法不支持
    KEY_NOT_EXIST("Key不存在"),//Key不存在
    PARAMETER_ERROR("参数错误"),//参数错误
    OTHER_ERROR("其它错误"),//其它错误
    PAIL_ERROR("后台秘钥不匹配");//后台秘钥不匹配
    private String desc;

    CryptoResult(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
