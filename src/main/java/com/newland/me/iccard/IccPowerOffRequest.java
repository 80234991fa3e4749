/*
 * Powers off the IC card in a slot under command code {-31, 4}. The request carries the slot and
 * card type as one byte each, using the same adapters as the power-on and APDU requests. The reply
 * has no fields, so the outcome comes only from the SuccessResult status.
 */
package com.newland.me.iccard;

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
 * IC卡断电请求
 */
@TaskBinding(code = {-31, 4},responseClass=IccPowerOffRequest.IccPowerOffResponse.class)
public class IccPowerOffRequest extends AbstractCommand {

	@FieldBinding(description="卡Slot",index=0,maxLength=1,minLength=1,
			serializer=CardSlotAdapter.class)
	private ICCardSlot slot;
	
	@FieldBinding(description="卡类型",index=1,maxLength=1,minLength=1,
			serializer=CardTypeAdapter.class)
	private ICCardType iCCardType;

    @TaskMarker
    public static class IccPowerOffResponse extends SuccessResult {

    }

	public IccPowerOffRequest(ICCardSlot slot, ICCardType iCCardType) {
		super();
		this.slot = slot;
		this.iCCardType = iCCardType;
	}

    
}
