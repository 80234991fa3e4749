/*
 * Defines integer result and status codes as compile-time constants, mostly grouped by range. Low
 * single-byte values cover device and command results, and 0x70–0x92 covers key-loading and
 * transaction-input errors. 0x1DEF–0x1E04 is audio link and driver state, 0x1F00–0x2103 is
 * Bluetooth hardware and connection state, 0x2701–0x2711 is send and receive failures, and
 * 0xF0–0xFF is control-code errors. Because these are static final primitives, callers compile the
 * numbers in, so changing a value requires rebuilding every user. Several names share one value,
 * so a code alone does not always identify one name.
 */
package zenmeza.qpos.Controller;

/** 
 * 解析返回码 
 */
public final class StatusCode
{

	/**
	 * Zero is the only success value; every other constant in the class is nonzero.
	 */
	public static final int SUCCESS = 0;

	/**
	 * 指令执行超时
	 */
	public static final int COMMAND_EXECUTE_TIMEOUT = 0x01;

	/**
	 * 鉴权失败
	 */
	public static final int AUTH_FAILURE = 0x02;
	
	/**
	 * 设备断电
	 */
	public static final int ELECTRICITY_FAILURE = 0x03;

	/**
	 * 指令处理失败
	 */
	public static final int OPERATION_FAILURE = 0x04;

	/**
	 * 指令返回值错误
	 */
	public static final int MAC_FAILURE = 0x0B;

	/**
	 * 加密错误
	 */
	public static final int ENCRYPTION_FAILURE = 0x0C;

	/**
	 * 其它错误
	 */
	public static final int LETTER_ATTESTATION = 0x0D;

	//自毁
	public static final int SELF_DESTRUCTION = 0x0E;
	//执行异常
	public static final int EXCEPTION = 0x0F;

	//工作密钥异常
	public static final int WORK_DEFICIENCY_ERROR = 0x12;
	
	//配置公钥异常
	public static final int CONFIG_PUBLIC_KEY_DEFICIENCY_ERROR = 0x11;

	//管理密钥异常
	public static final int MANAGE_DEFICIENCY_ERROR = 0x10;

	//密钥异常
	public static final int KEY_DEFICIENCY_ERROR = 0x13;

	/**
	 *未激活ID异常
	 */
	public static final int NO_ACTIVATION_DEFICIENCY_ERROR = 0x14;

	/**
	 * ESAMID异常
	 */
	public static final int PSAMID_DEFICIENCY_ERROR = 0x17;

	/**
	 * 用户退出
	 */
	public static final int USER_EXIT = 0x0A;
	/** 
	 * 激活ID异常  
	 */ 
	public static final int BANKID_DEFICIENCY_ERROR = 0x18;
	/**
	 * The codes 0x10 to 0x18 are declared out of numeric order, so check values, not position,
	 * before adding one to this block.
	 */
	public static final int SLEEP_10_DEFICIENCY_ERROR = 0x15;
	/** 
	 * 正式密钥异常 
	 */  
	public static final int TERMINAL_DEFICIENCY_ERROR = 0x16;

