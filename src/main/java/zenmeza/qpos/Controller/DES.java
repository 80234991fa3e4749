/*
 * A private constructor keeps this helper static-only.
 */
package zenmeza.qpos.Controller;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单 DES，ECB 无填充，用于报文 MAC
 */
final class DES {

	private DES() {
	}

	/**
	 * 8 字节密钥加密 8 字节整数倍的数据；出错时返回 null，由调用者当作 MAC 生成失败
	 */
	public static byte[] encrypt(byte[] key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return c.doFinal(data);
		} catch (Exception e) {
			// Every failure, such as a bad key length or data that is not a multiple of 8 bytes,
			// ends here with nothing logged.
			return null;
		}
	}
}
