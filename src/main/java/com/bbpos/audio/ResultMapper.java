/*
 * Maps WisePad results into DeviceContext enums, and null stays null.
 */
package com.bbpos.audio;

import com.bbpos.wisepad.WisePadController;

/**
 * The WisePad controller's results in the reader's terms.
 */
final class ResultMapper {

	protected static DeviceContext.CardType mapCheckCardResult(WisePadController.CheckCardResult result) {
		if (result == null) {
			return null;
		}
		// NONE, TRACK2_ONLY and NO_RESPONSE are mapped by hand; any other result goes by name and
		// throws IllegalArgumentException where CardType has no such constant.
		switch (result) {
			case NONE:
				return DeviceContext.CardType.NO_CARD;
			case TRACK2_ONLY:
				return DeviceContext.CardType.MCR;
			case NO_RESPONSE:
				return DeviceContext.CardType.KEY_ERROR;
			default:
				return DeviceContext.CardType.valueOf(result.name());
		}
	}

	protected static DeviceContext.TagResult mapTerminalSettingStatus(WisePadController.TerminalSettingStatus status) {
		return status == null ? null : DeviceContext.TagResult.valueOf(status.name());
	}
}
