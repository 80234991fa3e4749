/*
 * Sends an APDU to an IC card under command code {-31, 5}. The slot and card type are each encoded
 * as one byte through CardSlotAdapter and CardTypeAdapter. They are followed by the command bytes,
 * with a limit of 1024. The card's reply bytes come back through getResponse, under the same
 * limit.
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
 * IC卡APDU发送请求
 */
@TaskBinding(code = { -31, 5 }, responseClass = IccApduRequest.IccApduResponse.class)
public class IccApduRequest extends AbstractCommand {

	@FieldBinding(description = "卡Slot", index = 0, maxLength = 1, minLength = 1, serializer = CardSlotAdapter.class)
	private ICCardSlot slot;

	@FieldBinding(description = "卡类型", index = 1, maxLength = 1, minLength = 1, serializer = CardTypeAdapter.class)
	private ICCardType iCCardType;

	// Raw command bytes, sent as given at index 2 after the slot and type.
	@FieldBinding(description = "数据", index = 2, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] req;

	@TaskMarker
	public static class IccApduResponse extends SuccessResult {

		/**
		 * 应答数据
		 */
		@FieldBinding(description = "应答数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] response;

		/**
		 * Returns the decoded reply array itself, without copying.
		 */
		public byte[] getResponse() {
			return response;
		}

	}

	// The slot, type and bytes are stored as passed and are encoded when the command is sent.
	public IccApduRequest(ICCardSlot slot, ICCardType iCCardType, byte[] req) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
		this.req = req;
	}

	
}
