/*
 * Static byte and sample helpers: hex dumping, framing with a 0xff marker and a type byte, joining
 * two bytes into a short, in-place neighbour averaging, and a 16-bit checksum that appendCrc
 * writes low byte first and verifyCrc checks at the end of a buffer.
 */
package com.cylalix.audio.driver.core.util;

/**
 * 数据编解码类
 */
public class FrameCodec {
	private static boolean smoothingEnabled = true;
	public static String versionName = "2.0";
	public static String buildVersion = "2.0R1018";

	/**
	 * 将字节数组取低八位转换为Hex字符串
	 */
	public static String toHexString(final byte[] buf, final int len) {
		final StringBuilder stringBuilder = new StringBuilder("");
		// Gives null, not an empty string, for null, empty or len ≤ 0; a len beyond buf.length
		// throws.
		if (buf == null || buf.length <= 0 || len <= 0) {
			return null;
		}
		for (int i = 0; i < len; i++) {
			final int v = buf[i] & 0xFF;
			final String hv = Integer.toHexString(v);
			// Pads one-digit values, so 0x0a becomes "0a".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 封装为 0xff + 类型 + 数据 格式的数据
	 */
	public static byte[] wrapFrame(final byte[] typedata, final int len,
			final byte type) {
		// Example: len 3 gives five bytes [ff, type, d0, d1, d2]; typedata shorter than len makes
		// arraycopy throw.
		final byte[] buffer = new byte[2 + len];
		buffer[0] = (byte) 0xff;
		buffer[1] = type;
		System.arraycopy(typedata, 0, buffer, 2, len);
		return buffer;
	}

	/**
	 * 判断字节数组中的类型是否与给定类型一致
	 */
	public static boolean matchesType(final byte type, final byte[] typedata) {
		// Needs at least three bytes, and the 0xff marker itself is not checked.
		if (typedata != null && typedata.length > 2) {
			return type == typedata[1];
		}
		return false;
	}

	/**
	 * 用低8位的字节转换为short（两字节）
	 */
	public static short bytesToShort(final byte high, final byte low) {
		// The first argument fills the low 8 bits; (0x34, 0x12) gives 0x1234.
		return (short) ((high & 0xff) | low << 8);
	}

	/**
	 * 相邻采样求平均的平滑处理
	 */
	public static void smooth(final short[] data, int offset, final int length) {
		if (!smoothingEnabled) {
			return;
		}
		// Each sample becomes the mean of itself and the original next one, and the last stays;
		// length acts as an end index. Example: [10, 20, 31] becomes [15, 25, 31]; the shift
		// rounds negative sums down.
		while (offset < length - 1) {
			data[offset] = (short) ((data[offset] + data[offset + 1]) >> 1);
			offset++;
		}
	}

	/**
	 * 校验CRC
	 */
	public static boolean verifyCrc(final byte[] bs, final int len) {
		if (bs == null || bs.length < 2 || len < 2 || len > bs.length) {
			return false;
		}
		char crc = 0xffff;
		// The stored checksum is the last two of the first len bytes, low byte first; len 5
		// checksums bytes 0 to 2 and compares with bytes 3 and 4.
		final int pos = len - 2;
		for (int i = 0; i < pos; i++) {
			byte temp = (byte) (bs[i] ^ (byte) (crc & 0xff));
			temp = (byte) (temp ^ (temp << 4));
			final int t = temp & 0xff;
			crc = (char) (((t << 8) & 65535) ^ ((t << 3) & 65535)
					^ ((t >> 4) & 65535) ^ (crc >> 8));
		}
		return (byte) (crc & 0xff) == bs[pos]
				&& (byte) (crc >> 8) == bs[len - 1];
	}

	/**
	 * 追加CRC
	 */
	public static byte[] appendCrc(final byte[] bs, final int len) {
		if (bs == null || len > bs.length || len < 1) {
			return null;
		}
		final int length = len;
		char crc = 0xffff;
		for (int i = 0; i < length; i++) {
			byte temp = (byte) (bs[i] ^ (byte) (crc & 0xff));
			temp = (byte) (temp ^ (temp << 4));
			final int t = temp & 0xff;
			crc = (char) (((t << 8) & 65535) ^ ((t << 3) & 65535)
					^ ((t >> 4) & 65535) ^ (crc >> 8));
		}
		// The output is len + 2 bytes, so appendCrc(bs, n) passes verifyCrc(dest, n + 2).
		final byte[] dest = new byte[len + 2];
		System.arraycopy(bs, 0, dest, 0, len);
		dest[len] = (byte) (crc & 0xff);
		dest[len + 1] = (byte) ((crc >> 8) & 0xff);
		return dest;
	}
}
