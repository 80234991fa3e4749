/*
 * Reads hex two digits per byte, taking each item's tag, length and value in turn and recursing
 * into constructed values; one bad item makes the whole parse null. find checks a whole level
 * before its children.
 */
package com.bbpos.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV as the reader sends it: each item becomes a MenuItem whose name is the tag, label the
 * length field and path the value, all in hex. A constructed tag (bit 0x20 of its first byte) also
 * gets its inner items as children.
 */
final class TlvParser {

	/**
	 * The shared miss result, which find compares by identity.
	 */
	private static final MenuItem ABSENT = new MenuItem();

	/**
	 * Returns null when the hex is not a whole run of TLV items.
	 */
	protected static List<MenuItem> parse(String hex) {
		// An empty string passes and yields an empty list.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		List<MenuItem> items = new ArrayList<MenuItem>();
		int i = 0;
		try {
			while (i < hex.length()) {
				int tagStart = i;
				int first = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
				// When the low five bits are all set, more tag bytes follow for as long as each
				// has its top bit set; 9F 02 gives the tag 9F02.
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
				// Long form: 82 01 2C reads two length bytes, giving 300. Exactly 0x80 stays a
				// length of 128.
				if (length > 0x80) {
					int count = length & 0x7F;
					length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
					i += count * 2;
				}
				MenuItem item = new MenuItem();
				item.name = tag;
				item.label = hex.substring(lengthStart, i);
				item.path = hex.substring(i, i + length * 2);
				i += length * 2;
				// A failed inner parse leaves children null without failing this item.
				if ((first & 0x20) != 0) {
					item.children = parse(item.path);
				}
				items.add(item);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return items;
	}

	/**
	 * The first item with the tag, searching children too; an absent tag gives an item whose path
	 * is null.
	 */
	protected static MenuItem find(List<MenuItem> items, String tag) {
		if (items != null) {
			for (MenuItem item : items) {
				if (item.name.equalsIgnoreCase(tag)) {
					return item;
				}
			}
			for (MenuItem item : items) {
				if (item.children != null) {
					MenuItem inner = find(item.children, tag);
					if (inner != ABSENT) {
						return inner;
					}
				}
			}
		}
		return ABSENT;
	}
}
