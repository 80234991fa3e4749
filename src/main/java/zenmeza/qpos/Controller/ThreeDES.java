/*
 * Encrypts and decrypts byte arrays with Triple DES under a raw key that the caller supplies. Both
 * methods wrap the key bytes in a SecretKeySpec, create a new Cipher for each call and finish with
 * one doFinal, so calls share no state. main runs one encrypt-then-decrypt round trip.
 */
package zenmeza.qpos.Controller;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ThreeDES {

	// 定义加密算法，有DES、DESede(即3DES)、Blowfish
	private static final String KEY_3DES = "DESede";

	/**
	 * 对数据加密
	 */
	public static byte[] encryptMode(byte[] keybyte, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 生成密钥
		SecretKeySpec deskey = new SecretKeySpec(keybyte, KEY_3DES);
		// 加密
		Cipher c1 = Cipher.getInstance(KEY_3DES);
		// The name "DESede" with no mode or padding gives the provider's defaults, ECB with PKCS5
		// padding on the JDK provider, so output is padded to a multiple of 8 bytes. A key length
		// the provider rejects makes init throw InvalidKeyException.
		c1.init(Cipher.ENCRYPT_MODE, deskey);
		return (c1.doFinal(src));
	}

	/**
	 * 对数据解密
	 */
	public static byte[] decryptMode(byte[] keybyte, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 生成密钥
		SecretKeySpec deskey = new SecretKeySpec(keybyte, KEY_3DES);
		// 解密
		Cipher c1 = Cipher.getInstance(KEY_3DES);
		c1.init(Cipher.DECRYPT_MODE, deskey);
		return (c1.doFinal(src));

	}
	
	public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] keyBytes =
			//24字节的密钥（占位值）
			new byte[24];

		String szSrc = "This is a 3DES test. 测试";
		//初始化
		System.out.println("加密前的字符串:" + szSrc);
		//加密
		byte[] encoded = encryptMode(keyBytes, szSrc.getBytes());
		// The ciphertext is arbitrary bytes, so decoding it as a String prints unreadable
		// characters and is only for display.
		System.out.println("加密后的字符串:" + new String(encoded));
		//解密
		byte[] srcBytes = decryptMode(keyBytes, encoded);
		// getBytes and new String both use the platform default charset, so the Chinese characters
		// round-trip only if that charset can encode them.
		System.out.println("解密后的字符串:" + (new String(srcBytes)));

	}
}
