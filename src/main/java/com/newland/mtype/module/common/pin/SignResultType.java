package com.newland.mtype.module.common.pin;

/**
 * Outcome of a signature-pad request, where SUCCESS is the only outcome that is not an error.
 */
public enum SignResultType {
    /**
     * 成功
     */
    SUCCESS,
    /**
     * 未检测到签名板
     */
    NO_SEARCH,

    /**
     * 签名板私钥异常
     */
    PRIVATE_KEY,
    /**
     * 签名板未签名
     */
    WITHOUT_SIGNATURE,
	/**
	 * 取消
	 */
    CANCEL,
	/**
	 * 其他错误
	 */
    OTHER_ERROR
}
