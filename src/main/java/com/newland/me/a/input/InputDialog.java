/*
 * Builds a cancelable request under code 0xb1 0x03 that shows a title line and further content and
 * collects characters from the device. The seven fields go out in index order, from the four-byte
 * timeout to the content string. The reply is parsed into InputResult, whose raw bytes getText
 * decodes as GBK and getAmount and getNumber turn into BigDecimal values.
 */
package com.newland.me.a.input;

import com.newland.mtypex.command.CancelableCommand;
import com.newland.me.device.DeviceTaskController;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskController;
import com.newland.mtypex.task.TaskMarker;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.DispTypeSerializer;
import com.newland.me.codec.Int32Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * @class 包含的方法 输入密码,金额,普通输入框
 */
@TaskBinding(code = {(byte) 0xb1, 0x03}, responseClass = InputDialog.InputResult.class)
public class InputDialog extends CancelableCommand {

	/**
	 * 普通数字输入
	 */
	public static final int INPUT_TYPE_1 = 0x01;
	/**
	 * 金额
	 */
	public static final int INPUT_TYPE_2 = 0x02;
	/**
	 * *显示的密码框
	 */
	public static final int INPUT_TYPE_3 = 0x03;
	/**
	 * 清空第一行显示的输入信息方式二
	 */
	public static final int INPUT_TYPE_4 = 0x04;

	@FieldBinding(description = "超时时间", index = 0, fixedLength = 4, maxLength = 4, serializer = Int32Serializer.class)
	private int timeOut;
	// One byte; the INPUT_TYPE constants above are the values this class defines for it, but any
	// int is accepted.
	@FieldBinding(description = "数据输入格式", index = 1, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int mode;
	// The constructor does not check that minLength is at most maxLen.
	@FieldBinding(description = "字符输入最小长度", index = 2, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int minLength;
	@FieldBinding(description = "字符输入最大长度", index = 3, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int maxLen;
	@FieldBinding(description = "首行显示内容格式", index = 4, maxLength = 1, fixedLength = 1, serializer = DispTypeSerializer.class)
	private DispType dispType;
	@FieldBinding(description = "首行显示内容", index = 5, maxLength = 20, serializer = StringSerializer.class)
	private String title;
	@FieldBinding(description = "其余显示内容", index = 6, maxLength = 512, serializer = StringSerializer.class)
	private String content;

	@TaskMarker
	public static class InputResult extends SuccessResult {

		@FieldBinding(description = "返回的功能键", index = 0, fixedLength = 1, maxLength = 1, serializer = ByteSerializer.class)
		private byte keyCode;

		public byte getKeyCode() {
			return keyCode;
		}

		public BigDecimal getAmount() {
			// Reads the text as hundredths: "1234" gives 1234/100 = 12.34, and "100" gives 1,
			// rescaled to 1.00. Text that is not a number makes the BigDecimal constructor throw
			// NumberFormatException.
			return getText() == null ? null : new BigDecimal(getText()).divide(new BigDecimal("100")).setScale(2);
		}

		public BigDecimal getNumber() {
			String text = getText();
			return text == null ? null : new BigDecimal(text);
		}

		@FieldBinding(description = "字符内容", index = 2, maxLength = 512, serializer = ByteArraySerializer.class)
		private byte[] data;

		public String getText() {
			// Absent data gives null, which getAmount and getNumber pass on.
			if (data == null) {
				return null;
			}
			try {
				return new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				// The checked exception is rethrown as DeviceRTException with code -100, keeping
				// the cause.
				throw new DeviceRTException(-100, "encoding failed!", e);
			}
		}

	}

	// Gives a new DeviceTaskController on every call.
	@Override
	public TaskController createController() {
		return new DeviceTaskController();
	}

	public InputDialog(int timeOut, int mode, int minLength, int maxLen,
                       DispType dispType, String title, String content) {
		super();
		this.timeOut = timeOut;
		this.mode = mode;
		this.minLength = minLength;
		this.maxLen = maxLen;
		this.dispType = dispType;
		this.title = title;
		this.content = content;
	}

}
