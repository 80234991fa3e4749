/*
 * Immutable pair of one setting's tag and value, both as hex text; HexCodec builds these from
 * parsed items.
 */
package com.bbpos.audio;

/**
 * One setting the reader lists: its tag and value, in hex.
 */
public final class CardRecord {
	public final String tag;
	public final String value;

	public CardRecord(String tag, String value) {
		this.tag = tag;
		this.value = value;
	}
}
