package com.talnevel.welriren.global;

import android.widget.ArrayAdapter;

import com.talnevel.welriren.data.entity.UserInfo;
import com.talnevel.welriren.widget.dialog.LoadingDialog;
import com.talnevel.location.LocationInfo;

import java.util.List;
import java.util.Map;

/**
 * Process-wide state held in public static fields with no locking. Any class can read or overwrite
 * them, and every value returns to its initializer when the process restarts. Nothing here keeps
 * related fields consistent with one another.
 */
public class AppGlobal {

    /**
     * Starts empty and stays so until some caller assigns it, so check it before use.
     */
    public static String MACKey = "";
    /**
     * Default channel, used until a caller assigns another value.
     */
    public static String payChannel = "AliPay";
    public static String orderInfo = "";
    public static String orderNo = "";
    /**
     * final fixes only the array reference. Any caller can still reassign the twelve elements, at
     * indexes 0 to 11.
     */
    public static final String keyLetters[] = {"B", "D", "F", "G", "U", "M",
            "V", "Q", "P", "W", "0", "Z"};
    /**
     * Null until assigned, so readers must null-check it. It is set separately from isLoggedIn and
     * userToken, and nothing here ties the three together.
     */
    public static UserInfo currentUser = null;
    public static String userToken = "";
    /**
     * Null until a dialog is assigned, so check it before showing or dismissing.
     */
    public static LoadingDialog loadingDialog=null;
    public static boolean isLoggedIn=false;
    /**
     * Amounts are kept as text starting at "0.0". Parse them before doing arithmetic, and expect
     * whatever format the last assignment used.
     */
    public static String balance="0.0";
    public static String availableBalance="0.0";
    public static boolean isBound=false;
    /**
     * These lists start as null, not empty, so any loop over them needs a null check first.
     */
    public static List<Map<String, String>> bankCardList=null;
    public static List<Map<String, String>> cardList=null;
    public static List<Map<String, String>> billList=null;
    public static List<Map<String, String>> orderList=null;
    public static List<Map<String, String>> transferList=null;
    public static List<Map<String, String>> recordList=null;
    public static List<Map<String, String>> rateList=null;
    public static List<Map<String, String>> menuList=null;
    public static List<Map<String, String>> bannerList=null;
    /**
     * Null until assigned, like the lists above.
     */
    public static Map<String,String> cityMap=null;
    public static String areaCode="";
    /**
     * Null until assigned, so readers must null-check it.
     */
    public static com.talnevel.core.model.DeviceConfig configBean=null;
    public static String merchantLevel="";
    public static boolean isCertified=false;

