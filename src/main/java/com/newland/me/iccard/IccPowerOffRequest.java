package com.newland.me.iccard;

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
 * IC卡断电请求
 */
@CommandEntity(code = {-31, 4},responseClass=IccPowerOffRequest.IccPowerOffResponse.class)
public class IccPowerOffRequest extends AbstractCommand {

	// The slot and card type each take one byte; slot is sent first.
	@PacketField(description="卡Slot",index=0,maxLength=1,minLength=1,
			serializer=CardSlotAdapter.class)
	private ICCardSlot slot;
	
	@PacketField(description="卡类型",index=1,maxLength=1,minLength=1,
			serializer=CardTypeAdapter.class)
	private ICCardType iCCardType;

    @ResponseEntity
    public static class IccPowerOffResponse extends AbstractResponse {

    }

	// Powers off the card in the given slot; the reply carries no payload.
	public IccPowerOffRequest(ICCardSlot slot, ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}

    
}
