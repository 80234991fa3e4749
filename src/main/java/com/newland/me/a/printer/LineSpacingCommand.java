/*
 * Builds a line-spacing command under code 0x1b,0x53, the same code used by the density, font
 * library and font setting commands in this package. It sends a fixed leading byte 0x45 followed
 * by the spacing as one byte.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 设置行间间距
 */
@TaskBinding(code={0x1b,0x53},responseClass=LineSpacingCommand.LineSpacingResult.class)
public class LineSpacingCommand extends AbstractCommand{
	@FieldBinding(description="",index=0,maxLength=1,minLength=1,serializer=ByteSerializer.class)
	private byte type=(byte)0x45;
	
	@FieldBinding(description="",index=1,maxLength=1,minLength=1,serializer=IntegerSerializer.class)
	private int lineSpace;
	
	// The caller's spacing is stored unchecked and written into a field fixed at one byte.
	public LineSpacingCommand(int lineSpace) {
		this.lineSpace = lineSpace;
	}
	
	@TaskMarker
	public static class LineSpacingResult extends SuccessResult{}
	
}
