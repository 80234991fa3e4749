/*
 * Builds the font library command, which shares code 0x1b,0x53 with the line spacing and density
 * commands. It sends the fixed leading byte 0x44 and then the chosen WordStockType as one byte
 * through WordStockTypeCodec; the reply carries only success or failure.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 设置字库
 */
@TaskBinding(code={0x1b,0x53},responseClass=WordStockCommand.WordStockResult.class)
public class WordStockCommand extends AbstractCommand{
	@FieldBinding(description="",index=0,maxLength=1,minLength=1,serializer=ByteSerializer.class)
	private byte type=(byte)0x44;
	
	@FieldBinding(description="",index=1,maxLength=1,minLength=1,serializer=WordStockTypeCodec.class)
	private WordStockType wordStockType;
	
	// The type is stored unchecked and encoded only when the command is serialised.
	public WordStockCommand(WordStockType wordStockType) {
		this.wordStockType = wordStockType;
	}
	
	@TaskMarker
	public static class WordStockResult extends SuccessResult{}
	
	// Two codes for WordStockType, each a single byte to fit the field's fixed length of 1.
	public static class WordStockTypeCodec extends EnumSerializer{
		public WordStockTypeCodec() {
			super(WordStockType.class,new byte[][]{
					{0x31},
					{0x32},
			});
		}
	}
}
