/*
 * Holds the shared settings and codes for talking to the card device: frame start characters,
 * order ids, packet indicators, card status bytes, result strings, preference names and the
 * numbered interaction states 1001 to 1067. Most members are final constants, but the debug and
 * logging switches, the keys, the server address, the POS init values and MESSAGE_SSC are plain
 * public statics. Any code can reassign them at run time, and every reader sees the latest write.
 */
package com.zaldalia.p27.un.lib.util;

public class DcConstant {
	
	public static boolean isDebug = true;
	/**
	 * LogWriter.open reads this on each call. While it is false, open returns the shared instance
	 * without creating a file, so its print and close calls do nothing. Switching it on takes
	 * effect only at the next open.
	 */
	public static boolean isWriterLog = false;
	/**
	 * As chars, 'L' is 0x4C and 'K' is 0x4B, which the _4C and _4B suffixes record. Likewise the
	 * indicator characters '?', '/' and 'O' below are 0x3F, 0x2F and 0x4F, and '@' is 0x40.
	 */
	public static final char START_CHAR_1_4C = 'L';//加密帧起始符
	public static final char START_CHAR_2_4B = 'K';//未加密帧起始符
	/**
	 * Some values repeat across groups. OrderId_1_1A and OrderId_2_1A are both 0x1A, and
	 * OrderId_2_00 and OrderId_2_03 equal APDU_SW2_00, APDU_SW2_03 and OrderEndTAG. Two equal
	 * constants used as case labels in one switch are a compile error, so each switch can draw
	 * from only one group.
	 */
	public static final char OrderId_1_D1 = 0xD1;//区域密钥
	public static final char OrderId_1_F1 = 0xF1;//PIN密钥
	public static final char OrderId_1_1C = 0x1C;//查询POS状态(查询POS是否初始化)
	public static final char OrderId_1_1E = 0x1E;//读取板上信息
	public static final char OrderId_1_1D = 0x1D;//写入板信息
	public static final char OrderId_1_1A = 0x1A;//NFC读卡
	public static final char OrderId_2_00 = 0x00;//通知运行
	public static final char OrderId_2_01 = 0x01;//磁条卡刷卡结果上送
	public static final char OrderId_2_02 = 0x02;//通知输入金额密码
	public static final char OrderId_2_03 = 0x03;//发卡行授权结果
	public static final char OrderId_2_04 = 0x04;//交易结果
	public static final char OrderId_2_05 = 0x05;//导入密钥结果
	public static final char OrderId_2_06 = 0x06;//IC卡插卡
	public static final char OrderId_2_07 = 0x07;//IC卡拔卡
	public static final char OrderId_2_08 = 0x08;//IC卡操作结果
	public static final char OrderId_2_09 = 0x09;//IC卡响应数据
	public static final char OrderId_2_0B = 0x0B;//交易请求
	public static final char OrderId_2_1A = 0x1A;//获取最新固件版本
	public static final char IndicatingBit_3F = '?';//最小单包长度的最后1包的指示位
	public static final char IndicatingBit_2F = '/';//其他的指示位
	public static final char IndicatingBit_4F = 'O';//最小单包长度的第1包的指示位
	public static final char TAG_DEAL_PSW = '@';//交易标签，密码
	public static final char TAG_DEAL_MAC = '\u0080';//交易标签，MAC

