/*
 * Turns command values into uppercase hex and TLV items, and turns reader hex back into text and
 * records. toTlv and toHex both run through encodeValue, except that toTlv hands tag 9F02 to
 * encodeAmount, which writes its own tag and length; encodeLength supplies the BER length of every
 * other item. Each builder returns null as soon as any part has no encoding, so a null means the
 * whole item was refused. The config parsers take MenuItem lists, the form that TlvParser.parse
 * returns.
 */
package com.bbpos.audio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hex text and the TLV items commands are built from. A value is encoded by its type: bytes as
 * they are, a boolean as 01 or 00, a number or an enum (by ordinal) in as few bytes as it needs, a
 * currency symbol as its 16-byte bitmap, an array item by item, and text as BCD when it is decimal
 * digits (a leading 0 evens an odd count), as itself when it is hex, and as its characters otherwise.
 */
final class HexCodec {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	protected static byte[] fromHex(String hex) {
		// Takes half the text length, rounded down, so an odd trailing character is ignored: "0A1"
		// gives the one byte 0x0A. A non-hex pair throws NumberFormatException from parseInt.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	protected static String bytesToHex(byte[] bytes) {
		return SerialLink.toHex(bytes);
	}

	protected static String byteToHex(byte b) {
		// The mask after the shift undoes sign extension: (byte) 0x9C is -100, -100 >> 4 is -7,
		// and -7 & 0xF is 9, giving "9C".
		return "" + DIGITS[(b >> 4) & 0xF] + DIGITS[b & 0xF];
	}

	protected static boolean isHex(String text) {
		// Null and odd-length text fail before the regex runs, so a single digit such as "7" does
		// not count as hex here.
		return text != null && text.length() % 2 == 0 && text.matches("[0-9A-Fa-f]*");
	}

	/**
	 * BER length of a value of the given byte count.
	 */
	protected static String encodeLength(int length) {
		// Uses the short form below 128, so 127 gives "7F", 128 gives "8180" and 300 gives
		// "82012C". At 65536 and above only the low 16 bits remain, so 65536 encodes as "820000".
		if (length < 0x80) {
			return byteToHex((byte) length);
		}
		if (length < 0x100) {
			return "81" + byteToHex((byte) length);
		}
		return "82" + byteToHex((byte) (length >> 8)) + byteToHex((byte) length);
	}

	/**
	 * The value alone; the type argument names the type the caller holds, the value's own type
	 * decides the encoding.
	 */
	protected static String toHex(Object value, Class<?> type) {
		// The type argument is never read, so a Long and an Integer of equal value give the same
		// hex.
		return encodeValue(value);
	}

	/**
	 * One TLV item, or null when the value has no encoding; an amount (9F02) is read as yuan.
	 */
	protected static String toTlv(Object value, String tag) {
		if (tag.equals("9F02")) {
			// an amount goes as encodeAmount gives it: twelve digits of minor units
			String item = encodeAmount(value, null, null, null);
			// An absent or empty amount makes encodeAmount return empty text, which becomes null,
			// the same result as a non-number.
			return item == null || item.equals("") ? null : item;
		}
		String hex = encodeValue(value);
		if (hex == null) {
			return null;
		}
		// The length counts bytes, which is half the hex characters, so a value of "0100" gets the
		// length "02".
		return tag + encodeLength(hex.length() / 2) + hex;
	}

