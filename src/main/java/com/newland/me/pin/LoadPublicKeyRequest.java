/*
 * Builds the device command that loads a public key under task code 26/24, and its reply is read
 * into LoadPublicKeyResponse. The FieldBinding indexes fix the wire order, running from the key
 * mode first to the reserved MAC last. Each field is written by the serializer named in its
 * annotation, and the nested codecs map the two enums to their byte codes.
 */
package com.newland.me.pin;

import com.newland.me.codec.BcdSerializer;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = { 26, 24 },

responseClass = LoadPublicKeyRequest.LoadPublicKeyResponse.class)
public class LoadPublicKeyRequest extends AbstractCommand {

	@FieldBinding(index = 0, name = "Key模式", maxLength = 1, minLength = 1, serializer = LoadPublicKeyRequest.KeyTypeCodec.class)
	private LoadPKType keytype;

	@FieldBinding(index = 1, name = "公钥索引", maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
	private int pkIndex;

	// The length travels as BCD, two decimal digits per byte, so the two-byte field holds four
	// digits; for example "0256" packs into two bytes.
	@FieldBinding(index = 2, name = "公钥长度", maxLength = 2, minLength = 2, serializer = BcdSerializer.class)
	private String pkLength;

	@FieldBinding(index = 3, name = "公钥的Module", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] pkModule;

	@FieldBinding(index = 4, name = "公钥的Exponent", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] pkExponent;

	@FieldBinding(index = 5, name = "主密钥索引", maxLength = 1, serializer = ByteArraySerializer.class)
	private byte[] index;

	@FieldBinding(index = 6, name = "MAC(预留)", maxLength = 8, serializer = ByteArraySerializer.class)
	private byte[] mac;

	// Each argument is stored as given, and the byte arrays are kept by reference, so changing
	// them after construction changes what this command holds when it is serialized.
	public LoadPublicKeyRequest(LoadPKType keytype, int pkIndex,
			String pkLength, byte[] pkModule, byte[] pkExponent, byte[] index,
			byte[] mac) {
		this.keytype = keytype;
		this.pkIndex = pkIndex;
		this.pkLength = pkLength;
		this.pkModule = pkModule;
		this.pkExponent = pkExponent;
		this.index = index;
		this.mac = mac;
	}

	@TaskMarker
	public static class LoadPublicKeyResponse extends SuccessResult {
		/**
		 * Fixed at two bytes, the same width as every code pair in ResultCodeCodec.
		 */
		@FieldBinding(index = 0, name = "应答码", maxLength = 2, minLength = 2, serializer = LoadPublicKeyRequest.LoadPublicKeyResponse.ResultCodeCodec.class)
		private LoadPKResultCode resultCode;

		public LoadPKResultCode getResultCode() {
			return resultCode;
		}

		// Two ASCII digits per result code, in the enum's order
		public static class ResultCodeCodec extends EnumSerializer {
			public ResultCodeCodec() {
				super((Class) LoadPKResultCode.class,
						new byte[][] {
								{ (byte) '0', (byte) '0' },
								{ (byte) '0', (byte) '2' },
								{ (byte) '4', (byte) '1' },
								{ (byte) '4', (byte) '2' },
								{ (byte) '4', (byte) '3' },
								{ (byte) '4', (byte) '4' },
								{ (byte) '4', (byte) '5' } });
			}
		}
	}

	// Writes the key mode as a single byte, with one code per LoadPKType constant in the table's
	// order, which matches the one-byte bounds on keytype.
	public static class KeyTypeCodec extends EnumSerializer {
		public KeyTypeCodec() {
			super((Class) LoadPKType.class, new byte[][] { { (byte) 0x2 }, { (byte) 0x4 },
					{ (byte) 0xFF } });
		}
	}
}
