/*
 * Builds the command that manages the CA public keys held on the device and reads back the keys it
 * returns. Except for addCapkRaw, each static factory chooses the operation code and builds the
 * payload by packing a CAPublicKey through the shared packager. For clear, delete and single
 * fetch, that key is a blank one holding only the RID and, where given, the key index. Replies
 * arrive in CapkResult, whose transData the same packager turns into one key or a list of keys.
 */
package com.newland.me.emv.data;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.lang.reflect.Constructor;
import java.util.List;

@TaskBinding(code = { 0x1C, 0x01 }, responseClass = CapkOperation.CapkResult.class)
public class CapkOperation extends AbstractCommand {
	
	/**
	 * 清空所有CAPK
	 */
	private static final int OPERATECODE_CLEARALL = 1;
	/**
	 * 添加CAPK
	 */
	private static final int OPERATECODE_ADDCAPK = 2;
	/**
	 * 删除CAPK
	 */
	private static final int OPERATECODE_DELCAPK = 3;
	/**
	 * 获取所有CAPK
	 */
	private static final int OPERATECODE_FETCH_ALL_CAPK = 4;
	/**
	 * 查询一个CAPK
	 */
	private static final int OPERATECODE_FETCH_ONE_CAPK = 5;

	
	private final static EmvPackager packager = ISOUtils.newEmvPackager();

	@FieldBinding(name = "操作码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntegerSerializer.class)
	private int operateCode;
	@FieldBinding(name = "参数", index = 1, maxLength = 1024, serializer = ByteArraySerializer.class)
	private byte[] pkPayload;

	/**
	 * 构造方法
	 * 
	 * @param operateCode 操作码，参考OPERATECODE_XXX常量
	 * @param pkPayload 操作数据
	 */
	protected CapkOperation(int operateCode, byte[] pkPayload) {
		super();
		this.operateCode = operateCode;
		this.pkPayload = pkPayload;
	}

	/**
	 * 查询全部的公钥
	 */
	public static CapkOperation fetchAllCapk() {
		// No key is packed, so the payload stays null.
		return new CapkOperation(OPERATECODE_FETCH_ALL_CAPK,null);
	}
	public static CapkOperation clearCapk(byte[] rid){
		// The clear operation is still sent with a payload: a blank key carrying only the given
		// RID.
		CAPublicKey capk = newCapkKey();
		capk.setRid(rid);
		return new CapkOperation(OPERATECODE_CLEARALL,packager.pack(capk));
	}
	/**
	 * 删除公钥
	 */
	public static CapkOperation delCapk(byte[] rid, int keyID) {
		// A delete names one key by its RID and its index, both set on a blank key before packing.
		CAPublicKey capk = newCapkKey();
		capk.setRid(rid);
		capk.setIndex(keyID);
		byte[] pkPayload = packager.pack(capk);
		return new CapkOperation(OPERATECODE_DELCAPK, pkPayload);
	}

	/**
	 * 添加公钥
	 */
	public static CapkOperation addCapkWithKey(byte[] rid, CAPublicKey capk) {
		// Sets the RID on the caller's own key object before packing it.
		capk.setRid(rid);
		byte[] pkPayload = packager.pack(capk);
		return new CapkOperation(OPERATECODE_ADDCAPK, pkPayload);
	}
	
	public static CapkOperation addCapkRaw(byte[] rawData){
		// Sends the bytes as they are, with no packing, for callers that already hold encoded key
		// data.
		return new CapkOperation(OPERATECODE_ADDCAPK, rawData);
	}
	
	/**
	 * 获取一个公钥
	 */
	public static CapkOperation fetchOneCapk(byte[]rid,int keyID){
		CAPublicKey capk = newCapkKey();
		capk.setRid(rid);
		capk.setIndex(keyID);
		byte[] pkPayload = packager.pack(capk);
		return new CapkOperation(OPERATECODE_FETCH_ONE_CAPK, pkPayload);
	}
	
	private static CAPublicKey newCapkKey() {
		try{
			// Forces access to the declared no-argument constructor so a blank key can be built;
			// any failure is rethrown as DeviceInvokeException.
			Constructor<CAPublicKey> cstructor = CAPublicKey.class.getDeclaredConstructor();
			cstructor.setAccessible(true);
			return cstructor.newInstance();
		}catch(Exception e){
			throw new DeviceInvokeException("failed to create new instance of : CAPublicKey!");
		}
	}
	

	/**
	 * Capk操作返回
	 * 
	 */
	@TaskMarker
	public final static class CapkResult extends SuccessResult {
		@FieldBinding(index = 0, name = "交易相关数据", maxLength = 3096, serializer = ByteArraySerializer.class)
		private byte[] transData;

		public CAPublicKey unpackCapk() {
			return packager.unpack(transData, CAPublicKey.class, null);
		}
		public List<CAPublicKey> unpackCapks(){
			// Reads transData as a list of keys; 0x02 is handed to the packager unchanged, where
			// AidResult's list read passes 0x01.
			return packager.unpackList(transData, CAPublicKey.class, 0x02);
		}
	}

}
