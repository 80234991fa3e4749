/*
 * Powers on the IC card in a slot under command code {-31, 3}, sending the slot and card type as
 * one byte each. The reply returns the card's ATR, the Answer To Reset defined by ISO/IEC 7816, as
 * up to 200 bytes read through getAtr.
 */
package com.newland.me.iccard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.CardSlotAdapter;
import com.newland.me.codec.CardTypeAdapter;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * IC卡上电请求
 */
@TaskBinding(code = { -31, 3 }, responseClass = IccPowerOnRequest.IccPowerOnResponse.class)
public class IccPowerOnRequest extends AbstractCommand {

	@FieldBinding(description = "卡Slot", index = 0, maxLength = 1, minLength = 1, serializer = CardSlotAdapter.class)
	private ICCardSlot slot;

	@FieldBinding(description = "卡类型", index = 1, maxLength = 1, minLength = 1, serializer = CardTypeAdapter.class)
	private ICCardType iCCardType;

	@TaskMarker
	public static class IccPowerOnResponse extends SuccessResult {

		/**
		 * ATR
		 */
		@FieldBinding(description = "ATR", index = 0, maxLength = 200, serializer = ByteArraySerializer.class)
		private byte[] atr;

		/**
		 * Returns the decoded ATR array itself, not a copy.
		 */
		public byte[] getAtr() {
			return atr;
		}

	}

	public IccPowerOnRequest(ICCardSlot slot, ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}

	
}
