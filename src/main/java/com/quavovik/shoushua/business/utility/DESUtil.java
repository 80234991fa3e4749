/*
 * Offers single-DES helpers keyed from bytes or from a string, plus a 3DES key builder, an 8-byte
 * DES MAC and a hex formatter. encode and decode use DES in ECB mode without padding, so their
 * data must already be a multiple of 8 bytes. Both catch every exception and return null. encode
 * returns upper-case hex through byte2String, and decode returns hex through HexTools.
 */
package com.quavovik.shoushua.business.utility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密
 */

public class DESUtil {

    private static final String ALGORITHM_DES = "DES/ECB/NoPadding";

    private static final String IVPARAMETERSPEC = "12345678";

    public static final String ALGORITHM_DES_ECB = "DESede/ECB/NoPadding";

    /**
     * DES算法加密
     *
     * @param key  秘钥
     * @param data 待加密数据
     */
    public static String encode(byte[] key, byte[] data) {
        // Null data gives null; a key shorter than 8 bytes fails in DESKeySpec and also ends in
        // null.
        if (data == null)
            return null;

        try {
            // DESKeySpec reads only the first 8 key bytes, so any further bytes have no effect.
            DESKeySpec dks = new DESKeySpec(key);
            // 根据密钥，对Key转化
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            // With NoPadding, 12 data bytes make doFinal throw and the method return null, while
            // 16 bytes encrypt to 16.
            byte[] actual = cipher.doFinal(data);
            return byte2String(actual);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pads with 0x80 and zeros to the next multiple of 8, chains DES-CBC from a zero IV under key
     * bytes 0 to 7, then decrypts the last block under bytes 8 to 15 and encrypts it again under
     * bytes 0 to 7; the key needs at least 16 bytes.
     */
    public static byte[] DES_CBC_MAC_8(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        SecretKey desKey = skf.generateSecret(dks);
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);// 8=0

        byte[] bytes = new byte[(data.length+8)/8*8];
        //不足部分填充
        System.arraycopy(data ,0,bytes,0,data.length);
        bytes[data.length] = (byte) 0x80;

        Cipher cipher1 = Cipher.getInstance("DES/CBC/NoPadding");
        cipher1.init(Cipher.ENCRYPT_MODE, desKey, iv);
        byte[] ciphertext1 = cipher1.doFinal(bytes);


        DESKeySpec dks2 = new DESKeySpec(key, 8);
        SecretKey desKey2 = skf.generateSecret(dks2);

        Cipher cipher2 = Cipher.getInstance("DES/ECB/NoPadding");
        cipher2.init(Cipher.DECRYPT_MODE, desKey2);
        byte[] ciphertext2 = cipher2.doFinal(ciphertext1, ciphertext1.length - 8, 8);

        Cipher cipher3 = Cipher.getInstance("DES/ECB/NoPadding");
        cipher3.init(Cipher.ENCRYPT_MODE, desKey);
        return cipher3.doFinal(ciphertext2);

    }

    /**
     * 将二进制数据转化为密钥key
     *
     * @param des3Key
     */
    public static SecretKey toDES3Key(byte[] des3Key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // A 16-byte key becomes a 24-byte key with its first 8 bytes repeated at the end; a
        // 24-byte key is used as given.
        byte[] key = new byte[24];
        System.arraycopy(des3Key, 0, key, 0, des3Key.length);
        if (des3Key.length == 16) {
            System.arraycopy(des3Key, 0, key, 16, 8);
        }
        DESedeKeySpec dks1 = new DESedeKeySpec(key);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        return skf.generateSecret(dks1);
    }


    /**
     * DES解密算法
     *
     * @param keyString 秘钥
     * @param password  数据
     */
    public static String decode(String keyString, byte[] password) {
        try {
            // The key comes from getRawKey; the input must be a multiple of 8 bytes, and no
            // padding is stripped from the hex result.
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, getRawKey(keyString));
            return HexTools.bytesToHexString(cipher.doFinal(password));
        } catch (Exception e) {
            e.getLocalizedMessage();
            e.printStackTrace();
            return null;
        }
    }

    private static Key getRawKey(String keyString) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The string's bytes come from the platform default charset; DESKeySpec needs at least 8
        // of them and uses only the first 8.
        byte[] bTmp = keyString.getBytes();
        DESKeySpec dks = new DESKeySpec(bTmp);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);
    }

    /**
     * @param bytes
     */
    private static String byte2String(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        // The null check in the loop condition makes a null array give an empty string.
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and a single digit gets a
            // leading zero, so 0x0A gives "0A" and -1 gives "FF".
            String s = Integer.toHexString(bytes[i] & 0xFF);
            if (s.length() == 1) {
                result.append('0');
            }
            result.append(s);
        }
        // Upper-casing changes only the letters a to f.
        return result.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * 将十六进制字符数据转换成字节数组
     *
     * @param b
     */
    private static byte[] byte2hex(byte[] b) {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException();
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

}
