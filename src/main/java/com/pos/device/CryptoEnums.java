/*
 * Groups the enums used for key handling: the key scheme and the track-encryption mode each carry
 * an int code read through getValue, the direction is a plain pair of constants, and the errors
 * carry a Chinese description.
 */
package com.pos.device;

public interface CryptoEnums {

    /**
     * The int codes do not follow declaration order; for example X919 is 0 and UNIONPAY is 2, so
     * use getValue rather than ordinal().
     */
    enum KeyScheme {
        /**
         * 体系
         */
        UNIONPAY(2),
        X919(0),
        EMV2000(3),
        MAC9606(1);

        private int value;

        KeyScheme(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum EncryptionMode {
        // 磁道加密模式(银联标准8583)
        STANDER_UNIONPAY_ALGORITH(0),
        // 磁道加密模式(全磁道)
        FULL_TRACK_ENCRYPTION(1),
        // 磁道加密模式(定长)
        FIXED_KEY_ENCRYPTION(2),

        /**
         * This constant shares its name with one in KeyScheme, but here its code is 3, so the two
         * must not be swapped.
         */
        MAC9606(3);

        private int value;

        EncryptionMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //加解密方向
    enum CryptoDirection {
        /**
         * 加解密方向（0 – 加密；1 – 解密）
         */
        ENCRYPT,
        DECRYPT
    }

    enum CryptoError {
        /**
         * 加解密错误
         */
        PARAMETER_ERROR("参数错误"),
        ALGORITHM_NOTSUPPORT("算法不支持"),
        KEY_NOT_EXIST("密钥不存在"),
        DATA_LENGTH_ERROR("数据长度错误"),
        OTHER_ERROR("其它错误");

        private String desc;

        CryptoError(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

}
