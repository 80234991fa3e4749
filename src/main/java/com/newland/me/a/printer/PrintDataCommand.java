/*
 * Builds the print-text command, code 0x1b,0x50. In index order its body is a print control byte,
 * a MAC algorithm byte, a key index, a working key of up to 24 bytes, 8 bytes of MAC data and up
 * to 1536 bytes of content. The constructor copies the print type and data and lets
 * applyMacContext fill the four MAC fields from the PrintContext. The device reply is decoded into
 * PrintDataResult, whose two-byte status becomes a PrinterResult through PrintResultCodec.
 */
package com.newland.me.a.printer;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrintMacCheckType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.Alignment;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.util.Arrays;

/**
 * 打印文本信息
 */
@TaskBinding(code = { 0x1b, 0x50 }, responseClass = PrintDataCommand.PrintDataResult.class)
public class PrintDataCommand extends AbstractCommand {

	@FieldBinding(description = "", index = 0x00, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte printType; // 打印控制

	@FieldBinding(description = "", index = 0x01, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte algorithm; //正常模式 0 ; 0xff 不校验；

	@FieldBinding(description = "", index = 0x02, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int keytIndex;

	// The empty array set for MAC_NONE relies on this field having no minLength.
	@FieldBinding(index = 0x03, maxLength = 24, serializer = ByteArraySerializer.class, description = "工作密钥(密文)")
	private byte[] workingKey;

	@FieldBinding(index = 0x04, maxLength = 8, minLength = 8, alignment = Alignment.RIGHT, serializer = ByteArraySerializer.class, description = "MAC DATA")
	private byte[] macData;

	/**
	 * 打印内容 最大512 字 即1536个字节
	 */
	@FieldBinding(index = 0x05, maxLength = 512 * 3, serializer = ByteArraySerializer.class, description = "Data")
	private byte[] data;

	public static final byte MAC_MODE_A = 0x4D;

	public static final byte MAC_MODE_B = 0x5A;

	public static final byte MAC_MODE_C = 0x4A;

	// printContext must be non-null, because applyMacContext reads its algorithm at once; an
	// unsupported algorithm makes the constructor itself throw.
	public PrintDataCommand(byte printType, PrintContext printContext, byte[] data) {
		this.printType = printType;
		applyMacContext(printContext);
		this.data = data;
	}

	// Only two algorithms are handled. MAC_NONE sends algorithm byte 0xFF, eight 0xFF bytes of MAC
	// data, key index 0 and an empty key. MAC_X99 sends algorithm 0 with the MAC data, key index
	// and key bytes taken from the context and its working key. Any other value throws
	// UnsupportedOperationException.
	private void applyMacContext(PrintContext printContext) {
		if (printContext.getAlgorithm() == PrintMacCheckType.MAC_NONE) {
			this.algorithm = (byte) 0xFF;
			// Filled to exactly 8 bytes so it matches the fixed eight-byte macData field.
			this.macData = new byte[8];
			Arrays.fill(this.macData, (byte) 0xFF);
			this.keytIndex = 0;
			this.workingKey = new byte[] {};
		} else if (printContext.getAlgorithm() == PrintMacCheckType.MAC_X99) {
			this.algorithm = 0;
			this.macData = printContext.getMacData();
			this.keytIndex = printContext.getWorkingKey().getIndex();
			this.workingKey = printContext.getWorkingKey().getWk();
		} else {
			throw new UnsupportedOperationException("not support mac algorithm:" + printContext.getAlgorithm());
		}

	}

	@TaskMarker
	public static class PrintDataResult extends SuccessResult {
		@FieldBinding(description = "", index = 0, maxLength = 2, minLength = 2, serializer = PrintResultCodec.class)
		private PrinterResult printResult;

		public PrinterResult getPrintResult() {
			return printResult;
		}
	}

	// Eleven two-byte codes decoded into PrinterResult; each entry is two bytes to match the
	// result field's fixed length of 2.
	public static class PrintResultCodec extends EnumSerializer {
		public PrintResultCodec() {
			super(PrinterResult.class, new byte[][] {
					{0x30,0x30},
					{0x30,0x31},
					{0x30,0x32},
					{0x30,0x34},
					{0x30,0x38},
					{0x34,0x30},
					{0x38,0x30},
					{0x34,0x31},
					{0x34,0x32},
					{0x34,0x33},
					{0x33,0x35},
			});
		}
	}
}
