/*
 * Groups the key types: a KeyBlock holds one encrypted key with its usage, check value and slot
 * index, and two enums name the cipher algorithms and key usages.
 */
package com.pos.model;

public class KeyModel {
    //密钥块
    public static class KeyBlock {
        /**
         * The -1 default never survives, because the only constructor assigns keyIndex.
         */
        private int index = -1;//密钥序号
        private KeyUsage usage;//密钥用途
        private byte[] data;//密钥密文
        private byte[] checkValue;//密钥校验值

        /**
         * The index comes last, after the data and check value, unlike the field order.
         */
        public KeyBlock(KeyUsage usage, byte[] data, byte[] checkValue, int keyIndex) {
            this.usage = usage;
            this.data = data;
            this.checkValue = checkValue;
            this.index = keyIndex;
        }

        public KeyUsage getUsage() {
            return usage;
        }

        public byte[] getData() {
            return data;
        }

        public byte[] getCheckValue() {
            return checkValue;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum CipherAlgorithm {
        //算法
        NONE,
        DES,
        TDES,
    }

    public enum KeyUsage {
        //用途
        PINKEY,
        MACKEY,
        TDKKEY,
    }
}
