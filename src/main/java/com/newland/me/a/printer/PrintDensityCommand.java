/*
 * Builds the print density command, which shares code 0x1b,0x53 with the other setting commands
 * here and sends the fixed leading byte 0x42 followed by the density as one byte.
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
 * 设置打印密度指令
 */
@TaskBinding(code={0x1b,0x53},responseClass=PrintDensityCommand.PrintDensityResult.class)
public class PrintDensityCommand extends AbstractCommand{
	@FieldBinding(description="",index=0,maxLength=1,minLength=1,serializer=ByteSerializer.class)
	private byte type=(byte)0x42;
	
	@FieldBinding(description="",index=1,maxLength=1,minLength=1,serializer=IntegerSerializer.class)
	private int density;
	
	public PrintDensityCommand(int density) {
		
		// Only the upper bound is checked: 0x10 throws IllegalArgumentException, while 0x0F is
		// accepted and stored.
		if(density>0x0f){
			throw new IllegalArgumentException("density should below to 0x0F!");
		}
		this.density = density;
	}
	
	@TaskMarker
	public static class PrintDensityResult extends SuccessResult{}
}
