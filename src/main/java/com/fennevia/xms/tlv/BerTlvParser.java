/*
 * Reads BER-TLV fields for the base TLV parser: a one- to three-byte tag, a short- or long-form
 * length field, and the value length that field encodes. Malformed fields throw
 * IllegalArgumentException.
 */
package com.fennevia.xms.tlv;

import com.teltalor.het.util.ByteConverter;

/**
 * Parser for BER-TLV structures.
 */
public final class BerTlvParser extends TlvParser {

	/**
	 * Reads {@code tag} field of BER-TLV structure
	 */
	@Override
	public byte[] readTag(byte[] buffer, int offset) {
		byte[] values;
		// If the low five bits are all set, more tag bytes follow; for 0x9F 0x02 the second byte
		// has bit 7 clear, so the tag is two bytes.
		if ((buffer[offset] & 0x1F) == 0x1F) { // next byte is part of tag
			if ((buffer[offset + 1] & 0xFF) == 0x80) { // invalid first subsequent byte
				throw new IllegalArgumentException(
						"Invalid \"tag\" field at position " + offset + ".");
			}
			if ((buffer[offset + 1] & 0x80) == 0x00) { // 2 bytes
				values = new byte[2];
			} else if ((buffer[offset + 1] & 0x80) == 0x80
					&& (buffer[offset + 2] & 0x80) == 0x00) { // 3 bytes
				values = new byte[3];
			} else { // invalid structure
				throw new IllegalArgumentException(
						"Invalid \"tag\" field at position " + offset + ".");
			}
		} else { // 1 byte
			values = new byte[1];
		}
		System.arraycopy(buffer, offset, values, 0, values.length);
		return values;
	}
	
	/**
	 * Reads length field
	 */
	@Override
	public byte[] readLengthField(byte[] buffer, int offset) {
		byte[] values;
		if ((buffer[offset] & 0xFF) < 0x80) {
			values = new byte[1];
		} else if ((buffer[offset] & 0xFF) == 0x81) {
			values = new byte[2];
		} else if ((buffer[offset] & 0xFF) == 0x82) {
			values = new byte[3];
		} else if ((buffer[offset] & 0xFF) == 0x83) {
			values = new byte[4];
		} else if ((buffer[offset] & 0xFF) == 0x84) {
			values = new byte[5];
		} else {
			throw new IllegalArgumentException(
					"Invalid length field at position " + offset + ".");
		}
		System.arraycopy(buffer, offset, values, 0, values.length);
		return values;
	}
	
	/**
	 * Determines value length indicated by specified length field;
	 */
	@Override
	public int getValueLength(byte[] lengthField) {
		byte[] values = null;
		if (lengthField.length == 1) {
			values = new byte[1];
		} else {
			values = new byte[lengthField.length - 1];
		}
		// Long form drops the count byte, so for 0x82 0x01 0x00 only 0x01 0x00 is passed to the
		// converter.
		System.arraycopy(lengthField, lengthField.length == 1 ? 0 : 1, values, 0, values.length);
		return ByteConverter.byteArrayToInt(values);
	}
    
}
