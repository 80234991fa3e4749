/*
 * Requests device information and decodes the reply into DeviceInfoResponse, whose twelve
 * annotated fields hold fixed- and variable-length items such as serial numbers, status bytes,
 * versions and a product ID. getDeviceInfo wraps those fields in an anonymous DeviceInfo that
 * reads them on each call. Personalization bits and the device-state byte become booleans, and the
 * product ID becomes a DeviceType through DeviceTypeSerializer. The unique-SN string is reparsed
 * as type-length-value records into two output forms, both ending in a version record built from
 * getAppVer, and toString calls nearly every accessor.
 */
package com.newland.me.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.HexStringSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.common.Const;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.serializer.Serializer;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

@TaskBinding(code = { -15, 1 }, responseClass = DeviceInfoQuery.DeviceInfoResponse.class)
public class DeviceInfoQuery extends AbstractCommand {
	private static Logger logger = LoggerFactory.getLogger(DeviceInfoQuery.class);
	@TaskMarker
	public static class DeviceInfoResponse extends SuccessResult {

		/**
		 * 设备硬件编号
		 */
		@FieldBinding(name = "设备硬件编号", index = 0, maxLength = 12, minLength = 12, serializer = StringSerializer.class)
		private String sn;
		/**
		 * 设备个人化状态
		 */
		@FieldBinding(name = "设备个人化状态", index = 1, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
		private byte personalizationState;
		/**
		 * 应用版本
		 */
		@FieldBinding(name = "应用版本", index = 2, maxLength = 16, minLength = 16, serializer = StringSerializer.class)
		private String appVersion;

		/**
		 * 设备应用编号
		 */
		@FieldBinding(name = "设备应用编号(UDID)", index = 3, maxLength = 10, minLength = 10, serializer = StringSerializer.class)
		private String udId;
		/**
		 * 设备状态
		 */
		@FieldBinding(name = "设备状态", index = 4, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
		private Integer deviceState;
		/**
		 * 固件编号
		 */
		@FieldBinding(name = "固件编号", index = 5, maxLength = 16, minLength = 16, serializer = StringSerializer.class)
		private String firmwareVersion;

		/**
		 * 客户序列号（CSN）
		 */
		@FieldBinding(name = "客户序列号（CSN）", index = 6, maxLength = 24, serializer = HexStringSerializer.class)
		private String csn;
		/**
		 * 密钥序列号（KSN）
		 */
		@FieldBinding(name = "密钥序列号（KSN）", index = 7, maxLength = 40, serializer = HexStringSerializer.class)
		private String ksn;
		/**
		 * 产品ID
		 */
		@FieldBinding(name = "产品ID", index = 8, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
		private byte[] pid;

		/**
		 * 厂商ID
		 */
		@FieldBinding(name = "厂商ID", index = 9, maxLength = 2, minLength = 2, serializer = StringSerializer.class)
		private String vid;

		/**
		 * 终端唯一标识
		 */
		@FieldBinding(name = "终端唯一标识", index = 10, maxLength = 128, serializer = StringSerializer.class)
		private String deviceUniqueSN;

		/**
		 * Boot版本
		 */
		@FieldBinding(name = "Boot版本", index = 11, maxLength = 40,  serializer = StringSerializer.class)
		private String bootVersion;

		/**
		 * One serializer instance per response, reused by every getPID call.
		 */
		private final DeviceTypeSerializer deviceTypeSerializer = new DeviceTypeSerializer();

		// feature n is bit (8 - n) of the device state byte
		private boolean hasFeature(int feature) {
			// A reply without the device-state byte leaves deviceState null, and every hasFeature
			// caller then throws UnsupportedOperationException. Example: state 160 (0b1010_0000)
			// gives feature 1 = (160 >> 7) & 1 = 1, feature 2 = (160 >> 6) & 1 = 0 and feature 3 =
			// (160 >> 5) & 1 = 1.
			if (deviceState == null) { throw new UnsupportedOperationException("hardware not support this method yet!"); }
			return (((deviceState >> (8 - feature)) & 0b1) == 1);
		}


		/**
		 * Returns a new view on each call; the view holds no copies, so its accessors see the
		 * response's current field values.
		 */
		public DeviceInfo getDeviceInfo() {
			return new DeviceInfo() {
				@Override
				public String getSN() {
					return sn;
				}

				@Override
				public boolean isFactoryModel() {
					// The value 0xFF marks the factory state and overrides the three key-loaded
					// bits below, so 0xFF makes all three false even though every bit is set.
					return personalizationState == (byte) 0xFF;
				}

				@Override
				public boolean isMainkeyLoaded() {
					// Bit 0 reports the main key, bit 1 the working key and bit 2 the DUKPT key;
					// for example, 0x03 gives main and working key loaded but DUKPT not.
					return (personalizationState & 0b1) != 0 && !isFactoryModel();
				}

				@Override
				public boolean isWorkingkeyLoaded() {
					return (personalizationState & 0b10) != 0 && !isFactoryModel();
				}

				@Override
				public boolean isDUKPTkeyLoaded() {
					return (personalizationState & 0b100) != 0 && !isFactoryModel();
				}

				@Override
				public String getUdid() {
					return udId;
				}

				@Override
				public String getAppVer() {
					if(appVersion != null){
						try {
							// Cuts the version at the first zero byte of its GBK encoding, so
							// "1.0.2" followed by zero padding returns "1.0.2". With no zero byte,
							// or if GBK is unavailable (a stack trace is printed), the stored
							// string is returned unchanged.
							byte[] bytesTmp = appVersion.getBytes("GBK");
							for(int i=0;i<bytesTmp.length;i++){
								if(bytesTmp[i] == 0){
									return new String(bytesTmp, 0, i,"GBK");
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					return appVersion;
				}

				@Override
				public boolean isSupportAudio() {
					return hasFeature(1);
				}

				@Override
				public boolean isSupportBlueTooth() {
					return hasFeature(2);
				}

				@Override
				public boolean isSupportUSB() {
					// USB is reported true without reading deviceState, so unlike the other
					// feature checks it never throws.
					return true;
				}

				@Override
				public boolean isSupportOffLine() {
					return hasFeature(3);
				}

				@Override
				public boolean isSupportMagCard() {
					return hasFeature(4);
				}

				@Override
				public boolean isSupportICCard() {
					return hasFeature(5);
				}

				@Override
				public boolean isSupportQuickPass() {
					return hasFeature(6);
				}

				@Override
				public boolean isSupportPrint() {
					return hasFeature(7);
				}

				@Override
				public boolean isSupportLCD() {
					return hasFeature(8);
				}

				@Override
				public String getCSN() {
					return csn;
				}

				@Override
				public String getFirmwareVer() {
					return firmwareVersion;
				}

				@Override
				public String getKSN() {
					return ksn;
				}

				@Override
				public DeviceType getPID() {
					// A missing product ID, or any exception while matching its first two bytes,
					// yields DeviceType.UNKNOWN rather than an error.
					if (pid == null) { return DeviceType.UNKNOWN; }
					try {
						return (DeviceType) deviceTypeSerializer.deserialize(pid, 0, 2);
					} catch (Exception e) {
						return DeviceType.UNKNOWN;
					}
				}

				@Override
				public byte[] getPIDNums() {
					// The raw two-byte product ID as decoded, returned by reference.
					return pid;
				}

				@Override
				public String getVID() {
					return vid;
				}

				@Override
				public String getDeviceUniqueSN() {
					// Parses deviceUniqueSN as records made of a two-character type, a three-digit
					// decimal length and that many value characters; for example, "01003ABC" is
					// type "01", length 3, value "ABC". A length that overruns the string throws
					// StringIndexOutOfBoundsException, and a non-digit length throws
					// NumberFormatException. Strings of two characters or fewer are skipped
					// entirely.
					StringBuilder stringBuilder = new StringBuilder();

					boolean findAppCode = false;

					if(deviceUniqueSN != null && deviceUniqueSN.length() > 2){
						for(int index = 0;index < deviceUniqueSN.length();){
							String tlvType = deviceUniqueSN.substring(index,index+2);
							index+=2;
							String tlvSize = deviceUniqueSN.substring(index,index+3);
							index+=3;
							int tlvValueLen = Integer.parseInt(tlvSize);
							String srcTlvValue = deviceUniqueSN.substring(index,index+tlvValueLen);
							index += tlvValueLen;
							// A type "02" record is rewritten as two records: one built from its
							// value after the first six characters, and one holding the whole
							// value followed by sn. A value shorter than six characters throws
							// here. Other records are copied unchanged.
							if(tlvType.equals("02")){
								stringBuilder.append("01002");
								stringBuilder.append(srcTlvValue.substring(6));
								stringBuilder.append("02020");
								stringBuilder.append(srcTlvValue);
								stringBuilder.append(sn);
								findAppCode = true;
							}else{
								stringBuilder.append(tlvType);
								stringBuilder.append(tlvSize);
								stringBuilder.append(srcTlvValue);
							}
						}
					}

					if(!findAppCode){
						// With no type "02" record, the fixed default block ending in sn goes in
						// after the first seven output characters, or at the end if the output is
						// shorter.
						stringBuilder.insert(Math.min(stringBuilder.length(),7),"01002"+"030"+"2020"+"00000303"+sn);
					}

					String version = getAppVer();

					// The version record always carries eight characters. A version of six or more
					// characters keeps its first six plus two spaces, and a shorter one is padded
					// with spaces, so "1.2.3" gains three.
					if(version.length() >= 6){
						stringBuilder.append("05008");
						stringBuilder.append(version.substring(0,6));
						stringBuilder.append("  ");
					}else{
						stringBuilder.append("05008");
						stringBuilder.append(version);
						for(int i=0;i < 8-version.length();i++){
							stringBuilder.append(" ");
						}
					}

					return stringBuilder.toString();
				}

				@Override
				public String getSnCode(){

					// Reads the same records as getDeviceUniqueSN, but writes each type as the
					// decimal type plus 3 in two hex digits and each length in two hex digits.
					// Values pass through ISOUtils.stringToHexAscii. For example, type "01" with
					// length 003 becomes "04" and "03".
					StringBuilder hexBuilder = new StringBuilder();

					boolean findAppCode = false;

					// allSize counts value characters plus two per record. A record that converts
					// to type "05" (decimal "02") and the default block each add 26, whatever the
					// value length.
					int allSize = 0;
					if(deviceUniqueSN != null && deviceUniqueSN.length() > 2){
						for(int index = 0;index < deviceUniqueSN.length();){
							String tlvType = ISOUtils.padleft(Integer.toHexString(Integer.parseInt(deviceUniqueSN.substring(index,index+2))+3),2,'0');
							index+=2;
							int tlvValueLen = Integer.parseInt(deviceUniqueSN.substring(index,index+3));
							String tlvSize = ISOUtils.padleft(Integer.toHexString(tlvValueLen),2,'0');
							index+=3;
							String srcTlvValue = deviceUniqueSN.substring(index,index+tlvValueLen);
							index += tlvValueLen;
							if(tlvType.equals("05")){
								hexBuilder.append("0402");
								hexBuilder.append(ISOUtils.stringToHexAscii(srcTlvValue.substring(6)));
								hexBuilder.append("0514");
								hexBuilder.append(ISOUtils.stringToHexAscii(srcTlvValue+sn));
								allSize += 26;
								findAppCode = true;
							}else{
								hexBuilder.append(tlvType);
								hexBuilder.append(tlvSize);
								hexBuilder.append(ISOUtils.stringToHexAscii(srcTlvValue));
								allSize += srcTlvValue.length() + 2;
							}
						}
					}

					if(!findAppCode){
						// Without a type "05" record, this fixed block goes at the very front, not
						// after seven characters as in getDeviceUniqueSN.
						String dvalue = "0" + "4" + "0"+ "2" + "3033" + "0" + "5" + "1" + "4"+ "3030303030333033" + ISOUtils.stringToHexAscii(sn);
						hexBuilder.insert(0,dvalue);
						allSize += 26;
					}

					String version = getAppVer();

					// app version padded with spaces to 8 characters
					String paddedVersion;
					if(version.length() >= 6){
						paddedVersion = version.substring(0,6) + "  ";
					}else{
						paddedVersion = version;
						for(int i = 0;i < 8-version.length();i++){
							paddedVersion = paddedVersion + " ";
						}
					}
					hexBuilder.append("0808");
					hexBuilder.append(ISOUtils.stringToHexAscii(paddedVersion));
					// The version record adds 10: eight characters plus two. With one
					// three-character record and no type "05", allSize is 5 + 26 + 10 = 41.
					allSize += 10;


					// The decimal total is itself passed through stringToHexAscii. A result four
					// characters long gets "30" in front, and then "5049" and the size are placed
					// at the head of the whole string.
					String allSizeHex = ISOUtils.stringToHexAscii(""+allSize);
					if(allSizeHex.length() == 4){
						allSizeHex = "30"+allSizeHex;
					}

					hexBuilder.insert(0,"5049" + allSizeHex);
					return hexBuilder.toString();
				}

				@Override
				public String toString() {
					StringBuilder sb = new StringBuilder();
					// Calls isSupportAudio and the other feature checks, so it throws when
					// deviceState is null; getSnCode and getDeviceUniqueSN also run in full here.
					sb.append("\tsn:"+getSN()+",\n");
					sb.append("\tisFactoryModel:"+isFactoryModel()+",\n");
					sb.append("\tisMainkeyLoaded:"+isMainkeyLoaded()+",\n");
					sb.append("\tisWorkingkeyLoaded:"+isWorkingkeyLoaded()+",\n");
					sb.append("\tisDUKPTkeyLoaded"+isDUKPTkeyLoaded()+",\n");
					sb.append("\tudid:"+getUdid()+",\n");
					sb.append("\tappVer:"+getAppVer()+",\n");
					sb.append("\tcsn:"+getCSN()+",\n");
					sb.append("\tksn:"+getKSN()+",\n");
					sb.append("\tpid:"+getPID()+",\n");
					sb.append("\tvid:"+getVID()+",\n");
					sb.append("\tsnCode:"+getSnCode()+",\n");
					sb.append("\tdeviceUniqueSN:"+getDeviceUniqueSN()+",\n");
					sb.append("\tisSupportAudio:"+isSupportAudio()+",\n");
					sb.append("\tisSupportBlueTooth:"+isSupportBlueTooth()+",\n");
					sb.append("\tisSupportUSB:"+isSupportUSB()+",\n");
					sb.append("\tisSupportMagCard:"+isSupportMagCard()+",\n");
					sb.append("\tisSupportICCard:"+isSupportICCard()+",\n");
					sb.append("\tisSupportQuickPass:"+isSupportQuickPass()+",\n");
					sb.append("\tisSupportPrint:"+isSupportPrint()+",\n");
					sb.append("\tisSupportLCD:"+isSupportLCD()+",\n");
					sb.append("\tfirmwareVer:"+getFirmwareVer()+"\n]");
					return "deviceInfo:[\n" + sb.toString();
				}
			};
		}
	}

	public static class DeviceTypeSerializer implements Serializer {
		@Override
		public Object deserialize(byte[] bytes, int i, int len) {
			// Compares only the len bytes from offset i against the Const.PidLists constants in
			// order and returns the first match; no match gives UNKNOWN. Arrays.copyOfRange throws
			// if i lies past the array's end.
			bytes = Arrays.copyOfRange(bytes, i, i + len);
			if (Arrays.equals(Const.PidLists.ME30, bytes)) {
				return DeviceType.ME30;
			} else if (Arrays.equals(Const.PidLists.ME31, bytes)) {
				return DeviceType.ME31;
			} else if (Arrays.equals(Const.PidLists.ME11, bytes)) {
				return DeviceType.ME11;
			} else if (Arrays.equals(Const.PidLists.IM81, bytes)) {
				return DeviceType.IM81;
			} else if (Arrays.equals(Const.PidLists.ME30C, bytes)) {
				return DeviceType.ME30C;
			} else if (Arrays.equals(Const.PidLists.ME30S, bytes)) {
				return DeviceType.ME30S;
			} else if (Arrays.equals(Const.PidLists.ME31_NEW, bytes)) {
				return DeviceType.ME31_NEW;
			} else if (Arrays.equals(Const.PidLists.ME15, bytes)) {
				return DeviceType.ME15;
			} else if (Arrays.equals(Const.PidLists.ME15B, bytes)) {
				return DeviceType.ME15B;
			} else {
				return DeviceType.UNKNOWN;
			}
		}

		@Override
		public byte[] serialize(Object o) {
			// Decode-only: serializing a DeviceType always throws UnsupportedOperationException.
			throw new UnsupportedOperationException("not support this method!");
		}
	}
}
