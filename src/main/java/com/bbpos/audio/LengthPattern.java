/*
 * Converts a DeviceContext card entry mode to the ReaderController read mode with the same
 * constant name.
 */
package com.bbpos.audio;

import com.bbpos.adapter.ReaderController;

/**
 * A frame-length pattern the tone decoder can be given, and the card mode a delegate controller
 * takes in place of the reader's own.
 */
public final class LengthPattern {

	/**
	 * A null mode, or a name ReaderController lacks, throws.
	 */
	protected static ReaderController.CardReadModeType toCheckCardMode(DeviceContext.CardEntryMode mode) {
		return ReaderController.CardReadModeType.valueOf(mode.name());
	}
}
