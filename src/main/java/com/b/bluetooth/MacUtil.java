/*
 * Computes MACs with DES. computeMac formats data through ByteUtils2.toMacBlock, encrypts it and
 * keeps the first four bytes. buildMacedMessage derives a per-message key from Ksession and a
 * fresh random block, then appends the four-byte MAC and the four random bytes.
 */
package com.b.bluetooth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import com.b.a.log.DesCrypto;
import com.b.a.log.ByteUtils2;

public class MacUtil{
	/**
	 * NOPADDING rejects partial blocks, so the input length must be a multiple of eight. A key
	 * shorter than eight bytes throws on the copy.
	 */
	public  static byte[] encrypt(byte[] encryptedData,byte[] key) throws
    InvalidKeyException,
    NoSuchAlgorithmException,
    BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        byte[] realKey = new byte[8];
        System.arraycopy(key, 0, realKey, 0, 8);
        SecretKeySpec securekey = new SecretKeySpec(realKey, "DES");
        byte[] cleartext = encryptedData;
        Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        byte[] ciphertext = new byte[cipher.getOutputSize(cleartext.length)];
        // ENCRYPTED DATA
        int ctLength = cipher.update(cleartext, 0, cleartext.length,
                ciphertext, 0);
        ctLength += cipher.doFinal(ciphertext, ctLength);
        return ciphertext;
    }

	/**
	 * The block is FF 00, four random bytes, AA 55. nextInt(0xFF) yields 0 to 254. The output is
	 * data, then the first four triple-DES bytes, then the random bytes, for data.length + 8 bytes
	 * in all.
	 */
	public static byte[] buildMacedMessage(byte[] data,byte[] Ksession){
		byte[] p=new byte[8];	
		p[0]=(byte)0xFF;
		p[1]=(byte)0x00;
		byte[] key=new byte[4];
		SecureRandom random=new SecureRandom();
	
		for(int i=0;i<4;i++){
			key[i]=(byte)(random.nextInt(0xFF)%256);
			p[2+i] = key[i];
		}
		p[6]=(byte)0xAA;
		p[7]=(byte)0x55;
		DesCrypto des=new DesCrypto();
		byte[] en=des.encryptBothHalves(Ksession, p); 
		byte[] bs = des.tripleDesEncrypt(ByteUtils2.toMacBlock(data), en);
		//copy bs to the end of dataaa
		byte[] addtional=new byte[4];
		System.arraycopy(bs, 0, addtional, 0, 4);
		byte[] dataRet=new byte[data.length+8];
		System.arraycopy(data, 0, dataRet, 0, data.length);
		System.arraycopy(addtional, 0, dataRet, data.length, 4);
		System.arraycopy(key, 0, dataRet, data.length+4, 4);
		return dataRet;
	}
	public  static byte[] computeMac(byte[] data,byte[] Ksession) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{		
		byte[] src=ByteUtils2.toMacBlock(data);
		byte[] mac=encrypt(src,Ksession);
		byte[] ret=new byte[4];
		System.arraycopy(mac, 0, ret, 0, 4);
		return ret;
	}
}
