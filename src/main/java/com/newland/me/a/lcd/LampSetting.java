/*
 * Sends one boolean, written as a single byte by BooleanSerializer, under code 0xa1 0x0b; the
 * reply has no fields.
 */
package com.newland.me.a.lcd;

import com.newland.me.codec.BooleanSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { (byte) 0xa1, 0x0b }, responseClass = LampSetting.LampResult.class)
public class LampSetting extends AbstractCommand {
	@TaskMarker
	public static class LampResult extends SuccessResult {
	}

	// The only request field, taken unchanged from the constructor argument.
	@FieldBinding(description = "灯开关状态", index = 0, maxLength = 1, fixedLength = 1, serializer = BooleanSerializer.class)
	private boolean isEnable;

	public LampSetting(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