	//参数个数错误
	public static final int ERROR_FORMAL_PARAMETER = 0x70;  
	//创建密钥文件错误
	public static final int ERROR_CREATE_KEY_FILE = 0x74;
   //读取终端密钥错误
	public static final int ERROR_READ_TCK = 0x75;
	//更新终端密钥错误
	public static final int ERROR_UPDATE_TCK = 0x73;
	//解密终端密钥错误
	public static final int ERROR_DECRYPT_TCK = 0x71;
	//选择密钥文件错误
	public static final int ERROR_SELECT_KEY_FILE = 0x72;
	//用3点调试密钥加密的TCK与随机密钥校验错误
	public static final int ERROR_CHECK_TRACK_KEY = 0x78;
	//用3点调试密钥加密Track明文密钥错误
	public static final int ERROR_TRACK_ENCRYPT_BY_TRACK_KEY = 0x77;
	//更新Track密钥错误
	public static final int ERROR_UPDATE_TRACK_KEY = 0x79;
	//解密Track密钥错误
	public static final int ERROR_DECRYPT_TRACK_KEY = 0x76;
	//检查Pin密钥错误
	public static final int ERROR_CHECK_PIN_KEY = 0x7c;
	//更新PIN密钥错误
	public static final int ERROR_UPDATE_PIN_KEY = 0x7d;
	//解密PIN密钥错误
	public static final int ERROR_DECRYPT_PIN_KEY = 0x7a;
	//用PIN密钥加密5555555或8888888失败
	public static final int ERROR_ENCRYPT_BY_PIN_KEY = 0x7b;
	//解密Mac密钥错误
	public static final int ERROR_DECRYPT_MAC_KEY = 0x7e;
	//用Mac密钥加密66666666错误
	public static final int ERROR_ENCRYPT_BY_MAC_KEY = 0x7f;
	//检查Mac密钥错误
	public static final int ERROR_CHECK_MAC_KEY = 0x80;
	//更新Mac密钥错误
	public static final int ERROR_UPDATE_MAC_KEY = 0x81;
	//挑战数字不是8个字节长度的错误
	public static final int ERROR_CHALLENGE_LENGTH = 0x82;
    //输入的金额不是12个字节的错误
	public static final int ERROR_AMOUNT_LENGTH = 0x83;
	//输入的金额不能转换成数字
	public static final int ERROR_AMOUNT_TRANSFORM_SHOW = 0x8e;
	//除金额和挑战数外,多余的参数错错
	public static final int ERROR_EXTRA_LENGTH = 0x84;
	//输入输出超时
	public static final int ERROR_TIMEOUT = 0x87;
	//支付方式不是IC或MAG.
	public static final int ERROR_PAY_METHOD = 0x88;
	//获取输入的密码错误
	public static final int ERROR_GET_PIN = 0x89;
	//PIN密码长度不是4~12的错误
	public static final int ERROR_PIN_LENGTH = 0x8a;
	//单频得到卡片响应错误
	public static final int ERROR_NO_ICCARD = 0x8b;
	//双频时,复位卡错误
	public static final int ERROR_RESET_ICCARD = 0x8c;
	//分析信息域错误
	public static final int ANALYSIS_LETTER_ERROR = 0x8d;
	//用Track密钥加密刷卡密码错误
	public static final int ERROR_55_ENCRYPT_BY_TRACK_KEY = 0x90;
 
	public static final int ERROR_SYS_TIME = 0x91;
	
	public static final int ERROR_ENCRYPT_BY_PACK_KEY = 0x92;
	/**
	 * 0x8F sits between ERROR_AMOUNT_TRANSFORM_SHOW (0x8E) and ERROR_55_ENCRYPT_BY_TRACK_KEY
	 * (0x90). Within 0x70–0x92, only 0x85 and 0x86 remain unassigned.
	 */
	public static final int ERROR_GET_CHALLENGE = 0x8f;
	/**
	 * ERROR_ESC_APP, ERROR_ESC_KEY and USER_EXIT all equal 0x0A, so a received 0x0A cannot say
	 * which exit happened. A switch may use only one of these names as a case label, because
	 * duplicate case values do not compile.
	 */
	public static final int ERROR_ESC_APP = 0x0a; //用端u退出参数
	public static final int ERROR_ESC_KEY = 0x0a; //按键退出参数
	/**
	 * Equal to ERROR_RESET_ICCARD (0x8C), so the two conditions cannot be told apart by value.
	 */
	public static final int PLUG_IC_CARD = 0x8c; //插入IC卡
	/*错误代码值*/
	public static final int SWIPE_JS2_CARD = 0x80; //7宽卡
	/**
	 * Equal to ANALYSIS_LETTER_ERROR (0x8D), just as SWIPE_JS2_CARD equals ERROR_CHECK_MAC_KEY
	 * (0x80); these pairs share the same switch restriction.
	 */
	public static final int  ERROR_AMOUNT_COMPRESSION = 0x8d;//金额压缩错误	
	
	/**
	 * 0x1E00 lies directly above the audio block ending at 0x1DFF, and STATE_BUSY through
	 * NOT_INITIALIZE are Hbyte + 1 to Hbyte + 4.
	 */
	public static final int Hbyte = 0x1E00;

