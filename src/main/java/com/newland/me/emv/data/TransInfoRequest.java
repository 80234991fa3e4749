/*
 * Sends EMV transaction data to the device and decodes the reply. The constructor packs the
 * EmvTransData into transData with a shared packager. TransInfoResult unpacks its params bytes
 * with the same packager into an EmvTransInfo, passing along whatever object the caller supplies.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.module.emv.EmvTransData;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * EMV的交易参数设置
 * <pre>
 * 	 1C 05
 * </pre>
 * 
 */
@TaskBinding(code = {0x1C, 0x05}, responseClass = TransInfoRequest.TransInfoResult.class)
public class TransInfoRequest extends AbstractCommand {
	// Bound as field 0 with a 1024-byte maximum, and set only by the constructor.
	@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] transData;

	private static EmvPackager packager = ISOUtils.newEmvPackager(); 
	
	
	/**
	 * 请求构造方法
	 */
	public TransInfoRequest(EmvTransData emvTransData) {
		super();
		this.transData = packager.pack(emvTransData);
	}
	
	@TaskMarker
	public static final class TransInfoResult extends SuccessResult {
		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] params;
		public EmvTransInfo unpackTransInfo(EmvTransInfo transInfo){
			// Passes the caller's transInfo through as the packager's third argument, together
			// with the reply bytes.
			return packager.unpack(params, EmvTransInfo.class, transInfo);
		}
	}
}