    /**
     * Defaults to null while most string fields here default to "". A null check and an isEmpty
     * check therefore do not cover the same cases across these fields.
     */
    public static String phoneNumber=null;
    /**
     * Empty text until assigned. Parse it only after checking that it is non-empty.
     */
    public static String serverTime="";
    public static boolean isDebug=false;
    public static boolean isFirstLaunch=false;
    /**
     * Unlike the other flags, this one starts true, so code that reads it before any assignment
     * treats the network as available.
     */
    public static boolean isNetworkOk= true;
    public static String bankCode="";
    public static String bankBranch="";
    public static String branchCode="";
    public static Map<String,String> settingsMap=null;
    public static String bankName="";
    /**
     * Counter starting at 0. Nothing in this class resets it, so whatever increments it must also
     * reset it.
     */
    public static int retryCount=0;
    public static boolean isPinSet=false;
    /**
     * Fixed default file name. Writers and readers of the signature image must both use this same
     * value.
     */
    public static String signatureFileName="signature.png";
    /**
     * Identity and contact fields start empty and hold text only after a caller assigns them.
     */
    public static String idCardNo="";
    public static String realName="";
    public static String mobileNo="";
    public static boolean isMerchant=false;
    /**
     * Shop and merchant location fields start empty. Each is assigned on its own, so one being set
     * says nothing about the others.
     */
    public static String shopId="";
    public static String shopName="";
    public static String shopNo="";
    public static String merchantProvince="";
    public static String merchantCity="";
    public static String merchantDistrict="";
    public static boolean isSettled=false;
    /**
     * Settlement and card fields start empty and are not cleared by anything in this class. Stale
     * values stay until overwritten.
     */
    public static String contractNo="";
    public static String settleAccount="";
    public static String settleBank="";
    public static String settleName="";
    public static String cardType="";
    public static String cardExpire="";
    public static String cvv="";
    public static boolean isCardBound=false;
    /**
     * Transaction and amount values are strings that start empty. Check for empty before parsing
     * them as numbers, since Double.parseDouble rejects an empty string.
     */
    public static String tradeNo="";
    public static String loanFlag="";
    /**
     * Page size is kept as text. Callers needing a number must parse it, for example
     * Integer.parseInt("2") gives 2.
     */
    public static String pageSize="2";
    public static ArrayAdapter<String> spinnerAdapter=null;
    public static String bizType="";
    public static String bizCode="";
    public static String orderStatus="";
    public static String refundNo="";
    public static String refundAmount="";
    public static String transferAmount="";
    public static String transferFee="";
    public static String withdrawAmount="";
    public static String withdrawFee="";
    /**
     * Rate and limit values are text, not numbers. Compare them only after parsing, because as
     * strings "900" sorts after "1000".
     */
    public static String rateValue="";
    public static String maxLimit="";
    public static String minLimit="";
    public static String dailyLimit="";
    public static String singleLimit="";
    public static String tokenValue="";
    public static String imageUrl="";
    public static String imageName="";
    /**
     * Version values are strings. Compared as text, "10" sorts before "9", so parse versionCode
     * before comparing versions.
     */
    public static String versionName="";
    public static String versionCode="";
    public static String updateUrl="";
    /**
     * Starts empty until assigned, so an empty value cannot be told apart from one that was never
     * set.
     */
    public static String freezeStatus="";
    /**
     * Starts false and changes only when a caller assigns it.
     */
    public static boolean isAutoLogin=false;
    public static String lastLoginTime="";
    public static String errorImageNo="";

