package com.newland.me.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandDef;
import com.newland.mtypex.protocol.PacketField;
import com.newland.mtypex.protocol.ResponseDef;
import com.newland.mtypex.serializer.EnumSerializer;

/**
 * Same command family as AuthCommand; its response carries a fixed eight-byte check value after
 * the result data.
 */
@CommandDef(code = { -15, 5 }, responseClass = KeyAuthCommand.KeyAuthResponse.class)
public class KeyAuthCommand extends AbstractCommand {

	/**
	 * 认证模式
	 */
	@PacketField(name = "认证模式", index = 0, maxLen = 1, minLen = 1, serializer = ByteSerializer.class)
	private byte authType = 0x02;

	/**
	 * 公钥索引
	 */
	@PacketField(name = "公钥索引", index = 1, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	private int pubKeyIndex;

	/**
	 * 生成的随机数长度
	 */
	@PacketField(name = "生成的随机数长度", index = 2, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	private int randomLength;

	/**
	 * 主密钥索引
	 */
	@PacketField(name = "主密钥索引", index = 3, maxLen = 1, minLen = 1, serializer = IntegerSerializer.class)
	private int mainKeyIndex;

	// The constructor's authType overrides the field's 0x02 initial value, so that default never
	// reaches the wire.
	public KeyAuthCommand(byte authType, int pubKeyIndex, int randomLength, int mainKeyIndex) {
		this.authType = authType;
		this.pubKeyIndex = pubKeyIndex;
		this.randomLength = randomLength;
		this.mainKeyIndex = mainKeyIndex;
	}

	@ResponseDef
	public static class KeyAuthResponse extends AbstractResponse {

		/**
		 * 认证结果
		 */
		@PacketField(name = "认证结果", index = 0, maxLen = 2, minLen = 2, serializer = KeyResultCodeSerializer.class)
		private AuthenticationResult.ResultCode resultCode;

		/**
		 * 认证数据
		 */
		@PacketField(name = "认证数据", index = 1, maxLen = 256, serializer = ByteArraySerializer.class)
		private byte[] resultData;


		/**
		 * Fixed length of eight bytes; a shorter response cannot fill this field.
		 */
		@PacketField(name = "checkValue", index = 2, maxLen = 8, minLen = 8, serializer = ByteArraySerializer.class)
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
	
	// Row order must match the ResultCode enum constants, as in AuthCommand's serializer.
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
