/*
 * Asks the device for transaction-related tag data. The caller supplies the tag list bytes already
 * encoded. The reply CardInfoResult lets the same bytes be read either as an EmvCardInfo or as an
 * EmvTransInfo through a shared packager.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * 交易标签请求
 * 
 */
@TaskBinding(code = { 0x1C, 0x04 }, responseClass = TransTagsRequest.CardInfoResult.class)
public class TransTagsRequest extends AbstractCommand {
	@FieldBinding(index = 0, name = "交易相关标签列表对象", maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] transTags;
	private static EmvPackager emvpackager = ISOUtils.newEmvPackager();

	/**
	 * 请求构造方法
	 * 
	 * 
	 */
	public TransTagsRequest(byte[] tags) {
		// No packing here; the tag bytes are sent as given.
		super();
		this.transTags = tags;
	}

	@TaskMarker
	public final static class CardInfoResult extends SuccessResult {

		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 1024, serializer = ByteArraySerializer.class)
		private byte[] transData;

		/**
		 * Both unpack methods read the same transData; this one passes null as the packager's
		 * third argument, while unpackTransInfo passes the caller's object.
		 */
		public EmvCardInfo unpackCardInfo() {
			return emvpackager.unpack(transData, EmvCardInfo.class, null);
		}

		public EmvTransInfo unpackTransInfo(EmvTransInfo transInfo) {
			return emvpackager.unpack(transData, EmvTransInfo.class, transInfo);
		}
	}

}