    // ===== 名           称： 是否扫码模式  =====
    public static boolean isScanMode = false;
    // ===== 名           称： 是否脱机模式  =====
    public static boolean isOffline = false;
    // ===== 名           称： 会话标识  =====
    public static String sessionId = "";
    // ===== 名           称： 设备编号  =====
    public static String deviceId = "";
    // ===== 名           称： IMEI码  =====
    public static String imeiCode = "";
    /**
     * The shop's fees from the last rate query, as the platform wrote them; stored before the card
     * reader screen opens.
     */
    public static String shopDebitCardFee, shopDebitCardTop, shopCreditCardFee, shopCreditCardTop;
    public static String qpDebitCardLowestFee, qpCreditCardLowestFee;
    public static String ncPayDebitCardFee, ncPayDebitCardPayFee, ncPayCreditCardFee, ncPayCreditCardPayFee;
    public static String commonDebitCardFee, commonDebitCardTop, commonCreditCardFee, commonCreditCardTop;
    /**
     * The last location the home screen received; null until one arrives.
     */
    public static com.talnevel.location.LocationInfo locationInfo;
    // ===== 名           称： 版本号  =====
    public static String appVersion = "";
    // ===== 名           称： 系统版本  =====
    public static String osVersion = "";
    // ===== 名           称： 渠道号  =====
    public static String channelId = "";
    // ===== 名           称： 包名  =====
    public static String packageName = "";
    // ===== 名           称： 密钥  =====
    public static String appKey = "";
    // ===== 名           称： 默认金额  =====
    public static String defaultAmount = "100.00";
    // ===== 名           称： 金额是否有效  =====
    public static boolean isAmountChecked = false;
    // ===== 名           称： PIN Block  =====
    public static String pinBlock = "";
    // ===== 名           称： 卡磁道PIN  =====
    public static String cardPin = "";
    // ===== 名           称： 加密PIN  =====
    public static String encryptedPin = "";
    // ===== 名           称： 签名数据  =====
    public static String signData = "";
    // ===== 名           称： 公钥  =====
    public static String publicKey = "";
    // ===== 名           称： 私钥  =====
    public static String privateKey = "";
    // ===== 名           称： 对称密钥  =====
    public static String sessionKey = "";
    // ===== 名           称： 密钥版本号  =====
    public static String keyVersion = "";
    // ===== 名           称： 随机数  =====
    public static String randomKey = "";
    // ===== 名           称： 校验码  =====
    public static String checkCode = "";
    // ===== 名           称： 请求时间  =====
    public static String requestTime = "";
    // ===== 名           称： 响应码  =====
    public static String responseCode = "";
    // ===== 名           称： 响应消息  =====
    public static String responseMsg = "";
    // ===== 名           称： 页码  =====
    public static String pageNo = "";
    // ===== 名           称： 总数  =====
    public static String totalCount = "";
    // ===== 名           称： 总页数  =====
    public static String totalPage = "";
    // ===== 名           称： 开始时间  =====
    public static String startDate = "";
    // ===== 名           称： 结束时间  =====
    public static String endDate = "";
    // ===== 名           称： 查询类型  =====
    public static String queryType = "";
    // ===== 名           称： 查询状态  =====
    public static String queryStatus = "";
    // ===== 名           称： 付款人  =====
    public static String payerName = "";
    // ===== 名           称： 收款人  =====
    public static String payeeName = "";
    // ===== 名           称： 付款卡号  =====
    public static String payerCard = "";
    // ===== 名           称： 收款卡号  =====
    public static String payeeCard = "";
    // ===== 名           称： 付款银行  =====
    public static String payerBank = "";
    // ===== 名           称： 收款银行  =====
    public static String payeeBank = "";
    // ===== 名           称： 订单时间  =====
    public static String orderTime = "";
    // ===== 名           称： 订单描述  =====
    public static String orderDesc = "";
    // ===== 名           称： 通知地址  =====
    public static String notifyUrl = "";
    // ===== 名           称： 转向地址  =====
    public static String returnUrl = "";
    // ===== 名           称： 回调地址  =====
    public static String callbackUrl = "";
    // ===== 名           称： 备注内容  =====
    public static String remarkText = "";
    // ===== 名           称： 待处理数量  =====
    public static String pendingCount = "0";
    // ===== 名           称： 商户令牌  =====
    public static String merchantToken = "";
    // ===== 名           称： 终端编号  =====
    public static String terminalNo = "";
    // ===== 名           称： 成功数量  =====
    public static String successCount = "0";
    // ===== 名           称： 失败数量  =====
    public static String failCount = "";
    // ===== 名           称： 退款状态  =====
    public static String refundStatus = "";
    // ===== 名           称： 转账状态  =====
    public static String transferStatus = "";
    // ===== 名           称： 交易数量  =====
    public static String tradeCount = "0";
    // ===== 名           称： 场景代码  =====
    public static String sceneCode = "";
    // ===== 名           称： 授权码  =====
    public static String authCode = "";
    // ===== 名           称： 授权结果  =====
    public static String authResult = "";
    // ===== 名           称： 风控等级  =====
    public static String riskLevel = "";
    // ===== 名           称： 风控代码  =====
    public static String riskCode = "";
    // ===== 名           称： 风控消息  =====
    public static String riskMsg = "";
    // ===== 名           称： 访问令牌  =====
    public static String accessToken = "";
    // ===== 名           称： 重试次数  =====
    public static int retryTimes = 0;
    // ===== 名           称： 最大重试  =====
    public static int maxRetry = 0;
    // ===== 名           称： 登录尝试次数  =====
    public static int loginAttempts = 0;
    // ===== 名           称： 费率基数  =====
    public static double feeBase = 100.0;
    // ===== 名           称： 费率  =====
    public static double feeRate = 1.0;
    // ===== 名           称： 每日额度  =====
    public static double dailyCreditLimit = 20000.0;
    // ===== 名           称： 信用额度  =====
    public static double creditLimit = 50000.0;
    // ===== 名           称： 快速额度  =====
    public static double quickLimit = 30000.0;
    // ===== 名           称： 最低提现  =====
    public static double minWithdraw = 100.0;
    // ===== 名           称： 金额参数  =====
    public static double amountLimit = 30000.0;
    // ===== 名           称： 最低支付  =====
    public static double minPay = 100.0;
    // ===== 名           称： 最低收款  =====
    public static double minReceipt = 10.0;
    // ===== 名           称： 最大快速  =====
    public static double maxQuick = 30000.0;
    // ===== 名           称： 最大普通  =====
    public static double maxNormal = 100000.0;
    // ===== 名           称： 最低还款  =====
    public static double minRepay = 100.0;
    // ===== 名           称： 最低卡转  =====
    public static double minCardTransfer = 100.0;
    // ===== 名           称： 费率倍数  =====
    public static double rateTimes = 2.0;
    // ===== 名           称： 最大还款  =====
    public static double maxRepay = 30000.0;
    // ===== 名           称： 最小步长  =====
    public static double minStep = 100.0;
    // ===== 名           称： 最大步长  =====
    public static double maxStep = 100000.0;
    // ===== 名           称： PIN长度常量  =====
    public static int pinLength = 4;
    // ===== 名           称： 超时秒数  =====
    public static double timeoutSeconds = 30.0;
    // ===== 名           称： 转账费率  =====
    public static double transferRate = 0.005;
    // ===== 名           称： 结果码  =====
    public static String resultCode = "00000055";
    // ===== 名           称： 信用最低额  =====
    public static double creditMinimum = 50.0;
    // ===== 名           称： 相关卡限额  =====
    public static double cardLimit = -1;
    // ===== 名           称： 上次银行号  =====
    public static String lastBankNo = null;
    // ===== 名           称： 银行卡限额  =====
    public static double bankLimit = -1;
    // ===== 名           称： 最新消息  =====
    public static String lastMsg = null;
    // ===== 名           称： 二维码限额  =====
    public static double qrLimit = -1;
    // ===== 名           称： 闲置额度  =====
    public static double unusedLimit = -1;
    // ===== 名           称： 上次交易号  =====
    public static String lastTradeNo = null;
    // ===== 名           称： 提现限额  =====
    public static double cashLimit = -1;
    // ===== 名           称： 上次签名文本  =====
    public static String lastSignText = null;
    // ===== 名           称： 收款额度  =====
    public static double scoreLimit = -1;
    // ===== 名           称： 提示文本01  =====
    public static String promptText01 = "认证金额100元";
    // ===== 名           称： 提示文本02  =====
    public static String promptText02 = "超级认证收1元";
    // ===== 名           称： 提示文本03  =====
    public static String promptText03 = "认证额度基数20000累加";
    // ===== 名           称： 提示文本04  =====
    public static String promptText04 = "提现金额：当日单笔最高5W,如若超过5W分两笔提现";
    // ===== 名           称： 提示文本05  =====
    public static String promptText05 = "持卡人刷卡单笔最高3W元";
    // ===== 名           称： 提示文本06  =====
    public static String promptText06 = "卡卡转账单笔最高3W";
    // ===== 名           称： 提示文本07  =====
    public static String promptText07 = "卡卡转账单笔最低100元";
    // ===== 名           称： 提示文本08  =====
    public static String promptText08 = "信用卡还款单笔最高3W";
    // ===== 名           称： 提示文本09  =====
    public static String promptText09 = "信用卡还款单笔最低100元";
    // ===== 名           称： 提示文本10  =====
    public static String promptText10 = "收款单笔最低10元";
    // ===== 名           称： 提示文本11  =====
    public static String promptText11 = "商户当日最高10W";
    // ===== 名           称： 提示文本12  =====
    public static String promptText12 = "单笔最小快速提现金额";
    // ===== 名           称： 提示文本13  =====
    public static String promptText13 = "单笔最小普通提现金额";
    // ===== 名           称： 提示文本14  =====
    public static String promptText14 = "当日可收款余额";
    // ===== 名           称： 提示文本15  =====
    public static String promptText15 = "信用卡手续费每笔2元";
    // ===== 名           称： 提示文本16  =====
    public static String promptText16 = "即时到单笔最高30000元";
    // ===== 名           称： 提示文本17  =====
    public static String promptText17 = "即时到单笔最低100元";
    // ===== 名           称： 提示文本18  =====
    public static String promptText18 = "即时到日限额100元";
    // ===== 名           称： 提示文本19  =====
    public static String promptText19 = "单批次数量";
    // ===== 名           称： 提示文本20  =====
    public static String promptText20 = "卡卡转账手续费封顶30元";
    // ===== 名           称： 提示文本21  =====
    public static String promptText21 = "卡卡转账手续费率千分之5";
    // ===== 名           称： 提示文本22  =====
    public static String promptText22 = "根据不同的文件进行对账";
    // ===== 名           称： 提示文本23  =====
    public static String promptText23 = "借记卡交易金额判断伪卡";
    // ===== 名           称： 最大无密金额  =====
    public static double maxNoPinAmount = 49999.0;
    // ===== 名           称： 最大总金额  =====
    public static double maxTotalAmount = 100000.0;
    // ===== 名           称： 启用标志  =====
    public static String enabledFlag = "1";
    // ===== 名           称： 成功标志  =====
    public static String successFlag = "00";
    // ===== 名           称： 卡类型代码  =====
    public static String cardTypeCode = "10";
    // ===== 名           称： 禁用标志  =====
    public static String disabledFlag = "0";
    // ===== 名           称： 活动标志  =====
    public static String activeFlag = "1";
    // ===== 名           称： 参数映射  =====
    public static Map<String,String> paramMap = null;
    // ===== 名           称： 最新订单号  =====
    public static String lastOrderId = "";
    // ===== 名           称： 最新支付结果  =====
    public static String lastPayResult = "";
    // ===== 名           称： 是否验证短信  =====
    public static boolean isSmsVerified = false;
    // ===== 名           称： 是否验证面容  =====
    public static boolean isFaceVerified = false;
    // ===== 名           称： 年份起  =====
    public static int startYear = 2017;
    // ===== 名           称： 是否锁定  =====
    public static boolean isLocked = false;
    // ===== 名           称： 待处理订单号  =====
    public static String pendingOrderNo = null;
    // ===== 名           称： 待处理银行号  =====
    public static String pendingBankNo = null;
    // ===== 名           称： 待处理金额  =====
    public static double pendingAmount = 0.0;
    // ===== 名           称： 位置信息  =====
    public static LocationInfo settingsBean = null;
    // ===== 名           称： 临时Token  =====
    public static String tmpToken = "";
    // ===== 名           称： 临时名称  =====
    public static String tmpName = "";
    // ===== 名           称： 临时电话  =====
    public static String tmpPhone = "";
    // ===== 名           称： 临时卡号  =====
    public static String tmpCard = "";
    // ===== 名           称： 临时身份证号  =====
    public static String tmpIdNo = "";
    // ===== 名           称： 临时地址  =====
    public static String tmpAddress = "";
    // ===== 名           称： 临时备注  =====
    public static String tmpRemark = "";
    // ===== 名           称： 临时代码  =====
    public static String tmpCode = "";
    // ===== 名           称： 临时签名  =====
    public static String tmpSign = "";
    // ===== 名           称： 临时随机数  =====
    public static String tmpNonce = "";
    // ===== 名           称： 临时时间  =====
    public static String tmpTime = "";
    // ===== 名           称： 临时标志  =====
    public static String tmpFlag = "";
    // ===== 名           称： 临时扩展  =====
    public static String tmpExtra = "";
    // ===== 名           称： 临时URL  =====
    public static String tmpUrl = "";
    // ===== 名           称： 临时Key  =====
    public static String tmpKey = "";
    // ===== 名           称： 临时数据  =====
    public static String tmpData = "";
    // ===== 名           称： 临时状态  =====
    public static String tmpState = "";
    // ===== 名           称： 临时类型  =====
    public static String tmpType = "";
    // ===== 名           称： 临时值  =====
    public static String tmpValue = "";
    // ===== 名           称： 抵扣金额  =====
    public static String deductAmount = "";

    /**
     * Card payment state: the terminal's signed-in working keys, the last trade
     * message, and the card and bind status the trade reply names.
     */
    public static com.talnevel.welriren.data.pos.DeviceConfig deviceConfig = null;
    public static String transMessage = null;
    public static String cardNo = null;
    public static String cardBindStatus = null;
    /**
     * Read by the card trade request: the chosen rate, the upgrade order and, for the
     * convenience trades, the payee fields (repayment, transfer) and the top-up phone.
     */
    public static String rateId = "";
    public static String upgradeOrderNum = "";
    public static String bankId = "";
    public static String rpCardNo = "";
    public static String rpPhone = "";
    public static String rpUserName = "";
    public static String bmFee = "";
    public static String tfCardNo = "";
    public static String tfPhoneNumber = "";
    public static String tfInUserName = "";
    public static String hfPhoneNumber = "";
    /**
     * Set by the trade result screen: the trade info it clears, and the scan pay status a
     * deduction trade (202) marks as "1".
     */
    public static String currentTradeInfo = "";
    public static String scanPayStatus = "";

}
