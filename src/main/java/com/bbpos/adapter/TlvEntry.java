/*
 * Immutable holder; length keeps the raw length field text, including any extra length bytes.
 */
package com.bbpos.adapter;

/**
 * One TLV item: tag, length field and value, in hex. An absent item has a null value.
 */
final class TlvEntry {
	protected final String tag;
	protected final String length;
	protected final String value;

	TlvEntry(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}
}
