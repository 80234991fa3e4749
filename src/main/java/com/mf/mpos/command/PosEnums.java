/*
 * Holds the enums that Controller uses to encode requests and interpret replies. MacAlgorithm2,
 * Permission, SettleMode and KeyIndex keep an int code and narrow it with toByte when it is
 * written into a request. TrackMode, ConfirmResult and KeyLoadType store a code but have no
 * accessor for it, so code compares the constants directly. ResultCode is the status carried in
 * every reply header, and its getDescription depends on Controller.locale having been set by init.
 */
package com.mf.mpos.command;

import java.util.Locale;

public class PosEnums {
	public enum ConnectType {
		BLUETOOTH, AUDIO, BLE
	}

	/**
	 * calcMac writes toByte() as the first byte of the MAC request.
	 */
	public enum MacAlgorithm2 {
		UCB(0x00), X99(0x01), EBC(0x02),
		ENCRYPTION_MAC_UPAY(0x0A),
		ENCRYPTION_MAC_X99(0x0B),
		ENCRYPTION_MAC_X919(0x0C),
		ENCRYPTION_MAC_XOR(0x0D);

		private int value;

		MacAlgorithm2(int _value) {
			value = _value;
		}

		public byte toByte() {
			return (byte) value;
		}
	}


	/**
	 * loadWorkKey switches on the constant to pick the required key-data length: 24, 40 or 60
	 * bytes.
	 */
	public enum TrackMode {
		SIGNALE(1), DOUBLE(2), DOUBLEMAG(3);

		private int value;

		TrackMode(int _value) {
			value = _value;
		}
	}

	public enum Permission { // 权限
		FORBIT(0x00), PERMIT(0x01);

		private int value;

		Permission(int _value) {
			value = _value;
		}

		/**
		 * 转换为byte类型
		 * 
		 * @return byte
		 */
		public byte toByte() {
			return (byte) value;
		}
	}

	public enum SettleMode {
		FULL(0x06), PART(0x01);
		private int value;
		SettleMode(int _value) {
			value = _value;
		}

		/**
		 * 转换为byte类型
		 *
		 * @return byte
		 */
		public byte toByte() {
			return (byte) value;
		}
	}

// user choice
	public enum ConfirmResult {
		/**
		 * loadKey maps a reply byte of 0 to OK and any other byte to CANCEL, so a device byte
		 * other than 6 also produces CANCEL.
		 */
		OK(0), CANCEL(6);
		private int value;

		ConfirmResult(int _value) {
			value = _value;
		}
	}

	/**
	 * toByte yields 0 to 9, written as the first byte of the work-key load request.
	 */
	public enum KeyIndex {
		INDEX0(0), INDEX1(1), INDEX2(2), INDEX3(3), INDEX4(4), INDEX5(5), INDEX6(
				6), INDEX7(7), INDEX8(8), INDEX9(9);

		private int index;

		KeyIndex(int _index) {
			index = _index;
		}

		public byte toByte() {
			return (byte) index;
		}
	}

	public enum KeyLoadType {
		WORKKEYLOAD(0x00), MAINKEYLOAD(0x01), KEKLOAD(0x02), DEFAULT(0xFF);
		private int code;

		KeyLoadType(int code) {
			this.code = code;
		}

	}

	public static enum ResultCode {
		NOERROR, CMDNOTSUPPORT, PARAMSERR, DATALENERR, PARSEDATAERR, LRCDATAERR, OTHERERR, TIMEOUT, STATUS, CONNFAIL, CONNDISCONNECT, CANCEL;
		/**
		 * An exact match with Locale.ENGLISH returns the constant's name. Any other locale,
		 * including en_US, takes the second branch, where five codes get Chinese text and the rest
		 * fall back to name().
		 */
		public String getDescription() {

			if (Controller.locale.equals(Locale.ENGLISH)) {
				return name();
			} else {
				if (this == CANCEL)
					return "已取消";
				if (this == CMDNOTSUPPORT)
					return "命令不支持";
				if (this == CONNDISCONNECT)
					return "设备未连接";
				if (this == CONNFAIL)
					return "连接失败";
				if (this == TIMEOUT)
					return "接收超时";
				return name();
			}
		}
	}

	public enum TransFunc { // 定义交易代码
		FUNC_BALANCE, FUNC_SALE, FUNC_PREAUTH,
		FUNC_AUTHSALE,FUNC_AUTHSALEOFF, FUNC_AUTHSETTLE, FUNC_ADDTO_PREAUTH,
		FUNC_REFUND, // 退货
		FUNC_VOID_SALE, FUNC_VOID_AUTHSALE, FUNC_VOID_AUTHSETTLE, FUNC_VOID_PREAUTH, FUNC_VOID_REFUND,
		FUNC_OFFLINE, // 离线结算
		FUNC_ADJUST, // 调整
		FUNC_EP_LOAD, // IC卡圈存
		FUNC_EP_PURCHASE, // IC卡消费
		FUNC_CASH_EP_LOAD, // 现金圈存
		FUNC_NOT_BIND_EP_LOAD, // 非绑定圈存
		FUNC_INSTALMENT,// 分期
		FUNC_VOID_INSTALMENT,// 分期撤销
		FUNC_BONUS_IIS_SALE,// IIS兑换
		FUNC_VOID_BONUS_IIS_SALE,
		FUNC_BONUS_ALLIANCE,// 联盟兑换
		FUNC_VOID_BONUS_ALLIANCE,
		FUNC_ALLIANCE_BALANCE,// 联盟积分查询
		FUNC_ALLIANCE_REFUND,// 联盟兑换冲正
		FUNC_INTEGRALSIGNIN,// 积分签到
		FUNC_QPBOC,// 快速支付
		//电子现金
		FUNC_EC_PURCHASE,
		FUNC_EC_LOAD,
		FUNC_EC_LOAD_CASH,
		FUNC_EC_NOT_BIND_OUT,
		FUNC_EC_NOT_BIND_IN,
		FUNC_EC_VOID_LOAD_CASH,
		FUNC_EC_REFUND,
		FUNC_EC_BALANCE,
		
		//预约消费 撤销
		FUNC_APPOINTMENT_SALE,
		FUNC_VOID_APPOINTMENT_SALE,
		FUNC_MAG_LOAD_CASH, //现金圈存
		FUNC_MAG_LOAD_ACCOUNT, //转账汇款
		//电话订购
		FUNC_PHONE_SALE,
		FUNC_VOID_PHONE_SALE,
		FUNC_REFUND_PHONE_SALE,
		FUNC_PHONE_PREAUTH,
		FUNC_VOID_PHONE_PREAUTH,
		FUNC_PHONE_AUTHSALE,
		FUNC_PHONE_AUTHSALEOFF,
		FUNC_VOID_PHONE_AUTHSALE,
		FUNC_PHONE_BALANCE,
		//网络订购
		FUNC_ORDER_SALE,
		FUNC_VOID_ORDER_SALE,
		FUNC_ORDER_PREAUTH,
		FUNC_VOID_ORDER_PREAUTH,
		FUNC_ORDER_AUTHSALE,
		FUNC_VOID_ORDER_AUTHSALE,
		FUNC_ORDER_AUTHSALEOFF,
		FUNC_ORDER_REFUND,
		FUNC_EMV_SCRIPE,
		FUNC_EMV_REFUND,
		FUNC_PBOC_LOG, //pboc流水
		FUNC_LOAD_LOG, //圈存日志
		FUNC_REVERSAL, //IC卡冲正
		FUNC_TC, //输出IC卡TC
		FUNC_SETTLE,
		COUNTTRANSTYPECOUNT
	}
}
