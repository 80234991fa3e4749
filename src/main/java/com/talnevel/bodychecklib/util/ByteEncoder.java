package com.talnevel.bodychecklib.util;

import com.talnevel.utilslib.common.Base64Util;

/**
 * 提供字节数组编码为字符串的工具方法
 */
public class ByteEncoder {
    
    /**
     * 将字节数组编码为字符串
     *
     * @param data 要编码的字节数组
     * @return 编码后的字符串，data为null时返回null
     */
    public static String encodeToString(byte[] data) {
        // Base64Util is not called for null input, so null passes straight through to the caller.
        return data == null ? null : Base64Util.encodeBase64(data);
    }
}
