/*
 * Builds the PIN entry command, code 0x1a,0x16, and collects its reply. The constructor resolves
 * the working key into an index plus an optional key body and converts the account number into
 * bytes according to the account input type. It stores the length, padding and PIN data unchanged.
 * Fields are laid out by FieldBinding index, not by declaration order, so wkBody (index 4) goes
 * after the account symbol. createController supplies a DeviceTaskController, and PinEntryResult
 * splits the reply into status, PIN block and KSN.
 */
package com.newland.me.pin;

import com.newland.me.device.DeviceTaskController;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.serializer.EnumSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.Alignment;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskController;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1a, 0x16}, responseClass = PinEntryCommand.PinEntryResult.class)
public class PinEntryCommand extends AbstractCommand {
	@FieldBinding(description = "", serializer = IntegerSerializer.class, index = 0, maxLength = 1,minLength = 1)
	private int keyIndex;

	@FieldBinding(description = "", index = 4, maxLength = 24,serializer = ByteArraySerializer.class)
	private byte[] wkBody;

	@FieldBinding(description = "", index = 1, maxLength = 1,minLength = 1,serializer = com.newland.me.pin.PinEntryCommand.PinManageTypeCodec.class)
	private PinManageType pinManageType;

	@FieldBinding(index = 2, maxLength = 1,minLength = 1,serializer = com.newland.me.pin.PinEntryCommand.AccountInputTypeCodec.class,description = "主账号指示位")
	private AccountInputType acctInputType;

	// Exactly 20 bytes are sent; shorter account data is right-aligned and padded up to that
	// length.
	@FieldBinding(index = 3, maxLength = 20, padding = 70, minLength = 20 , alignment = Alignment.RIGHT ,serializer = ByteArraySerializer.class , description = "主账号/主账号哈希值")
	private byte[] acctSymbol;

	@FieldBinding(index = 5, maxLength = 1,minLength = 1,serializer = IntegerSerializer.class ,description = "输入密码的最大长度")
	private int inputMaxLen;

	@FieldBinding(description = "", index = 6, maxLength = 10, minLength = 10, alignment = Alignment.RIGHT, serializer = ByteArraySerializer.class)
	private byte[] pinPadding;

	@FieldBinding(description = "", index = 7, maxLength = 14,serializer = ByteArraySerializer.class)
	private byte[] pin;

	/**
	 * 
	 * @param wk 工作密钥
	 * @param pinManageType pin管理类型
	 * @param acctInputType  账号输入类型,
	 * @param accountNo 账号，内容根据acctInputType解析不同；
	 * @param symbol 未使用
	 * @param inputMaxLen 输入密码的最大长度
	 * @param pinPadding 密码填充数据
	 * @param pin pin数据
	 */
	public PinEntryCommand(WorkingKey wk, PinManageType pinManageType, AccountInputType acctInputType,
                           String accountNo, byte[] symbol, int inputMaxLen, byte[] pinPadding, byte[] pin) {
		// The key index is always sent. The key body is sent only when an outside working key is
		// used; otherwise an empty array fills the variable-length wkBody field. A null wk throws
		// NullPointerException here.
		if (wk.isUsingOutWK()) {
			this.keyIndex = wk.getIndex();
			this.wkBody = wk.getWk();
		} else {
			this.keyIndex = wk.getIndex();
			this.wkBody = new byte[0];
		}
		this.pinManageType = pinManageType;
		this.acctInputType = acctInputType;
		byte[] tmp;
		// USE_ACCOUNT, UNUSE_ACCOUNT, THREE_DIMENSIONS and PINBLOCK take the string's bytes in the
		// platform charset. USE_ACCT_HASH parses the string as hex, so "1A2B" becomes the two
		// bytes 0x1A and 0x2B. Any other type, including null, throws DeviceRTException with code
		// -100, and a null accountNo throws NullPointerException on every accepted branch.
		if (acctInputType == AccountInputType.USE_ACCOUNT) {
			tmp = accountNo.getBytes();
		} else if (acctInputType == AccountInputType.USE_ACCT_HASH) {
			tmp = ISOUtils.hex2byte(accountNo);
		} else if (acctInputType == AccountInputType.UNUSE_ACCOUNT || acctInputType == AccountInputType.THREE_DIMENSIONS
				|| acctInputType == AccountInputType.PINBLOCK) {
			tmp = accountNo.getBytes();
		} else {
			throw new DeviceRTException(-100, "not support account input type!");
		}
		acctSymbol = tmp;
		this.inputMaxLen = inputMaxLen;
		this.pinPadding = pinPadding;
		this.pin = pin;
	}

	// Overrides createController so this command runs under a DeviceTaskController.
	@Override
	public TaskController createController() {
		return new DeviceTaskController();
	}
	
	
	 @TaskMarker
	 public static class PinEntryResult extends SuccessResult {
		 @FieldBinding(description = "", index = 0, maxLength = 1, minLength = 1, serializer = ByteArraySerializer.class)
		 private byte[] readcardstatus;

		 @FieldBinding(description = "", index = 1, maxLength = 8, minLength = 8, serializer = ByteArraySerializer.class)
		 private byte[] pinblock;
		 
		 @FieldBinding(index = 2,maxLength = 10,minLength = 10,serializer = ByteArraySerializer.class ,description = "KSN")
		 private byte[] ksn;
		 public byte[] getReadCardStatus() {
			 return readcardstatus;
		 }
		 public byte[] getPinblock() {
			 return pinblock;
		 }
		 public byte[] getKsn() {
			 return ksn;
		 }
	 }

	// Three codes that EnumSerializer uses for PinManageType, each one byte to match the field's
	// fixed length of 1.
	public static class PinManageTypeCodec extends EnumSerializer {

		public PinManageTypeCodec() {
			super(PinManageType.class,new byte[][]{
					{0x00},
					{0x01},
					{0x02},
			});
		}
	}

	// Six codes for AccountInputType, each one byte to fit the fixed-length indicator field.
	public static class AccountInputTypeCodec extends EnumSerializer {

		public AccountInputTypeCodec() {
			super(AccountInputType.class,new byte[][]{
					{0x00},
					{0x01},
					{0x02},
					{0x03},
					{0x04},
					{0x05},
			});
		}
	}
}