	/**
	 * Each SW1 character equals the hex in its name, for example 'b' is 0x62 and 'o' is 0x6F.
	 * Values from 0x62 to 0x6F are written as letters because they fall in the printable ASCII
	 * range.
	 */
	public static final char APDU_SW1_62 = 'b';//1个字节SW1代码
	public static final char APDU_SW1_63 = 'c';//1个字节SW1代码
	public static final char APDU_SW1_67 = 'g';//1个字节SW1代码
	public static final char APDU_SW1_69 = 'i';//1个字节SW1代码
	public static final char APDU_SW1_6F = 'o';//1个字节SW1代码
	public static final char APDU_SW1_6D = 'm';//1个字节SW1代码
	public static final char APDU_SW1_6A = 'j';//1个字节SW1代码
	public static final char APDU_SW1_6E = 'n';//1个字节SW1代码
	public static final char APDU_SW1_65 = 'e';//1个字节SW1代码
	/**
	 * char is unsigned, so 0x90, 0x93 and 0x94 hold 144, 147 and 148. A Java byte with the same
	 * bits is negative (-112 for 0x90) and compares equal only after masking with 0xFF. The same
	 * applies to the SW2 values from 0x81 up, TAG_DEAL_MAC and PosInitStateFF.
	 */
	public static final char APDU_SW1_90 = 0x90;//1个字节SW1代码
	public static final char APDU_SW1_93 = 0x93;//1个字节SW1代码
	public static final char APDU_SW1_94 = 0x94;//1个字节SW1代码

	public static final char APDU_SW2_81 = 0x81;//1个字节SW2代码
	public static final char APDU_SW2_82 = 0x82;//1个字节SW2代码
	public static final char APDU_SW2_83 = 0x83;//1个字节SW2代码
	public static final char APDU_SW2_85 = 0x85;//1个字节SW2代码
	public static final char APDU_SW2_86 = 0x86;//1个字节SW2代码
	public static final char APDU_SW2_87 = 0x87;//1个字节SW2代码
	public static final char APDU_SW2_00 = 0x00;//1个字节SW2代码
	public static final char APDU_SW2_03 = 0x03;//1个字节SW2代码
	public static final char OrderId_2_10 = 0x10;//转账请求
	public static final char OrderId_2_12 = 0x12;//转账结果
	public static final char OrderId_2_21 = 0x21;//等待银行回发执行交易指令
	public static final char OrderId_2_22 = 0x22;//读卡成功
	public static final char OrderId_2_5A = 0x5a;//重新读卡成功
	public static final char OrderEndTAG = 0x03;//结束标志
	public static final int TOTime = 30;//超时请求次数
	public static final int PARTPAKAGELEN = 256;//分包大小
	public static final String AUDIOSTATEPREFERENCES = "com.zaldalia.cswiperapi.audiopreferences";//配置文件名字

