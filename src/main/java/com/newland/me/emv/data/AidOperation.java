/*
 * Builds the device command that manages the AID list and reads back its replies. Each static
 * factory picks one operation code and prepares the payload, packing an AIDConfig through the
 * shared EMV packager when one is needed. The private constructor stores both values in the two
 * bound fields, the operation code first. The reply lands in AidResult, whose transData the same
 * packager turns into one AIDConfig or a list of them, depending on which fetch was sent.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * AID更新操作
 * <p>
 * 28 02
 * 
 */
@TaskBinding(code = { 0x1C, 0x02 }, responseClass = AidOperation.AidResult.class)
public class AidOperation extends AbstractCommand {
	
	/**
	 * 清空所有AID
	 */
	private static final int OPERATECODE_CLEARALL = 1;
	/**
	 * 添加AID
	 */
	private static final int OPERATECODE_ADDAID = 2;
	/**
	 * 删除AID
	 */
	private static final int OPERATECODE_DELAID = 3;
	
	/**
	 * 查询全部AID
	 */
	private static final int OPERATECODE_FETCH_ALL_AID = 4;
	/**
	 * 查询一个AID
	 */
	private static final int OPERATECODE_FETCH_ONE_AID = 5;
	
	// One packager instance, created when the class loads, serves every factory and the nested
	// result class.
	private static final EmvPackager packager = ISOUtils.newEmvPackager();

	// Sent first as a single fixed-length byte; holds one of the OPERATECODE constants above.
	@FieldBinding(name = "操作码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int operateCode;
	@FieldBinding(name = "AID数据", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] pkAID;

	private AidOperation(int operateCode, byte[] aidData) {
		this.operateCode = operateCode;
		this.pkAID = aidData;
	}

	public static AidOperation clearAll() {
		// Clear-all needs no AID, so the payload is an empty array.
		return new AidOperation(OPERATECODE_CLEARALL, new byte[0]);
	}

	public static AidOperation addAid(AIDConfig aidConfig) {
		return new AidOperation(OPERATECODE_ADDAID, packager.pack(aidConfig));
	}
	public static AidOperation addAid(byte[] pkAid) {
		return new AidOperation(OPERATECODE_ADDAID, pkAid);
	}
	
	public static AidOperation fetchAllAid() {
		// Unlike clearAll, this leaves the payload null rather than empty.
		return new AidOperation(OPERATECODE_FETCH_ALL_AID, null);
	}

	public static AidOperation delAid(byte[] aid) {
		// Delete and single fetch only need the AID itself, so a blank config carrying just that
		// value is packed as the payload.
		AIDConfig cfg = newAidConfig();
		cfg.setAid(aid);
		return new AidOperation(OPERATECODE_DELAID,packager.pack(cfg));
	}
	
	public static AidOperation fetchOneAid(byte[] aid){
		AIDConfig cfg = newAidConfig();
		cfg.setAid(aid);
		byte[] pkAID= packager.pack(cfg);
		return new AidOperation(OPERATECODE_FETCH_ONE_AID,pkAID);
	}
	private static AIDConfig newAidConfig() {
		try{
			// Calls the declared no-argument constructor with access forced, so a blank config can
			// be made even if that constructor isn't public; any failure is rethrown as
			// DeviceInvokeException.
			Constructor<AIDConfig> cstructor = AIDConfig.class.getDeclaredConstructor();
			cstructor.setAccessible(true);
			return cstructor.newInstance();
		}catch(Exception e){
			throw new DeviceInvokeException("failed to create new instance of : AIDConfig!");
		}
	}
	/**
	 * AID操作结果
	 * 
	 */
	@TaskMarker
	public final static class AidResult extends SuccessResult {
		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 3096, serializer = ByteArraySerializer.class)
		private byte[] transData;

		public AIDConfig unpackAidConfig() {
			return packager.unpack(transData, AIDConfig.class, null);
		}
		/**
		 * Reads transData as a list of configs, for the reply to fetchAllAid; the 0x01 argument is
		 * passed to the packager as given, while unpackAidConfig reads a single config.
		 */
		public List<AIDConfig> unpackAidConfigs(){
			return packager.unpackList(transData, AIDConfig.class, 0x01);
		}
	}

}
