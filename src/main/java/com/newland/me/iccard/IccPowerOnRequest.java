package com.newland.me.iccard;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.CardSlotAdapter;
import com.newland.me.codec.CardTypeAdapter;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * IC卡上电请求
 */
@CommandEntity(code = { -31, 3 }, responseClass = IccPowerOnRequest.IccPowerOnResponse.class)
public class IccPowerOnRequest extends AbstractCommand {

	// The slot and card type are each sent as one byte, slot first.
	@PacketField(description = "卡Slot", index = 0, maxLength = 1, minLength = 1, serializer = CardSlotAdapter.class)
	private ICCardSlot slot;

	@PacketField(description = "卡类型", index = 1, maxLength = 1, minLength = 1, serializer = CardTypeAdapter.class)
	private ICCardType iCCardType;

	@ResponseEntity
	public static class IccPowerOnResponse extends AbstractResponse {

		/**
		 * ATR
		 */
		@PacketField(description = "ATR", index = 0, maxLength = 200, serializer = ByteArraySerializer.class)
		private byte[] atr;

		/**
		 * ATR bytes returned on power-up, at most 200.
		 */
		public byte[] getAtr() {
			return atr;
		}

	}

	// Powers on the card in the given slot as the given card type.
	public IccPowerOnRequest(ICCardSlot slot, ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}

	
}