	/**
	 * 以下是需要密钥
	 */
	public static String MACKey = "12345678";//需要密钥
	/**
	 * Built during class initialisation by converting the hex text to bytes, then to chars, then
	 * to a String; PIN_ENCKey below is built the same way. Both are non-final, so any code may
	 * replace them. An exception thrown by the DCCharUtils helpers here would make loading
	 * DcConstant itself fail.
	 */
	public static String REGION_55_ENCKey = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));//需要密钥
	public static String PIN_ENCKey = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));//需要密钥

	public static String SERVER_IP="192.168.2.115";

	/**
	 * TRADE_STATE_TAG and TRADE_VALUE_SUCCESS are the same string "0000", so equals() between a
	 * tag and a result value cannot tell them apart. The result codes run from 0000 to 0006.
	 */
	public static final String TRADE_STATE_TAG = "0000";//返回结果判断标签
	public static final String TRADE_VALUE_SUCCESS = "0000";//交易成功
	public static final String TRADE_VALUE_EXCEPTION_ERROR = "0001";//出现异常
	public static final String TRADE_VALUE_EXCEPTION_OUTTIME = "0002";//超时
	public static final String TRADE_VALUE_EXCEPTION_CARD = "0003";//切换到IC卡接口
	public static final String TRADE_VALUE_EXCEPTION_NOCONNECT = "0004";//没有连接
	public static final String TRADE_VALUE_EXCEPTION_SWIPER_IC = "0005";//刷IC卡接口
	public static final String TRADE_VALUE_EXCEPTION_NOT_CARD = "0006";//无卡

	public static String SYSPREFERENCE = "com.zaldalia.p27.un";
	public static String SYSPREFERENCE_TIME="signtime";
	public static String SYSPREFERENCE_60_2="region_60_2";

	/**
	 * These are non-final, so comparisons against PosInitStateFF, PosInitState00 and
	 * PosInitState01 use whatever was last assigned, not necessarily the values set here.
	 */
	public static boolean PosIsNotInit=false;
	public static char PosInitStateFF=0xFF;
	public static char PosInitState00=0x00;
	public static char PosInitState01=0x01;

	/**
	 * Each list starts and ends with a comma, with a comma between entries. This bounds the first
	 * and last names the same way as the others, and a new entry needs a trailing comma to keep
	 * that form. playNeedStop below follows the same layout.
	 */
	private final static String rValue1Str = ",HUAWEI D2-2010,ZTE U950,HUAWEI A199,HUAWEI P6-U06,";
	private final static String rValue0Str = ",GT-N7000,SCH-I699,GT-S5831i,HUAWEI G700-T00," +
			"HTC T329t,Lenovo K860i,ZTE N5,8720,Lenovo S898t,K-Touch U86,8150D,HTC 606w," +
			"GT-I9308,SCH-N719,SM-N9008V,";


	/**
	 * 播放时需要停止监听的机型
	 */
	private final static String playNeedStop=",ZTE N881E,CoolPad8020+,HUAWEI D2-2010,";

	public static int MESSAGE_SSC=0;

	/**
	 * 以下为各项交互状态
	 */
	public static final int STATE_CONNECT_SUCCESS=1001;//连接设备成功
	public static final int STATE_CONNECT_FAIL=1002;//连接设备失败
	public static final int STATE_NO_CONNECTED=1003;//未连接状态
	public static final int STATE_DISCONNECTED=1004;//断开连接
	public static final int STATE_SEND_ORDER=1005;//发送单包数据
	public static final int STATE_RECEIVE_MSG=1006;//接收单包数据
	public static final int STATE_ENC_DATA=1007;//请求加密数据
	public static final int STATE_ENC_RESULT=1008;//加密数据回馈结果
	public static final int STATE_DEC_DATA=1009;//请求解密数据
	public static final int STATE_DEC_RESULT=1010;//解密数据回馈结果
	public static final int STATE_GET_DEVICEINFO=1011;//请求获取设备信息
	public static final int STATE_GET_DEVICEINFO_RESULT=1012;//获取设备信息结果
	public static final int STATE_OPEN_DEVICE_ICORUP=1013;//开启双接设备
	public static final int STATE_OPEN_DEVICE_ICORUP_RESULT=1014;//开启双接设备结果
	public static final int STATE_OPEN_DEVICE_IC=1015;//开启串口IC设备
	public static final int STATE_OPEN_DEVICE_IC_RESULT=1016;//开启串口IC设备
	public static final int STATE_OPEN_DEVICE_UP=1017;//开启中接银联设备
	public static final int STATE_OPEN_DEVICE_UP_RESULT=1018;//开启中接银联设备
	public static final int STATE_GET_ICCARD_NUMBER=1019;//获取IC卡信息
	public static final int STATE_GET_ICCARD_NUMBER_RESULT=1020;//获取IC卡信息结果
	public static final int STATE_GET_UPCARD_NUMBER=1021;//获取磁条卡信息
	public static final int STATE_GET_UPCARD_NUMBER_RESULT=1022;//获取磁条卡信息结果
	public static final int STATE_CANCLE_OPER=1023;//取消设备各项操作
	public static final int STATE_CANCLE_OPER_RESULT=1024;//取消设备各项操作结果
	public static final int STATE_DEAL_PBOC_TRANSMIT=1025;//开始交易流程通讯
	public static final int STATE_DEAL_PBOC_TRANSMIT_RESULT=1026;//交易流程通讯结果
	public static final int STATE_DEAL_PBOC_TWO_TRANSMIT=1027;//开始交易第二次流程通讯
	public static final int STATE_DEAL_PBOC_TWO_TRANSMIT_RESULT=1028;//交易第二次流程通讯结果
	public static final int STATE_DELETE_INITDATA_TRANSMIT=1029;//清除支付流程各项数据指令
	public static final int STATE_DELETE_INITDATA_TRANSMIT_RESULT=1030;//清除支付流程各项数据指令
	public static final int STATE_ENC_PINBLOCK_TRANSMIT=1031;//设置GM密钥通讯 ，类似请求加密数据
	public static final int STATE_ENC_PINBLOCK_TRANSMIT_RESULT=1032;//设置GM密钥通讯结果
	public static final int STATE_PBOC_END_TRANSMIT=1033;//完成交易流程
	public static final int STATE_PBOC_END_TRANSMIT_RESULT=1034;//完成交易流程结果
	public static final int STATE_GET_REVERSAL_TRANSMIT=1035;//查询冲正流程
	public static final int STATE_GET_REVERSAL_TRANSMIT_RESULT=1036;//查询交易冲正结果
	public static final int STATE_DEL_REVERSAL_TRANSMIT=1037;//清除冲正流程
	public static final int STATE_DEL_REVERSAL_TRANSMIT_RESULT=1038;//清除交易冲正流程结果
	public static final int STATE_SET_TAC_TRANSMIT=1039;//请求TAC
	public static final int STATE_SET_TAC_TRANSMIT_RESULT=1040;//设置TAC
	public static final int STATE_SET_TRADEINFO_TRANSMIT=1041;//设置交易信息
	public static final int STATE_SET_TRADEINFO_TRANSMIT_RESULT=1042;//设置交易信息结果
	public static final int STATE_GET_PIN_STATE_TRANSMIT=1043;//设置输入PIN的状态通讯
	public static final int STATE_GET_PIN_STATE_TRANSMIT_RESULT=1044;//设置输入PIN的状态结果
	public static final int STATE_LOAD_MAINKEY_TRANSMIT=1045;//加载主密钥通讯
	public static final int STATE_LOAD_MAINKEY_TRANSMIT_RESULT=1046;//加载主密钥通讯结果
	public static final int STATE_LOAD_WORKKEY_TRANSMIT=1047;//加载工作密钥通讯
	public static final int STATE_LOAD_WORKKEY_TRANSMIT_RESULT=1048;//加载工作密钥通讯结果
	public static final int STATE_CALCMAC_TRANSMIT=1049;//获取MAC本地校验数据通讯
	public static final int STATE_CALCMAC_TRANSMIT_RESULT=1050;//获取MAC本地校验数据结果
	public static final int STATE_VERIFYMAC_TRANSMIT=1051;//MAC本地校验通讯
	public static final int STATE_VERIFYMAC_TRANSMIT_RESULT=1052;//MAC本地校验通讯结果
	public static final int STATE_WRITE_USERINFO=1053;//写入用户信息通讯
	public static final int STATE_WRITE_USERINFO_RESULT=1054;//写入用户信息结果
	public static final int STATE_READ_USERINFO=1055;//读取用户信息通讯
	public static final int STATE_READ_USERINFO_RESULT=1056;//读取用户信息通讯结果
	public static final int STATE_GET_IC_CARDNUM=1057;//仅读取卡号通讯
	public static final int STATE_GET_IC_CARDNUM_RESULT=1058;//仅读取卡号结果
	public static final int STATE_WRITE_DEVICEINFO=1059;//写入配置信息通讯
	public static final int STATE_WRITE_DEVICEINFO_RESULT=1060;//写入配置信息通讯结果
	public static final int STATE_UPDATE_HARDWARE=1061;//升级硬件
	public static final int STATE_UPDATE_HARDWARE_RESULT=1062;//升级硬件结果
	public static final int STATE_SCAN_SUCCESS=1063;//钱包扫描到NFC卡
	public static final int STATE_SCAN_OVER=1064;//钱包扫描到NFC卡结束
	public static final int STATE_ENC_MONEYBLOCK_TRANSMIT_RESULT=1065;//钱包组件通讯结果
	public static final int STATE_GET_RFID_NUMBER=1066;//获取射频卡卡号 ，金额通讯
	public static final int STATE_GET_RFID_NUMBER_RESULT=1067;//获取射频卡卡号组件通讯结果

}
