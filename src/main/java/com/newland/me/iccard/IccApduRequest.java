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
 * IC卡APDU发送请求
 */
@CommandEntity(code = { -31, 5 }, responseClass = IccApduRequest.IccApduResponse.class)
public class IccApduRequest extends AbstractCommand {

	// Wire order is slot, then card type, each one byte, then the APDU bytes.
	@PacketField(description = "卡Slot", index = 0, maxLength = 1, minLength = 1, serializer = CardSlotAdapter.class)
	private ICCardSlot slot;

	@PacketField(description = "卡类型", index = 1, maxLength = 1, minLength = 1, serializer = CardTypeAdapter.class)
	private ICCardType iCCardType;

	// Command APDU bytes, limited to 1024.
	@PacketField(description = "数据", index = 2, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] req;

	@ResponseEntity
	public static class IccApduResponse extends AbstractResponse {

		/**
		 * 应答数据
		 */
		@PacketField(description = "应答数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] response;

		/**
		 * The card's reply APDU, up to 1024 bytes.
		 */
		public byte[] getResponse() {
			return response;
		}

	}

	// Stores the slot, card type and APDU for encoding; the APDU array is kept by reference.
	public IccApduRequest(ICCardSlot slot, ICCardType iCCardType, byte[] req) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
		this.req = req;
	}

	
}
