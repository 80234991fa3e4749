package com.fennevia.xms.tlv;

import java.util.Dictionary;
import java.util.Hashtable;

import com.teltalor.het.util.ByteConverter;

/**
 * Class performing parsing of byte sequences that represents TLV structures.
 */
public abstract class TlvParser {
	
	/**
	 * Entries are keyed by upper-case hex tag, so a repeated tag keeps only its last entry.
	 */
	public Dictionary<String,TlvEntry> parseToMap(byte[] buffer){
		// Trailing malformed bytes are dropped here, so the loop below only sees complete entries
		// and does not throw.
		byte[] validBuffer = extractValidPrefix(buffer);
		int offset = 0;
		Dictionary<String,TlvEntry> map = new Hashtable<String, TlvEntry>();
		// An empty or fully malformed buffer gives an empty map.
		while (offset < validBuffer.length) {
            TlvEntry entry = new TlvEntry(validBuffer, offset, this);
            map.put(ByteConverter.bytesToHexString(entry.getTag()).toUpperCase(), entry);
            offset += entry.getTotalLength();
        }

		return map;
	}
	
	/**
	 * Extracts valid (well formed) prefix of specified buffer.
	 * 
	 * Analyses specified buffer and looks for valid (well formed) prefix that
	 * represents sequence of TLV packets of single structure type.
	 * 
	 * @param buffer {@code byte[]} buffer containing data to analyse.
	 * @return {@code byte[]} containing valid prefix of specified buffer.
	 */
	public byte[] extractValidPrefix(byte[] buffer) {
		// Fast path: a fully valid buffer is returned as the same array, not a copy.
		if (isWellFormed(buffer)) {
			return buffer;
		}
		
		int offset = 0;
		try {
			// Walks entry by entry; offset only moves past entries that fit completely in the
			// buffer.
			while (true) {
				byte[] tagField = readTag(buffer, offset);
				int lengthFieldOffset = offset + tagField.length;
				byte[] lengthField = readLengthField(buffer, lengthFieldOffset);
				int valueOffset = lengthFieldOffset + lengthField.length;
				int length = getValueLength(lengthField);
				if (length < 0 || length > buffer.length - valueOffset) {
					break;
				} else {
					// Reaching the exact end makes the next readTag throw, which ends the loop
					// with offset at the buffer length.
					offset = valueOffset + length;
				}
			}
		} catch (Exception e) {
		}
		
		// Offset 0 here yields an empty array when even the first entry is invalid.
		byte[] validBuffer = new byte[offset];
		System.arraycopy(buffer, 0, validBuffer, 0, offset);
		return validBuffer;
	}

	/**
	 * Determines whether specified buffer contains valid (well formed) TLV
	 * packets sequence.
	 * 
	 * @param buffer {@code byte[]} buffer containing data to analyse.
	 * @return {@code true} if the whole buffer is a sequence of TLV packets.
	 */
	public boolean isWellFormed(byte[] buffer) {
		int offset = 0;

		try {
			while (offset < buffer.length) {
				byte[] tagField = readTag(buffer, offset);
				int lengthFieldOffset = offset + tagField.length;
				byte[] lengthField = readLengthField(buffer, lengthFieldOffset);
				int valueOffset = lengthFieldOffset + lengthField.length;
				int length = getValueLength(lengthField);
				// Same bounds rule as TlvEntry, so a buffer accepted here parses without errors.
				if (length < 0 || length > buffer.length - valueOffset) {
					return false;
				}
				offset = valueOffset + length;
			}
		} catch (Exception e) {
			return false;
		}

		// An empty buffer counts as well formed.
		return offset == buffer.length ? true : false;
	}
	
	/**
	 * Reads {@code tag} field of TLV packet starting from specified position.
	 * 
	 * @param buffer
	 *            {@code byte[]} buffer containing valid TLV packet.
	 * @param offset
	 *            the starting point of {@code tag field}.
	 * 
	 * @return {@code byte[]} contains {@code tag field}.
	 * 
	 * @throws IllegalArgumentException
	 *             If tag field is malformed.
	 * @throws IndexOutOfBoundsException
	 *             If tag field can not be found before end of {@code buffer} is
	 *             reached.
	 */
	abstract byte[] readTag(byte[] buffer, int offset);

	/**
	 * Reads {@code length field} of TLV packet starting from specified position
	 * in specified buffer.
	 * 
	 * @param buffer
	 *            {@code byte[]} buffer containing valid TLV packet.
	 * @param offset
	 *            the starting point of {@code length field}.
	 * 
	 * @return {@code byte[]} contains {@code length field}.
	 * 
	 * @throws IllegalArgumentException
	 *             If length field is malformed.
	 * @throws IndexOutOfBoundsException
	 *             If length can't be found before end of {@code buffer} is
	 *             reached.
	 */
	abstract byte[] readLengthField(byte[] buffer, int offset);

	/**
	 * Evaluates length of TLV value based on specified {@code length field}.
	 * 
	 * @param lengthField
	 *            {@code byte[]} contains {@code length field}
	 * @return integer representing length of TLV value.
	 * @throws IllegalArgumentException
	 *             if {@code length field} is malformed.
	 */
	abstract int getValueLength(byte[] lengthField);
}
