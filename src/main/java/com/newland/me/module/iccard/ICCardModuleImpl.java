/*
 * Drives IC card slots by wrapping each operation in a request object, running it through the
 * inherited execute or executeWithTimeout, and unpacking the typed response. Powering on yields
 * the card's ATR, call carries one APDU exchange with a wait bounded in whole seconds, and slot
 * states come back as a map keyed by slot. Every operation names both the slot and the card type,
 * so callers pass the same pair to setICCardType, powerOn, call and powerOff.
 */
package com.newland.me.module.iccard;

import com.newland.me.iccard.IccApduRequest;
import com.newland.me.iccard.IccApduRequest.IccApduResponse;
import com.newland.me.iccard.IccPowerOffRequest;
import com.newland.me.iccard.IccPowerOnRequest;
import com.newland.me.iccard.IccPowerOnRequest.IccPowerOnResponse;
import com.newland.me.iccard.IccSetTypeRequest;
import com.newland.me.iccard.IccSlotStateRequest;
import com.newland.me.iccard.IccSlotStateRequest.IccSlotStateResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AbstractDevice;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ICCardModuleImpl extends AbstractModule implements
		ICCardModule {

	public ICCardModuleImpl(AbstractDevice moduleContext) {
		super(moduleContext);
	}

	@Override
	public byte[] call(ICCardSlot card, ICCardType icCardType,
			byte[] apduCommand, long time, TimeUnit timeUnit) {
		// wait three seconds longer than the requested card timeout
		int waitSeconds = (int) timeUnit.toSeconds(time) + 3;
		// The margin is added after truncating to whole seconds. For example, 2500 ms gives 2 + 3
		// = 5 s, and any timeout under one second still waits 3 s. Only this wait limit is passed
		// on; the requested time itself is not placed in the request.
		IccApduResponse iccApduResponse = (IccApduResponse) executeWithTimeout(
				new IccApduRequest(card, icCardType, apduCommand), waitSeconds,
				TimeUnit.SECONDS);
		return iccApduResponse.getResponse();
	}

	@Override
	public Map<ICCardSlot, ICCardSlotState> checkSlotsState() {
		// The map from the response is returned as it is, with no slots added or filtered here.
		IccSlotStateResponse iccSlotStateResponse = (IccSlotStateResponse) execute(new IccSlotStateRequest());
		return iccSlotStateResponse.getSlotStates();
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_ICCARD;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public void powerOff(ICCardSlot card, ICCardType icCardType) {
		// No value is read from the response; returning from execute is the only signal of
		// completion.
		execute(new IccPowerOffRequest(card, icCardType));
	}

	@Override
	public byte[] powerOn(ICCardSlot card, ICCardType icCardType) {
		IccPowerOnResponse iccPowerOnResponse = (IccPowerOnResponse) execute(new IccPowerOnRequest(
				card, icCardType));
		// The ATR bytes from the power-on response are returned to the caller unchanged.
		return iccPowerOnResponse.getAtr();
	}

	@Override
	public void setICCardType(ICCardSlot card, ICCardType icCardType) {
		execute(new IccSetTypeRequest(card, icCardType));
	}


}
