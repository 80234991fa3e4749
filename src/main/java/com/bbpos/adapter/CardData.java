/*
 * Holds one tag/value pair in hex and provides the static BER-TLV walk used on reader replies.
 * parseTlv splits hex text into ordered entries, findTag looks one up, and parse flattens them
 * into a tag table.
 */
package com.bbpos.adapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One setting the reader reports, its tag and value in hex; and the TLV parsing the reader's
 * replies go through.
 */
public final class CardData {
	public final String tag;
	public final String value;

	CardData(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * BER-TLV items in order; text that is not whole items gives the items read so far.
	 */
	protected static List<TlvEntry> parseTlv(String hex) {
		List<TlvEntry> entries = new ArrayList<TlvEntry>();
		int i = 0;
		try {
			// Each item needs at least one tag byte and one length byte, which is four hex digits.
			while (i + 4 <= hex.length()) {
				int tagStart = i;
				int first = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
				// When the low five bits are all set, the tag continues: following bytes join it
				// while their top bit is set. For example, 9F02 is a two-byte tag.
				if ((first & 0x1F) == 0x1F) {
					int next;
					do {
						next = Integer.parseInt(hex.substring(i, i + 2), 16);
						i += 2;
					} while ((next & 0x80) != 0);
				}
				String tag = hex.substring(tagStart, i);
				int lengthStart = i;
				int length = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
				// A length byte above 0x80 counts the length bytes that follow: 81 followed by 82
				// means 130.
				if (length > 0x80) {
					int count = length & 0x7F;
					length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
					i += count * 2;
				}
				entries.add(new TlvEntry(tag, hex.substring(lengthStart, i), hex.substring(i, i + length * 2)));
				i += length * 2;
			}
		} catch (RuntimeException e) {
			// a cut-off last item is left out
		}
		return entries;
	}

	/**
	 * Compares tags ignoring case and never returns null; an absent tag gives an entry with null
	 * length and value.
	 */
	protected static TlvEntry findTag(List<TlvEntry> entries, String tag) {
		for (TlvEntry entry : entries) {
			if (entry.tag.equalsIgnoreCase(tag)) {
				return entry;
			}
		}
		return new TlvEntry(tag, null, null);
	}

	/**
	 * The card data TLV as a table of tag to value; the masked card number, tag C4, is also given
	 * under "maskedPAN".
	 */
	protected static Hashtable<String, String> parse(String hex) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (TlvEntry entry : parseTlv(hex)) {
			// A repeated tag keeps its last value.
			table.put(entry.tag, entry.value);
		}
		if (table.containsKey("C4")) {
			table.put("maskedPAN", table.get("C4"));
		}
		return table;
	}
}
