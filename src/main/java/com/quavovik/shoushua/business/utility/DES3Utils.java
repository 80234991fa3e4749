/*
 * Supplies the secure channel's crypto steps: a 3DES key built from 16 or 24 bytes, 3DES-ECB
 * encryption with 0x80-then-zero padding, raw decryption, an 8-byte DES-based MAC, and HMAC-SHA256
 * as hex. Callers convert hex text to bytes before calling. They also remove padding themselves,
 * because decryption returns the padded blocks unchanged.
 */
package com.quavovik.shoushua.business.utility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {


    //des3-ecb

    /**
     * 将二进制数据转化为密钥key
     * @param des3Key
     */
    public static SecretKey toDES3Key(byte[] des3Key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] key = new byte[24];
        // A 16-byte key has its first 8 bytes copied into bytes 16 to 23, so the first DES key
        // also serves as the third; a 24-byte key is used as is, and a longer one makes arraycopy
        // throw.
        System.arraycopy(des3Key, 0, key, 0, des3Key.length);
        if (des3Key.length == 16)
            System.arraycopy(des3Key, 0, key, 16, 8);
        DESedeKeySpec dks1 = new DESedeKeySpec(key);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        return skf.generateSecret(dks1);
    }

    /**
     * Takes and returns hex; each listed exception is printed and turned into null, and the
     * returned plaintext still ends with its padding.
     */
    public static String DES3decode(String encryptString, byte[] des3Key) {
        try {
            SecretKey key = toDES3Key(des3Key);
            byte[] val = DES3_ECB_decrypt(HexTools.hexStringToBytes(encryptString),key);
            return HexTools.bytesToHexString(val);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }



    public static byte[] DES3_ECB_encrypt(byte[] sendData,SecretKey desKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c1 = Cipher.getInstance("DESede/ECB/NoPadding");
        c1.init(Cipher.ENCRYPT_MODE, desKey);
        // Padding always adds at least one byte: 13 bytes round up to 16 with 0x80 at index 13,
        // while 16 bytes grow to 24 with a whole extra block.
        byte[] bytes = new byte[(sendData.length+8)/8*8];
        //不足部分填充
        System.arraycopy(sendData ,0,bytes,0,sendData.length);
        bytes[sendData.length] = (byte) 0x80;

        return c1.doFinal(bytes);
    }


    public static byte[] DES3_ECB_decrypt(byte[] date, SecretKey desKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c1 = Cipher.getInstance("DESede/ECB/NoPadding");
        c1.init(Cipher.DECRYPT_MODE, desKey);
        // No padding is removed, and input whose length is not a multiple of 8 makes doFinal throw
        // IllegalBlockSizeException.
        return c1.doFinal(date);
    }


    public static byte[] DES_CBC_MAC_8(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Key bytes 0 to 7 form the first DES key; DESKeySpec(key, 8) below reads bytes 8 to 15,
        // so the key must be at least 16 bytes long.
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
        // CBC from a zero IV chains every block, so only the last 8 bytes of ciphertext1 depend on
        // the whole input, and only those are used next.
        byte[] ciphertext1 = cipher1.doFinal(bytes);


        DESKeySpec dks2 = new DESKeySpec(key, 8);
        SecretKey desKey2 = skf.generateSecret(dks2);

        Cipher cipher2 = Cipher.getInstance("DES/ECB/NoPadding");
        cipher2.init(Cipher.DECRYPT_MODE, desKey2);
        // The last chained block is decrypted with the second key and encrypted again with the
        // first, giving the 8-byte MAC; e.g. 20 data bytes pad to 24, and bytes 16 to 23 of the
        // CBC output go through these two steps.
        byte[] ciphertext2 = cipher2.doFinal(ciphertext1, ciphertext1.length - 8, 8);

        Cipher cipher3 = Cipher.getInstance("DES/ECB/NoPadding");
        cipher3.init(Cipher.ENCRYPT_MODE, desKey);
        return cipher3.doFinal(ciphertext2);

    }

    public static String HMACSHA256(byte[] data, byte[] key)
    {
        String result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The 32-byte digest is returned as hex, or null if the algorithm or the key is
            // rejected.
            byte[] rawHmac = mac.doFinal(data);
            result = HexTools.bytesToHexString(rawHmac);
        }catch (NoSuchAlgorithmException | InvalidKeyException e){
            e.printStackTrace();
        }

        return result;
    }

}
