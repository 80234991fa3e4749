/*
 * DES block ciphering through javax.crypto, built up into a hand-written CBC chain and a
 * three-stage encrypt, decrypt, encrypt over a 16-byte key. desEncryptBlock and desDecryptBlock
 * each build a new key and an ECB cipher without padding on every call. cbcEncrypt and cbcDecrypt
 * chain these across 8-byte blocks, and the first block enters the cipher unchanged.
 * tripleDesEncrypt runs cbcEncrypt, cbcDecrypt and cbcEncrypt in turn, and encryptBothHalves
 * applies that to the data and to its bitwise complement. Failures come back as null.
 */
package com.b.a.log;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCrypto {


    /**
     * 以三次des方式加密数据
     * @param plainText 待加密数据（明文）
     * @param key 密钥字节数组
     * @return 加密后数据（密文）
     */
    public byte[] tripleDesEncrypt(byte[] plainText, byte[] key) {
        // 验证密钥正确性
        if (key.length != 16) {
            // encryptBothHalves passes this null on to its own caller.
            return null;
        }

        // The first 8 bytes become key1 for both encrypt stages, and the last 8 become key2 for
        // the middle decrypt stage.
        byte[] key1 = new byte[8];
        byte[] key2 = new byte[8];
        System.arraycopy(key, 0, key1, 0, 8);
        System.arraycopy(key, 8, key2, 0, 8);

        // Each stage chains over the whole buffer. The first stage zero-pads to a multiple of 8,
        // so the later stages and the result share that length, and 10 input bytes give 16 output
        // bytes.
        byte[] dest1 = cbcEncrypt(plainText, key1); // 加密
        byte[] dest2 = cbcDecrypt(dest1, key2); // 解密
        byte[] dest3 = cbcEncrypt(dest2, key1); // 加密

        return dest3;
    }


    /**
     * 以cbc方式加密数据
     * @param src 待加密数据（明文）
     * @param key 密钥字节数组
     * @return 加密后数据（密文）
     */
    public byte[] cbcEncrypt(byte[] src, byte[] key) {
        // 验证密钥正确性
        if (key.length != 8) {
            return null;
        }

        // The length is rounded up to a multiple of 8, so 10 becomes 16 and 16 stays 16.
        int dataLengthMultipleFrom8 = src.length % 8 == 0 ? src.length : (src.length / 8 + 1) * 8;
        byte[] tempDest = new byte[dataLengthMultipleFrom8];
        int blockCount = tempDest.length / 8;

        byte[] tempSrcBlock = new byte[8];

        // The first block is the start of src, zero-filled when src is shorter than 8 bytes, and
        // it is enciphered without any XOR.
        System.arraycopy(src, 0, tempSrcBlock, 0, Math.min(src.length, 8));
        byte[] tempDestBlock = desEncryptBlock(tempSrcBlock, key);
        System.arraycopy(tempDestBlock, 0, tempDest, 0, 8);

        for (int i = 1; i < blockCount; i++) {
            // 最后一组数据填补为8位
            if (src.length < (i * 8 + 8)) {
                Arrays.fill(tempSrcBlock, (byte) 0);
                System.arraycopy(src, i * 8, tempSrcBlock, 0, src.length % 8);
            } else {
                System.arraycopy(src, i * 8, tempSrcBlock, 0, 8);
            }

            for (int j = 0; j < 8; j++) {
                // tempDestBlock still holds the previous ciphertext block, and XORing it with the
                // next plaintext block before enciphering is the CBC chaining.
                tempDestBlock[j] ^= tempSrcBlock[j];
            }
            tempDestBlock = desEncryptBlock(tempDestBlock, key);
            System.arraycopy(tempDestBlock, 0, tempDest, i * 8, 8);
        }
        return tempDest;
    }

    /**
     * 以cbc方式解密数据
     * @param src 待解密数据（密文）
     * @param key 密钥字节数组
     * @return 解密后数据（明文）
     */
    public byte[] cbcDecrypt(byte[] src, byte[] key) {

        // 验证密钥正确性
        if (key.length != 8) {
            return null;
        }

        // The output is as long as src. src must have at least 8 bytes, and any trailing bytes
        // beyond a multiple of 8 stay zero in the output.
        byte[] tempDest = new byte[src.length];
        int blockCount = src.length / 8;

        byte[] tempSrcBlock = new byte[8];
        byte[] tempDestBlock;


        System.arraycopy(src, 0, tempSrcBlock, 0, 8);
        // The first block's plaintext is just its block decryption, mirroring cbcEncrypt.
        tempDestBlock = desDecryptBlock(tempSrcBlock, key);
        System.arraycopy(tempDestBlock, 0, tempDest, 0, 8);


        for (int i = 1; i < blockCount; i++) {
            System.arraycopy(src, i * 8, tempSrcBlock, 0, 8);
            tempDestBlock = desDecryptBlock(tempSrcBlock, key);

            for (int j = 0; j < 8; j++) {
                // XORing with the previous ciphertext block, taken straight from src, undoes the
                // chaining.
                tempDestBlock[j] = (byte) (tempDestBlock[j] ^ src[(i - 1)
                        * 8 + j]);
            }
            System.arraycopy(tempDestBlock, 0, tempDest, i * 8, 8);
        }

        return tempDest;
    }

    /**
     * 分别对数据及其按位取反的结果做三次des加密，并将两段密文拼接
     * @param key 双倍长度密钥
     * @param plainText 待加密数据（明文）
     * @return 拼接后的密文，密钥长度不正确时为null
     */
    public byte[] encryptBothHalves(byte[] key, byte[] plainText) {
        byte[] plainText1 = new byte[plainText.length];

        for (int i = 0; i < plainText1.length; i++) {
            // Each byte is complemented, so 0x0F becomes 0xF0.
            plainText1[i] = (byte) (plainText[i] ^ 0xFF);
        }

        // DesCrypto holds no fields, so a new instance behaves the same as this one.
        byte[] secure1 = new DesCrypto().tripleDesEncrypt(plainText, key);

        if (secure1 == null) {
            return null;
        }

        byte[] secure2 = new DesCrypto().tripleDesEncrypt(plainText1, key);
        if (secure2 == null) {
            return null;
        }

        // The result is the two ciphertexts back to back: an 8-byte input gives 16 bytes, the
        // first half for the data and the second for its complement.
        byte[] result = new byte[secure1.length + secure2.length];

        System.arraycopy(secure1, 0, result, 0, secure1.length);
        System.arraycopy(secure2, 0, result, secure1.length, secure2.length);

        return result;
    }

    public byte[] desEncryptBlock(byte[] src, byte[] key) {

        try {
            // ECB without padding needs src to be a multiple of 8 bytes, and the CBC methods
            // always pass exactly one block. The key and cipher objects are rebuilt for every
            // 8-byte block.
            SecureRandom sr = new SecureRandom();

            // 从原始密钥数据创建DESKeySpec（DES密钥规范）
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key2 = keyFactory.generateSecret(dks);

            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key2, sr);

            // 正式执行加密操作
            return cipher.doFinal(src);
        } catch (Throwable e) {

            // Any failure, including a key that DESKeySpec rejects, is printed and becomes a null
            // return.
            e.printStackTrace();
        }
        return null;
    }

    public byte[] desDecryptBlock(byte[] src, byte[] key) {

        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();

            // 从原始密钥数据创建DESKeySpec（DES密钥规范）
            DESKeySpec dks = new DESKeySpec(key);

            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key2 = keyFactory.generateSecret(dks);

            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, key2, sr);


            // 正式执行解密操作
            return cipher.doFinal(src);

        } catch (Throwable e) {

            // As in desEncryptBlock, a failure is printed and null is returned.
            e.printStackTrace();
        }
        return null;


    }


}