    /**
     * 无数据
     */
    public static final int NO_INPUT = 0x1DEF;
    
	/**
	 * 协议错误
	 */
	public static final int PROTOCAL_ERR = 0x1DF0;

	/**
	 * 用户打断输入
	 */
	public static final int INTERRPUTED = 0x1DF1;

	/**
	 * 接收错误
	 */
	public static final int DEVICE_RECV_ERR = 0x1DF3;
	/**
	 * Every value from NO_INPUT (0x1DEF) to DATA_INCOMPLETE (0x1DFF) is taken, declared out of
	 * numeric order, so this block has no room for another code.
	 */
	public static final int  CHECK_FAILED = 0x1DF4;//校验和错误
	public static final int  INPUT_ERROR = 0x1DF7;//输入错误
	public static final int  MUST_NOT_CMD_NORMAL_REQUEST = 0x1DF2;//须禁止NormalRequest
	
	public static final int  WRITE_EXCEPTION = 0x1DF6;//写音频异常
	
	public static final int  CANNOT_PLAY_TRACK = 0x1DF5;//不可播放音频
	
	public static final int  AUDIO_RECORD_IS_STOP = 0x1DF9;//音频录制已停止
	
	public static final int  AUDIO_TRACK_NOT_INIT = 0x1DF8;//音频放音未初始化
	
	public static final int  AUDIO_RECORD_NOT_INIT = 0x1DFB;//音频录音未初始化

	public static final int  PARSE_TIMEOUT = 0x1DFA;//音频解析超时

	public static final int  CAPTRUE_HEAD_FAILED = 0x1DFD;//捕获报文头失败

	public static final int  DATA_LOST= 0x1DFE;//数据丢失

	public static final int  DATA_INCOMPLETE = 0x1DFF;//数据不完整

	public static final int  READ_WAV_TIMEOUT = 0x1DFC;//读取WAV超时

	/**
	 * The STATE_ prefix here and on the Bluetooth connection states marks two unrelated ranges,
	 * 0x1E01–0x1E04 and 0x2000–0x2004; go by value, not by prefix.
	 */
	public static final int  STATE_BUSY = 0x1e01;//忙碌状态
	public static final int   STATE_UNKNOWN = 0x1E02;//缺省（未知）状态
	public static final int  INITIALIZE_FAIL = 0x1e03;//初始化失败
	public static final int  NOT_INITIALIZE = 0x1e04;//未初始化


	/**
	 * 0xFD belongs to the 0xF0–0xFF control-code range declared below, although it is listed here.
	 */
	public static final int  TERMINAL_ID_ERROR = 0xfd;//终端号地址异常
	/**
	 * PARAM_FORMAT_ERROR and SEND_FAIL open the 0x27xx range that the receive codes further down
	 * continue.
	 */
	public static final int  PARAM_FORMAT_ERROR = 0x2701;//参数格式异常
	
	public static final int  SEND_FAIL = 0x2702;//发送数据失败

