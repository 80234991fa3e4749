/*
 * Builds the cancellable PIN-entry command sent under task code 26/25. The constructor turns a
 * WorkingKey and an account string into wire fields, which are written in FieldBinding index order
 * through the serializers named there. The reply fills PinResponse with a one-byte card-read
 * status, an eight-byte encrypted PIN block and a ten-byte KSN.
 */
package com.newland.me.pin;

import com.newland.me.command.BaseCommand;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

@TaskBinding(code = { 26, 25 }, responseClass = PinRequest.PinResponse.class)
public class PinRequest extends CancelableCommand {

	@FieldBinding(index = 0, name = "密钥索引", maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int keyIndex;

	@FieldBinding(index = 1, name = "密钥类型", maxLength = 1, minLength = 1, serializer = PinManageTypeCodec.class)
	private PinManageType pinManageType;

	@FieldBinding(index = 2, name = "主账号指示位", maxLength = 1, minLength = 1, serializer = AccountInputTypeCodec.class)
	private AccountInputType acctInputType;

	@FieldBinding(index = 3, name = "主账号/主账号哈希值", maxLength = 20, serializer = ByteArraySerializer.class)
	private byte[] acctSymbol;

	@FieldBinding(index = 4, name = "密钥", maxLength = 24, serializer = ByteArraySerializer.class)
	private byte[] wkBody;

	@FieldBinding(index = 5, name = "输入密码", maxLength = 14, serializer = ByteArraySerializer.class)
	private byte[] pin;

	public PinRequest(WorkingKey wk, PinManageType pinManageType,
			AccountInputType acctInputType, String acctSymbol,
			byte[] pin) {
		// The key index is taken from the key in both branches. Only a key flagged by isUsingOutWK
		// sends its own key bytes; otherwise an empty key field is sent.
		if (wk.isUsingOutWK()) {
			this.keyIndex = wk.getIndex();
			this.wkBody = wk.getWk();
		} else {
			this.keyIndex = wk.getIndex();
			this.wkBody = new byte[0];
		}
		this.pinManageType = pinManageType;
		this.acctInputType = acctInputType;
		// An account hash arrives as hex; the other modes send the characters as given
		byte[] acctSymBytes = null;
		// A null acctSymbol throws NullPointerException in every supported branch.
		if (acctInputType == AccountInputType.USE_ACCOUNT) {
			// getBytes() uses the platform default charset, which gives one byte per digit for a
			// numeric account; for example "6222" becomes four bytes.
			acctSymBytes = acctSymbol.getBytes();
		} else if (acctInputType == AccountInputType.USE_ACCT_HASH) {
			// A hash string such as "A1B2" becomes the two bytes 0xA1 0xB2, so a 40-character hex
			// string fills the 20-byte field.
			acctSymBytes = ISOUtils.hex2byte(acctSymbol);
		} else if (acctInputType == AccountInputType.UNUSE_ACCOUNT
				|| acctInputType == AccountInputType.THREE_DIMENSIONS
				|| acctInputType == AccountInputType.PINBLOCK) {
			acctSymBytes = acctSymbol.getBytes();
		} else {
			// Any other type, null included, ends here with error code -100, so no command is
			// built.
			throw new DeviceRTException(-100,
					"not support account input type!");
		}
		this.acctSymbol = acctSymBytes;
		this.pin = pin;
	}

	@TaskMarker
	public static class PinResponse extends SuccessResult {
		@FieldBinding(index = 0, name = "读卡响应状态", maxLength = 1, minLength = 1, serializer = ByteArraySerializer.class)
		private byte[] readcardstatus;

		@FieldBinding(index = 1, name = "加密后的pinblock", maxLength = 8, minLength = 8, serializer = ByteArraySerializer.class)
		private byte[] pinblock;

		@FieldBinding(index = 2, name = "KSN", maxLength = 10, minLength = 10, serializer = ByteArraySerializer.class)
		private byte[] ksn;

		public byte[] getReadcardstatus() {
			return readcardstatus;
		}

		public byte[] getPinblock() {
			return pinblock;
		}

		public byte[] getKsn() {
			return ksn;
		}

	}

	// One byte per PinManageType constant, with codes 0 to 2 in table order.
	public static class PinManageTypeCodec extends EnumSerializer {
		public PinManageTypeCodec() {
			super((Class) PinManageType.class, new byte[][] { { (byte) 0x0 }, { (byte) 0x1 },
					{ (byte) 0x2 } });
		}
	}

	// Seven one-byte codes, 0 to 6, one per AccountInputType constant in table order.
	public static class AccountInputTypeCodec extends EnumSerializer {
		public AccountInputTypeCodec() {
			super((Class) AccountInputType.class, new byte[][] { { (byte) 0x0 }, { (byte) 0x1 },
					{ (byte) 0x2 }, { (byte) 0x3 }, { (byte) 0x4 }, { (byte) 0x5 },
					{ (byte) 0x6 } });
		}
	}

	// Returns a new BaseCommand on every call, and none of this command's fields are passed to it.
	@Override
	public TaskRequest createRequest() {
		return new BaseCommand();
	}

}
