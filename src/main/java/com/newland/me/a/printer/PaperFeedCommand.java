/*
 * Builds the paper feed command, code 0x1b,0x46, made of a one-byte feed mode encoded by
 * ThrowTypeCodec and a one-byte distance; the reply carries only success or failure.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 向前走纸指令
 */
@TaskBinding(code={0x1b,0x46},responseClass=PaperFeedCommand.PaperFeedResult.class)
public class PaperFeedCommand extends AbstractCommand{
	@FieldBinding(description="",index=0x00,maxLength=1,minLength=1,serializer=ThrowTypeCodec.class)
	private ThrowType throwType = ThrowType.BY_LINE;//走纸控制
	/**
	 * 走纸距离
	 */
	@FieldBinding(description="",index=0x01,maxLength=1,minLength=1,serializer=IntegerSerializer.class)
	private int distance;
	
	// A null throwType keeps the field default BY_LINE, so new PaperFeedCommand(null, 3) feeds in
	// BY_LINE mode with distance 3; the distance itself is not range-checked.
	public PaperFeedCommand(ThrowType throwType,int distance) {
		if (throwType != null) {
			this.throwType = throwType;
		}
		this.distance = distance;
	}

	@TaskMarker
	public static class PaperFeedResult extends SuccessResult{}
	
	// Two codes for ThrowType, each a single byte to fit the feed-mode field's fixed length of 1.
	public static class ThrowTypeCodec extends EnumSerializer{
		public ThrowTypeCodec() {
			super(ThrowType.class,new byte[][]{
					{0x4c},
					{0x53},
			});
		}
	}
}