	private static String encodeValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof byte[]) {
			return bytesToHex((byte[]) value);
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "01" : "00";
		}
		// Tested before Enum because Symbol is itself an enum; otherwise it would be sent as its
		// ordinal instead of its bitmap.
		if (value instanceof DeviceContext.Symbol) {
			return bytesToHex(GlyphTable.glyphs.get(value));
		}
		if (value instanceof Enum) {
			return encodeNumber(((Enum<?>) value).ordinal());
		}
		if (value instanceof Number) {
			// longValue drops any fraction, so 2.7 is sent as "02"; a negative number gives null
			// through encodeNumber.
			return encodeNumber(((Number) value).longValue());
		}
		if (value instanceof Object[]) {
			String hex = "";
			for (Object item : (Object[]) value) {
				String itemHex = encodeValue(item);
				// A single item with no encoding voids the whole array; the items are joined with
				// no separators or lengths.
				if (itemHex == null) {
					return null;
				}
				hex += itemHex;
			}
			return hex;
		}
		if (value instanceof String) {
			String text = (String) value;
			// Digits win over hex: "123" becomes "0123", and "12" stays "12" even though both are
			// also valid hex.
			if (text.matches("\\d+")) {
				return text.length() % 2 == 0 ? text : "0" + text;
			}
			if (isHex(text)) {
				return text.toUpperCase();
			}
			// Anything else, including odd-length hex-looking text such as "ABC", is sent as its
			// getBytes() bytes in the platform default charset.
			return bytesToHex(text.getBytes());
		}
		return null;
	}

	private static String encodeNumber(long number) {
		if (number < 0) {
			return null;
		}
		String hex = Long.toHexString(number).toUpperCase();
		// Padded to whole bytes: 255 gives "FF", while 256 gives "100" and is then padded to
		// "0100".
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	/**
	 * Text the reader sends as hex; an absent value reads as empty text.
	 */
	protected static String decodeMessage(String hex) {
		// Null, odd-length and non-hex input all give empty text instead of an exception; the
		// bytes are decoded with the platform default charset.
		if (hex == null || !isHex(hex)) {
			return "";
		}
		return new String(fromHex(hex));
	}

	/**
	 * The EMV amount items: amount 9F02 and cashback 9F03 as twelve digits of minor units, currency
	 * 5F2A as four digits and transaction type 9C. Empty entries are left out; an amount that is
	 * not a number gives null.
	 */
	protected static String encodeAmount(Object amount, Object cashbackAmount, Object currencyCode,
			Object transactionType) {
		try {
			String hex = "";
			if (amount != null && !amount.toString().equals("")) {
				// The length is fixed at six bytes, but %012d pads and never truncates, so the
				// value fits only when the amount is below 10^10.
				hex += "9F0206" + minorUnits(amount.toString());
			}
			if (cashbackAmount != null && !cashbackAmount.toString().equals("")) {
				hex += "9F0306" + minorUnits(cashbackAmount.toString());
			}
			if (currencyCode != null && !currencyCode.toString().equals("")) {
				// Parsed as an integer and zero-padded to four digits, so "36" gives "0036"; text
				// that is not a number throws NumberFormatException, which is caught below.
				hex += "5F2A02" + String.format("%04d", Integer.parseInt(currencyCode.toString()));
			}
			if (transactionType instanceof DeviceContext.TransactionType) {
				// Only a DeviceContext.TransactionType is encoded; any other object, null
				// included, leaves 9C out.
				hex += "9C01" + TRANSACTION_TYPE_CODES[((DeviceContext.TransactionType) transactionType).ordinal()];
			}
			return hex;
		} catch (NumberFormatException | ArithmeticException e) {
			return null;
		}
	}

	/**
	 * EMV tag 9C values, in the order of DeviceContext.TransactionType.
	 */
	private static final String[] TRANSACTION_TYPE_CODES = {"00", "00", "09", "31", "40", "50", "20"};

	private static String minorUnits(String amount) {
		// movePointRight(2) shifts two decimal places, and longValueExact refuses any remainder:
		// "12.3" gives 1230, while "1.234" gives 123.4 and throws ArithmeticException.
		long cents = new BigDecimal(amount).movePointRight(2).longValueExact();
		return String.format("%012d", cents);
	}

	protected static String encodeEncryptionSettings(Object method, Object keySource, Object paddingMethod,
			Object macLength) {
		String hex = "";
		Object[] values = {method, keySource, paddingMethod, macLength};
		String[] tags = {"DF825A", "DF825B", "DF825C", "DF825D"};
		// Null settings are skipped, so any subset can be sent. The tags always go out in the
		// order DF825A to DF825D, and one value with no encoding voids the whole result.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				String item = toTlv(values[i], tags[i]);
				if (item == null) {
					return null;
				}
				hex += item;
			}
		}
		return hex;
	}

	protected static String encodeWorkingKey(Object encWorkingKey, Object kcvOfWorkingKey) {
		// The key is required, so a null or unencodable key gives null, while the KCV is optional.
		String hex = toTlv(encWorkingKey, "DF5C");
		if (hex == null) {
			return null;
		}
		if (kcvOfWorkingKey != null) {
			String kcv = toTlv(kcvOfWorkingKey, "DF5B");
			if (kcv == null) {
				return null;
			}
			hex += kcv;
		}
		return hex;
	}

	/**
	 * Every item but the DE status, as records.
	 */
	protected static List<CardRecord> parseConfigEntries(List<MenuItem> items) {
		List<CardRecord> records = new ArrayList<CardRecord>();
		for (MenuItem item : items) {
			// The DE item is dropped in any letter case; the other items keep their order.
			if (!item.name.equalsIgnoreCase("DE")) {
				records.add(new CardRecord(item.name, item.path));
			}
		}
		return records;
	}

	protected static Hashtable<String, String> parseConfigTable(List<MenuItem> items) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (CardRecord record : parseConfigEntries(items)) {
			// A repeated tag keeps its last value.
			table.put(record.tag, record.value);
		}
		return table;
	}
}
