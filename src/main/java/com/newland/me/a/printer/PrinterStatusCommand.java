/*
 * Builds the printer status query, code 0x1b,0x47, with a single fixed parameter byte 0x53 and no
 * constructor arguments. Its reply, PrinterStatusResult, holds one byte that PrinterStatusCodec
 * decodes into a PrinterStatus, which callers read through getPrinterStatus.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 获取打印机当前状态指令
 */
@TaskBinding(code={0x1b,0x47},responseClass=PrinterStatusCommand.PrinterStatusResult.class)
public class PrinterStatusCommand extends AbstractCommand {
	@FieldBinding(description="",index=0,maxLength=1,minLength=1,serializer=ByteSerializer.class)
	private byte getStatus = 0x53;
	
	@TaskMarker
	public static class PrinterStatusResult extends SuccessResult{
		
		@FieldBinding(description="",index=0,serializer=PrinterStatusCodec.class,minLength=1,maxLength=1)
		private PrinterStatus printerStatus;
		
		/**
		 * Returns the status decoded from the reply's single one-byte field, set when the response
		 * is parsed.
		 */
		public PrinterStatus getPrinterStatus(){
			return printerStatus;
		}
	}
	
	public static class PrinterStatusCodec extends EnumSerializer{
		public PrinterStatusCodec() {
			super(PrinterStatus.class,new byte[][]{});
		}
		
	}
}
