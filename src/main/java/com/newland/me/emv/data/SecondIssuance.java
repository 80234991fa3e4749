/*
 * Carries a second-issuance request to the device. The constructor packs the SecondIssuanceRequest
 * into transData with the shared EMV packager. SecondIssuanceResult reads the reply bytes back
 * into an EmvTransInfo through the same packager.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * 二次发卡
 * 
 */
@TaskBinding(code = { 0x1C, 0x06 }, responseClass = SecondIssuance.SecondIssuanceResult.class)
public class SecondIssuance  extends AbstractCommand{
	@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] transData;
	
	private static EmvPackager packager = ISOUtils.newEmvPackager();

	/**
	 * 请求构造方法
	 * 
	 * @param request 二次发卡请求
	 * 
	 */
	public SecondIssuance(SecondIssuanceRequest request) {
		super();
		// Packing happens here in the constructor; the request object itself is not kept.
		this.transData = packager.pack(request);
	}

	/**
	 * 二次发行结果
	 * 
	 */
	@TaskMarker
	public final static class SecondIssuanceResult extends SuccessResult {
		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] transData;
		/**
		 * Hands the caller's transInfo to the packager together with the reply bytes, where most
		 * other results in this package pass null.
		 */
		public EmvTransInfo unpackTransInfo(EmvTransInfo transInfo){
			return packager.unpack(transData, EmvTransInfo.class, transInfo);
		}
	}
}
