/*
 * Builds an authentication request whose fields each declare an index, length limits and a
 * serializer in their FieldBinding annotation, and links it through TaskBinding to AuthResponse as
 * its reply type. The constructor is the only place values are set. It maps the two enum arguments
 * to single-byte codes and stores the rest as given. AuthResponse exposes the decoded
 * two-character result code and the returned data. ResultCodeSerializer supplies the code table
 * named in the resultCode field's annotation.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * The pair {-15, 4} shares its first value with the other security commands here, which use 3, 1
 * and 5 in the second place, and ties this request to AuthResponse.
 */
@TaskBinding(code = { -15, 4 }, responseClass = AuthCommand.AuthResponse.class)
public class AuthCommand extends AbstractCommand {

	/**
	 * 认证类型
	 */
	@FieldBinding(name = "认证类型", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte authType;

	/**
	 * 数据模式
	 */
	@FieldBinding(name = "数据模式", index = 1, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
	private byte authDataMode;

	/**
	 * 返回数据长度
	 */
	@FieldBinding(name = "返回数据长度", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int returnDataLen;

	/**
	 * 密钥索引
	 */
	@FieldBinding(name = "密钥索引", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int keyIndex;

	/**
	 * 工作密钥
	 */
	@FieldBinding(name = "工作密钥", index = 4, maxLength = 32, serializer = ByteArraySerializer.class)
	private byte[] workKey;

	/**
	 * 认证数据
	 */
	@FieldBinding(name = "认证数据", index = 5, maxLength = 256, serializer = ByteArraySerializer.class)
	private byte[] authData;

	/**
	 * 随机数
	 */
	@FieldBinding(name = "随机数", index = 6, maxLength = 256, serializer = ByteArraySerializer.class)
	private byte[] randomNum;

	// Both enum switches run before any field is stored, so an unmapped value throws
	// DeviceInvokeException and no command is built. A null enum argument throws
	// NullPointerException from the switch itself. The three byte arrays are kept by reference,
	// not copied.
	public AuthCommand(AuthenticationType authenticationType, AuthDataMode authDataMode, int returnDataLen,
			int keyIndex, byte[] workKey, byte[] authData, byte[] randomNum) {
		// MAKE_DATA becomes 0x01 and CHECK_DATA becomes 0x02; any other AuthenticationType
		// constant falls to default.
		switch (authenticationType) {
			case MAKE_DATA:
				this.authType = 0x01;
				break;
			case CHECK_DATA:
				this.authType = 0x02;
				break;
			default:
				throw new DeviceInvokeException("illegal argument!" + authenticationType);
		}
		// ECB_TDES, PUBLIC_KEY and PRIVATE_KEY map to 0x01, 0x02 and 0x03 in that order.
		switch (authDataMode) {
			case ECB_TDES:
				this.authDataMode = 0x01;
				break;
			case PUBLIC_KEY:
				this.authDataMode = 0x02;
				break;
			case PRIVATE_KEY:
				this.authDataMode = 0x03;
				break;
			default:
				throw new DeviceInvokeException("illegal argument!" + authenticationType);
		}
		// The annotations give returnDataLen and keyIndex a length of exactly one through
		// IntegerSerializer, while workKey may take up to 32 bytes and authData and randomNum up
		// to 256 each.
		this.returnDataLen = returnDataLen;
		this.keyIndex = keyIndex;
		this.workKey = workKey;
		this.authData = authData;
		this.randomNum = randomNum;
	}

	// Decoded reply: a two-character result code at index 0, followed by up to 256 bytes of result
	// data.
	@TaskMarker
	public static class AuthResponse extends SuccessResult {

		/**
		 * 认证结果
		 */
		@FieldBinding(name = "认证结果", index = 0, maxLength = 2, minLength = 2, serializer = ResultCodeSerializer.class)
		private com.newland.mtype.module.common.security.AuthenticationResult.ResultCode resultCode;

		/**
		 * 认证数据
		 */
		@FieldBinding(name = "认证数据", index = 1, maxLength = 256, serializer = ByteArraySerializer.class)
		private byte[] resultData;

		public com.newland.mtype.module.common.security.AuthenticationResult.ResultCode getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}
	}

	// Passes the ResultCode enum class and six two-character entries to EnumSerializer; each
	// entry's width matches the fixed two-byte length on AuthResponse.resultCode.
	public static class ResultCodeSerializer extends EnumSerializer {
		public ResultCodeSerializer() {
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
