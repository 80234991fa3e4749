/*
 * Builds a key-authentication request of four one-byte fields, all taken from the constructor:
 * mode, public key index, requested random-number length and main key index. Its reply,
 * KeyAuthResponse, carries the two-character result code and up to 256 bytes of result data, as
 * AuthCommand's reply does, and adds an eight-byte check value. KeyResultCodeSerializer holds the
 * same six entries as AuthCommand.ResultCodeSerializer.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.EnumSerializer;

@TaskBinding(code = { -15, 5 }, responseClass = KeyAuthCommand.KeyAuthResponse.class)
public class KeyAuthCommand extends AbstractCommand {

	/**
	 * 认证模式
	 */
	@FieldBinding(name = "认证模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte authType = 0x02;

	/**
	 * 公钥索引
	 */
	@FieldBinding(name = "公钥索引", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int pubKeyIndex;

	/**
	 * 生成的随机数长度
	 */
	@FieldBinding(name = "生成的随机数长度", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int randomLength;

	/**
	 * 主密钥索引
	 */
	@FieldBinding(name = "主密钥索引", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int mainKeyIndex;

	// All four values are stored unchecked. Unlike in AuthCommand, the mode byte comes straight
	// from the caller, and the 0x02 field initializer is overwritten here.
	public KeyAuthCommand(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	@TaskMarker
	public static class KeyAuthResponse extends SuccessResult {

		/**
		 * 认证结果
		 */
		@FieldBinding(name = "认证结果", index = 0, maxLength = 2, minLength = 2, serializer = KeyResultCodeSerializer.class)
		private AuthenticationResult.ResultCode resultCode;

		/**
		 * 认证数据
		 */
		@FieldBinding(name = "认证数据", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
		private byte[] resultData;


		/**
		 * Fixed at exactly eight bytes by minLength and maxLength, unlike the variable-length
		 * result data before it.
		 */
		@FieldBinding(name = "checkValue", index = 2, maxLength = 8, minLength = 8, serializer = ByteArraySerializer.class)
		private byte[] checkValue;


		public com.newland.mtype.module.common.security.AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
	
	// Kept as a separate class from AuthCommand's serializer even though the two tables are
	// identical, so a change to one table does not reach the other.
	public static class KeyResultCodeSerializer extends EnumSerializer {
		public KeyResultCodeSerializer() {
			super(com.newland.mtype.module.common.security.AuthenticationResult.ResultCode.class, new byte[][] {
					{ '0', '0' },
					{ '0', '2' },
					{ '4', '1' },
					{ '4', '3' },
					{ '4', '5' },
					{ '4', '7' },
			});
		}
	}
}
