/*
 * Queries every IC card slot at once under command code {-31, 1}. The request has no fields, and
 * the reply is an eight-byte array holding one status byte per slot position. getSlotStates turns
 * that array into a map keyed by slot, using toSlot for positions and toSlotState for status
 * bytes.
 */
package com.newland.me.iccard;

import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.util.HashMap;
import java.util.Map;

/**
 * IC卡槽状态查询请求
 */
@TaskBinding(code = {-31, 1},responseClass= IccSlotStateRequest.IccSlotStateResponse.class)
public class IccSlotStateRequest extends AbstractCommand {


    @TaskMarker
    public static class IccSlotStateResponse extends SuccessResult {

	/**
	 * 各卡槽状态，按卡槽序号排列
	 */
	@FieldBinding(description = "卡状态State", index = 0,maxLength = 8,minLength=8, serializer = ByteArraySerializer.class)
	private byte[] responseArr;

	/**
	 * Positions 0 to 5 map to IC1, IC2, IC3, SAM1, SAM2 and SAM3 in that order; any other position
	 * gives null.
	 */
	private ICCardSlot toSlot(int slot){
		switch(slot){
			case 0:	return ICCardSlot.IC1;
			case 1: return ICCardSlot.IC2;
			case 2: return ICCardSlot.IC3;
			case 3: return ICCardSlot.SAM1;
			case 4: return ICCardSlot.SAM2;
			case 5: return ICCardSlot.SAM3;
			default:
				return null;
		}
	}

	/**
	 * Bytes 0, 1 and 2 map to NO_CARD, CARD_INSERTED and CARD_POWERED; any other byte gives null.
	 */
	private ICCardSlotState toSlotState(byte slotState){
		switch(slotState){
			case 0: return ICCardSlotState.NO_CARD;
			case 1: return ICCardSlotState.CARD_INSERTED;
			case 2: return ICCardSlotState.CARD_POWERED;
		}
		return null;
	}

	/**
	 * Builds a new map on each call. For bytes 1,2,0,0,0,0,0,0 it gives IC1 CARD_INSERTED, IC2
	 * CARD_POWERED and IC3 through SAM3 NO_CARD. Positions 6 and 7 both map to a null key, so the
	 * later put for position 7 replaces the entry from position 6.
	 */
	public Map<ICCardSlot, ICCardSlotState> getSlotStates() {
		Map<ICCardSlot, ICCardSlotState> statesZip = new HashMap<ICCardSlot, ICCardSlotState>();
		for(int i=0;i<responseArr.length;i++){
			ICCardSlot iccardSlot = toSlot(i);
			ICCardSlotState slotState = toSlotState(responseArr[i]);
			statesZip.put(iccardSlot, slotState);
		}
		return statesZip;
	}

    }
}