	//异常控制码
	public static final int  CHECKSUM_ERROR = 0xff;//校验码错误
	/**
	 * The control codes use 0xF0–0xF7, 0xFC, 0xFD and 0xFF, which leaves 0xF8–0xFB and 0xFE
	 * unassigned.
	 */
	public static final int  DATA_CONTENT_WRONG = 0xfc;//数据内容错误
	public static final int  DATA_LENGTH_ERROR = 0xf7;//数据长度错误
	public static final int  NOT_DISTINGUISH_HEADER = 0xf0;//无法识别数据头
	public static final int  NOT_DISTINGUISH_COMMAND = 0xf1;//无法识别的命令
	public static final int  NOT_DISTINGUISH_SUB_COMMAND = 0xf2;//无法识别的子命令
	public static final int  VERSION_NOT_COMMAND = 0xf3;//暂不支持此命令
	public static final int  NOT_SUPPORT_COMPONENTS = 0xf5;//不支持此功能部件
	public static final int  NOT_SUPPORT_MODE = 0xf6;//该模式不支持此功能
	public static final int  RANDOM_LENGTH_ERROR = 0xf4;//随机数长度错误
	public static final int  MISMATCH_COMMAND = 0x20;//命令不匹配
	public static final int  MISMATCH_SUB_COMMAND = 0x21;//子命令不匹配
	/**
	 * 0x1D9C stands alone below the 0x1DEF audio block and does not collide with it.
	 */
	public static final int  AUDIO_VOLUME_LIMITED = 0x1D9C;//请调高设备音量后重试
	public static final int  BATTERY_VOLTAGE_ERROR = 0x50;//电池电压过低
	/**
	 * 0x21E8 falls outside every other range in the class.
	 */
	public static final int  VOID_PACKAGE = 0x21E8;//不完整或者无效的包
	/**
	 * 蓝牙状态
	 */
    public static final int STATE_LISTEN = 0x2001;     // 正在监听来的连接
    public static final int STATE_CONNECTING = 0x2002; // 正在建立连接
    public static final int STATE_CONNECTED = 0x2003; // 建立连接成功
    /**
     * STATE_NONE (0x2000) is the base of the connection states, even though it is declared after
     * 0x2001–0x2003.
     */
    public static final int STATE_NONE = 0x2000;        // 空闲
    public static final int STATE_DISCONNECT = 0x2004; //连接失败 
    
	
	/**
	 * The Bluetooth hardware, discovery and bonding states fill 0x1F00–0x1F09 without gaps.
	 */
	public static final int  BT_STATE_TURNING_ON = 0x1F00;//本机蓝牙设备的硬件状态正在打开	
	public static final int  BT_STATE_ON = 0x1F01;//本机蓝牙设备的硬件状态已经打开

	public static final int  BT_STATE_TURNING_OFF = 0x1F02;//本机蓝牙设备的硬件状态正在关闭	
	public static final int  BT_STATE_OFF = 0x1F03;//本机蓝牙设备的硬件状态已经关闭


	public static final int  BT_DISCOVERY_STARTED = 0x1F04;//本机蓝牙设备开始扫描	
	public static final int  BT_DISCOVERY_FINISHED = 0x1F05;//本机蓝牙设备扫描结束


	public static final int  BT_BOND_NONE = 0x1F06;//未配对	
	public static final int  BT_BOND_BONDING = 0x1F07;//正在配对
	public static final int  BT_BOND_BONDED = 0x1F08;//已配对
	public static final int  BT_NOT_DISCOVERY_DEVICE = 0x1F09;//未发现设备

   /**
    * Bluetooth connection errors use 0x2100–0x2103, separate from the connection states at
    * 0x2000–0x2004.
    */
   public static final int  BT_ADDRESS_ERROR = 0x2100;//蓝牙MAC地址显示错误
   public static final int  BT_DEVICE_NULL = 0x2101;//获取蓝牙临时连接句柄失败
   public static final int  CONNECTING_INTERRUPTED = 0x2102;//连接过程中断开
   public static final int  CONNECTING_TIMEOUT = 0x2103;//连接超时
   
   /**
    * The send and receive codes run from 0x2703 to 0x2709 and then jump to 0x2710, so
    * 0x270A–0x270F are unassigned.
    */
   public static final int  RECEIVE_DATA_LENGTH_ERROR = 0x2707;//数据长度不匹配
   public static final int  RECEIVE_CRC_FAILURE = 0x2709;//校验失败
   public static final int  RECEIVE_INTERRUPTED = 0x2705;//接收数据过程中断
   public static final int  RECEIVE_DISCONNECT = 0x2704;//连接断开
   public static final int  SEND_MAC_ERROR = 0x2703;//mac异常
   public static final int   RECEIVE_MAC_FAILURE = 0x2708;//mac加密异常
  
   public static final int  COMMUNICATION_TIMEOUT = 0x2706;//通信超时
   
   public static final int  RECEIVE_XOR_FAILURE = 0x2710;//xor验证异常
   public static final int  RECEIVE_NO_DATA = 0x2711;//无数据
   
   /**
    * 0xE0 is the only constant in the 0xE0–0xEF range.
    */
   public static final int  RETRANSMISSION_DATA_INVALID = 0xE0;//重传数据无效
 	
}
