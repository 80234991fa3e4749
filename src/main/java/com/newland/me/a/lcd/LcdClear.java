/*
 * Sends a request with no payload under code 0xa1 0x01; the reply LcdClearResult carries no
 * fields.
 */
package com.newland.me.a.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * @class 包含的方法: 清屏
 */
@TaskBinding(code = { (byte) 0xa1, 0x01 }, responseClass = LcdClear.LcdClearResult.class)
public class LcdClear extends AbstractCommand {

	@TaskMarker
	public static class LcdClearResult extends SuccessResult {

	}

}
