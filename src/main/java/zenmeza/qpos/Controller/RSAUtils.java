/*
 * Generates RSA key pairs, turns each key into Base64 text, and rebuilds keys from that text for
 * encryption, decryption, signing and verification. Each crypto method decodes its key string
 * through decryptBASE64 and then builds a key from the bytes: X.509 for public keys, PKCS#8 for
 * private keys. No state is kept between calls; each call creates its own KeyFactory and its own
 * Cipher or Signature. The map from initRSAKey carries the new pair to getPublicKey and
 * getPrivateKey, and main runs the round trips in order.
 */
package zenmeza.qpos.Controller;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
	/** 密钥算法 */
	public static final String KEY_RSA = "RSA"; 
	public static final String KEY_RSA_Detail = "RSA"; 
	
	/** 签名算法 */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA"; 

	/** 获取公钥的key */
	private static final String PUBLIC_KEY = "RSAPublicKey"; 

	/** 获取私钥的key */
	private static final String PRIVATE_KEY = "RSAPrivateKey"; 
	
	/**
	 * <p>
	 * 生成密钥对(公钥和私钥)
	 * </p>
	 * 
	 * @return 包含公钥和私钥的Map
	 */
	public static Map<String, Object> initRSAKey() throws NoSuchAlgorithmException {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_RSA);
		// With a 1024-bit modulus, each cipher block is 128 bytes, so the encrypt methods can only
		// take input that fits in one block; longer data fails in doFinal.
		keyPairGen.initialize(1024);
		KeyPair keyPair = keyPairGen.generateKeyPair();
		// 公钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
		// 私钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

		// The map has capacity 2 for exactly two entries, stored under the PUBLIC_KEY and
		// PRIVATE_KEY constants that the getter methods read back.
		Map<String, Object> keyMap = new HashMap<String, Object>(2);
		keyMap.put(PUBLIC_KEY, publicKey);
		keyMap.put(PRIVATE_KEY, privateKey);
		return keyMap;
		
	}
	/**
	 * <p>
	 * 获取私钥
	 * </p>
	 * 
	 * @param keyMap
	 *            密钥对
	 * @return 私钥(BASE64编码)
	 */
	
	public static String getPrivateKey(Map<String, Object> keyMap) {
		// If the map has no entry under this name, key is null and getEncoded throws
		// NullPointerException. The encoded bytes are in PKCS#8 form, which is what the
		// private-key methods expect after Base64 decoding.
		Key key = (Key) keyMap.get(PRIVATE_KEY);
		return encryptBASE64(key.getEncoded());
		
	}
	/**
	 * 
	 * 方法描述: <p>获取公钥 </p>
	 * @param keyMap
	 * @return String
	 */
	public static String getPublicKey(Map<String, Object> keyMap){		
		// A public key encodes as X.509 SubjectPublicKeyInfo, which matches the X509EncodedKeySpec
		// used by encryptByPublicKey, decryptByPublicKey and verify.
		Key key = (Key) keyMap.get(PUBLIC_KEY);
		return encryptBASE64(key.getEncoded());
	}
	
	/**
	 * <p>
	 * 用公钥对数据进行加密
	 * </p>
	 * 
	 * @param data
	 *            原文
	 */
	public static byte[] encryptByPublicKey(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// 对公钥解密
		byte[] keyBytes = decryptBASE64(key);
				   
		// 取公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);
		// Bytes that do not form a valid X.509 RSA public key throw InvalidKeySpecException here,
		// before any cipher work.
		Key publicKey = keyFactory.generatePublic(x509KeySpec);

		// 对数据加密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		// getAlgorithm returns "RSA" with no mode or padding, so the provider's defaults apply;
		// the decrypting side must use the same provider defaults for the round trip to succeed.
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		// doFinal handles the whole input as one block and returns a ciphertext as long as the
		// modulus.
		return cipher.doFinal(data);
	}	
	
	/**
	 * <p>
	 * 用私钥对数据进行加密
	 * </p>
	 * 
	 * @param data
	 *            原文
	 * @param key
	 *            私钥(BASE64编码)
	 */
	public static byte[] encryptByPrivateKey(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// 对密钥解密
		byte[] keyBytes = decryptBASE64(key);

		// 取私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);
		Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

		// 对数据加密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		// Ciphertext made with the private key can be recovered only by decryptByPublicKey with
		// the matching public key, as main shows.
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);

		return cipher.doFinal(data);
	}
	
	/**
	 * 
	 * 方法描述: <p>用私钥解密 </p>
	 * @param data
	 * @param key
	 * @return byte[]
	 */
	public static byte[] decryptByPrivateKey(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		// 对密钥解密
		byte[] keyBytes = decryptBASE64(key);

		// 取私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);
		Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, privateKey);

		// The data must be a whole block produced by encryptByPublicKey with the matching public
		// key.
		return cipher.doFinal(data);
	}
	
	/**
	 * 
	 * 方法描述: <p>使用公钥解密 </p>
	 * @param data
	 * @param key
	 * @return byte[]
	 */
	public static byte[] decryptByPublicKey(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// 对密钥解密
		byte[] keyBytes = decryptBASE64(key);

		// 取公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);
		Key publicKey = keyFactory.generatePublic(x509KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		// The cipher is rebuilt from the decoded key on every call, so repeated calls pay the full
		// key-parsing cost each time.
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		
		return cipher.doFinal(data);
	}
	
	/**
	 * <p>
	 * 用私钥对信息生成数字签名
	 * </p>
	 * 
	 * @param data
	 *            已加密数据
	 * @param privateKey
	 *            私钥(BASE64编码)
	 * 
	 * @return 签名(BASE64编码)
	 */
    public static String sign(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		// 解密由base64编码的私钥
		byte[] keyBytes = decryptBASE64(privateKey);

		// 构造PKCS8EncodedKeySpec对象
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		// 指定的加密算法
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);

		// 取私钥匙对象
		PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

		// 用私钥对信息生成数字签名
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(priKey);
		// The signature covers a SHA-256 digest of all bytes passed to update, so the verifier
		// must pass exactly the same bytes.
		signature.update(data);

		// The raw signature bytes are Base64-encoded here, which is the form verify decodes.
		return encryptBASE64(signature.sign());
	}

	/**
	 * <p>
	 * 校验数字签名
	 * </p>
	 * 
	 * @param data
	 *            已加密数据
	 * @param publicKey
	 *            公钥(BASE64编码)
	 * @param sign
	 *            数字签名
	 * 
	 * @return 校验是否通过
	 * 
	 */
    public static boolean verify(byte[] data, String publicKey, String sign) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		// 解密由base64编码的公钥
		byte[] keyBytes = decryptBASE64(publicKey);

		// 构造X509EncodedKeySpec对象
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

		// 指定的加密算法
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_RSA);

		// 取公钥匙对象
		PublicKey pubKey = keyFactory.generatePublic(keySpec);

		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(pubKey);
		// Verification uses the same algorithm as sign. It returns false when the data or the key
		// does not match the signature, and throws when the signature bytes are malformed.
		signature.update(data);

		// 验证签名是否正常
		return signature.verify(decryptBASE64(sign));
	}

	/**
	 * Runs a demonstration: it makes a key pair, then checks public-encrypt/private-decrypt,
	 * private-encrypt/public-decrypt, and sign/verify, printing each result to standard error.
	 */
	public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Map<String, Object> keyMap = initRSAKey();
		
		String publicKey = getPublicKey(keyMap);
		String privateKey = getPrivateKey(keyMap);
		System.err.println("公钥: \n\r" + publicKey);
		System.err.println("私钥： \n\r" + privateKey);

		System.err.println("公钥加密——私钥解密");
		// A round trip with a matching pair prints "abc" back. Text is converted with the platform
		// default charset in both directions.
		byte[] de = decryptByPrivateKey(encryptByPublicKey("abc".getBytes(), publicKey), privateKey);
		
		String inputStr = new String(de);
		System.err.println("加密前: abc" + "\n\r" + "解密后: " + inputStr);
		// 私钥加密——公钥解密
		System.err.println("私钥加密——公钥解密");
		// en2 is reused below as the input to sign and verify, so the signature covers the
		// ciphertext rather than the text "sign".
		byte[] en2 = encryptByPrivateKey("sign".getBytes(), privateKey);
		byte[] de2 = decryptByPublicKey(en2, publicKey);
		String inputStr2 = new String(de2);
		System.err.println("加密前: sign" + "\n\r" + "解密后: " + inputStr2);

		System.err.println("私钥签名——公钥验证签名");
		// 产生签名
		String sign = sign(en2, privateKey);
		System.err.println("签名:\r" + sign);

		// 验证签名
		boolean status = verify(en2, publicKey, sign);
		// With an untouched en2 and matching keys, this prints true.
		System.err.println("状态:\r" + status);
	}

	/**
	 * 
	 * 方法描述: <p>BASE64解码 </p>
	 * @param string
	 * @return byte[]
	 */
	public static byte[] decryptBASE64(String string) {
		// Base64.DEFAULT accepts line breaks in the input, so text from encryptBASE64 decodes
		// as-is. Malformed input throws IllegalArgumentException.
		return Base64.decode(string, Base64.DEFAULT);
	}
	/**
	 * 
	 * 方法描述: <p>BASE64编码 </p>
	 * @param encoded
	 * @return String
	 */
	public static String encryptBASE64(byte[] encoded) {
		// DEFAULT breaks the output into lines and ends it with a newline, so printed keys and
		// signatures span several lines.
		return Base64.encodeToString(encoded, Base64.DEFAULT);
	}
}
