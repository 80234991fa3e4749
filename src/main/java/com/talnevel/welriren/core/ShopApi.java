/*
 * Declares a set of String-returning calls whose every argument is tagged with an upper-case key
 * through @Param, plus one call that takes a free-form key map and a nested static helper for
 * registerMerchant. The keys cover file and photo uploads, shop, device, trade and bill lookups,
 * passwords and verification codes, bank cards, legal-person and face data, and merchant
 * registration. The interface holds no state, and no call depends on another being made first.
 * Several calls repeat another call's key list in the same order and append keys, so a change to a
 * shared key has to be made in each method that carries it.
 */
package com.talnevel.welriren.core;

import com.talnevel.baselib.network.api.annotation.Multipart;
import com.talnevel.baselib.network.api.annotation.Param;
import com.talnevel.baselib.network.api.annotation.ParamMap;

import java.util.Map;

public interface ShopApi {
    String uploadBase64File(@Param("APPID") String appid, @Param("TYPE") String type, @Param("FILENAME") String filename, @Param("BASE64FILE") String file);

    @Multipart
    String uploadFile(@Param("TYPE") String type, @Param("FILE") String file);

    String uploadPhoto(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber, @Param("PHOTOS") String photo, @Param("FILETYPE") String filetype);

    @Multipart
    String uploadPhotos(@Param("TRANCODE") String trancode, @Param("PHOTOS") String photos);

    String queryDeviceShorthand(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceno, @Param("SHORTHAND") String shorthand);

    String queryActivity(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceno, @Param("ACTIVITYNO") String activityno);

    String applyCredit(@Param("SHOPID") String shopId, @Param("CREDITNO") String creditno, @Param("CREDITRESERVEDPHONE") String creditreservedphone);

    String checkShortName(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("MERCHANTSHORTNAME") String merchantShortName);

    /**
     * The amount is passed as text under DRAWAMOUNT. Any formatting, such as decimal places, is
     * whatever the caller puts in the string.
     */
    String withdraw(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("DRAWAMOUNT") String drawAmount);

    String queryByPhone(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber);

    String checkPhoneNumber(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber);

    String queryPhoneInfo(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber);

    String checkVersion(@Param("ODNAME") String odname, @Param("VERSIONCODE") String versioncode);

    String queryByName(@Param("TRANCODE") String trancode, @Param("NAME") String name);

    String sendVerifyCode(@Param("PHONENUMBER") String phone, @Param("TYPE") String type);

    /**
     * This method uses underscore keys (OD_NAME, SHOP_ID, MSG_TYPE), while many other methods
     * spell the shop key SHOPID. Each method keeps its own spelling, so copying a key list from a
     * neighbouring method can change the label.
     */
    String queryMessages(@Param("OD_NAME") String odname, @Param("SHOP_ID") String shopId, @Param("MSG_TYPE") String msgType, @Param("PAGE") String page, @Param("ROWS") String rows);

    String markMessageRead(@Param("SHOP_ID") String shopId, @Param("OD_NAME") String odname, @Param("MESSAGE_ID") String messageId, @Param("MSG_TYPE") String msgType);

    /**
     * Keys are mixed within one call: SHOPID has no underscore, while SHARE_TYPE has one.
     */
    String querySharing(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId, @Param("SHARE_TYPE") String shareType, @Param("ODID") String odid);

    /**
     * Here the shop key is SHOP_ID, alongside SELECT_FLAG and TRADE_TYPE.
     */
    String queryTradeOptions(@Param("TRANCODE") String trancode, @Param("CODE") String code, @Param("SHOP_ID") String shopId, @Param("SELECT_FLAG") String selectFlag, @Param("TRADE_TYPE") String tradeType);

    String updateShopRegion(@Param("SHOPID") String shopId, @Param("PROVINCE") String province, @Param("CITY") String city, @Param("COUNTY") String county, @Param("ADDRESS") String address);

    /**
     * The amount key here is TRADAMOUNT, while requestPayment and queryTradeAmount use
     * TRADEAMOUNT. The argument order is amount first, then shop ID, then ODNAME.
     */
    String checkTradeAmount(@Param("TRADAMOUNT") String amount, @Param("SHOPID") String shopId, @Param("ODNAME") String odName);

    String queryChannelMcc(@Param("CHANNELTYPE") String channelType, @Param("LVL") String lvl, @Param("PARENTID") String parentId, @Param("MCC") String mcc);

    String queryBankBranches(@Param("TRANCODE") String trancode, @Param("PARENTBANKNO") String parentBankNo, @Param("CITYNAME") String cityname);

    @Multipart
    String uploadShopFile(@Param("TYPE") String type, @Param("SHOPID") String shopId, @Param("FILE") String file);

    /**
     * The status argument is labelled by the key SWITHCSTATUS, exactly as written. The parameter
     * name status does not appear in the key.
     */
    String updateRouteStatus(@Param("ODNAME") String odname, @Param("SHOPID") String shopId, @Param("ROUTE") String route, @Param("SWITHCSTATUS") String status);

    String requestPayment(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("PAYTOOL") String payTool, @Param("TRADEAMOUNT") String tradeAmount, @Param("REQUESTIP") String requestIp);

    String changePassword(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phone, @Param("NEWPASSWORD") String newpassword);

    String queryShopOdName(@Param("SHOPID") String shopId, @Param("ODNAME") String odName);

    String submitPayment(@Param("SHOPID") String shopId, @Param("PAYAMOUNT") String payAmount);

    /**
     * Paging uses PAGE with SIZE, as queryXinshanTradeList does, while queryMessages,
     * queryShopCoupons and queryShopPage pair PAGE with ROWS. Both are passed as strings, for
     * example "1" and "20".
     */
    String queryBills(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("QUERYTYPE") String queryType, @Param("QUERYDATE") String queryDate, @Param("BILLTYPE") String billType, @Param("PAGE") String page, @Param("SIZE") String size);

    String queryBillDetail(@Param("ID") String id, @Param("BILLTYPE") String billType);

    String queryShopOd(@Param("SHOP_ID") String shopId, @Param("OD_NAME") String odName);

    String queryShopStatus(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId);

    String queryDeviceStatus(@Param("SHOPID") String shopId, @Param("DEVICENO") String deviceNo);

    String queryAppMerchant(@Param("APPID") String appId, @Param("MERCHANTNO") String merchantNo);

    String queryAppShop(@Param("APPID") String appId, @Param("SHOPNO") String shopNo);

    String queryOdDetail(@Param("TRANCODE") String trancode, @Param("ODNAME") String odName);

    String queryShopDetail(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId);

    String queryShopTrade(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId);

    String queryShopRecord(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId);

    String queryTradeReceipt(@Param("TYPE") String type, @Param("TRADENO") String tradeNo, @Param("SHOPID") String shopId, @Param("PSAMNO") String psamNo);

    String queryTradeDetail(@Param("TRADENO") String tradeNo);

    String queryShopCoupons(@Param("SHOPID") String shopId, @Param("ODNAME") String odName, @Param("SHOPCOUPID") String shopCoupId, @Param("PAGE") String page, @Param("ROWS") String rows);

    /**
     * The confirmation argument affirmpassword is labelled CPASSWORD. HELP_REGISTER is the sixth
     * and last argument.
     */
    String register(@Param("PHONENUMBER") String phoneNumber, @Param("MSGCODE") String msgCode, @Param("PASSWORD") String password, @Param("CPASSWORD") String affirmpassword, @Param("EMAIL") String email, @Param("HELP_REGISTER") String helpRegister);

    String queryShopLimit(@Param("SHOPID") String shopId);

    /**
     * The third argument, named latitude, goes under CHECK_X, and the fourth, named longitude,
     * goes under CHECK_Y. Callers must keep that order to keep each coordinate on its key.
     */
    String checkLocation(@Param("TRANCODE") String trancode, @Param("SHOP_ID") String shopId, @Param("CHECK_X") String latitude, @Param("CHECK_Y") String longitude);

    /**
     * The ten keys run from TRANCODE to PARENTBANKNO. changeSettlementCard below repeats them in
     * the same order.
     */
    String addSettlementCard(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CARDTYPE") String cardType, @Param("BANKNAME") String bankname, @Param("BANKCODE") String bankcode, @Param("BANKADDRESS") String bankAddress, @Param("BANKBRANCH") String bankBranch, @Param("PARENTBANKNO") String parentBankNo);

    /**
     * The first ten keys match addSettlementCard one for one. After them come CHANGEFLAG,
     * CHANGEREASON and PHONENUMBER, so call sites shared with the add form need these three extra
     * values appended.
     */
    String changeSettlementCard(@Param("TRANCODE") String trancode, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CARDTYPE") String cardType, @Param("BANKNAME") String bankname, @Param("BANKCODE") String bankcode, @Param("BANKADDRESS") String bankAddress, @Param("BANKBRANCH") String bankBranch, @Param("PARENTBANKNO") String parentBankNo, @Param("CHANGEFLAG") String changeFlag, @Param("CHANGEREASON") String changeReason, @Param("PHONENUMBER") String phoneNumber);

    String checkBankCard(@Param("TRANCODE") String trancode, @Param("BANKCARDNO") String bankCardNo);

    String queryShopRate(@Param("SHOPID") String shopId);

    /**
     * The same two values are keyed SHOP_ID and DEV_NO here, but SHOPID and DEVNO in
     * bindShopDevice just below. The two methods differ only in these key spellings.
     */
    String bindDevice(@Param("SHOP_ID") String shopId, @Param("DEV_NO") String devNo);

    String bindShopDevice(@Param("SHOPID") String shopId, @Param("DEVNO") String devNo);

    String queryOdShop(@Param("ODNAME") String odName, @Param("SHOPID") String shopId);

    String queryTradeAmount(@Param("TRADEAMOUNT") String tradeAmount, @Param("PHONENUMBER") String phone, @Param("TRADETYPE") String tradeType, @Param("INS") String ins);

    String queryMerchantApp(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode);

    String queryShopPage(@Param("SHOPID") String shopId, @Param("PAGE") String page, @Param("ROWS") String rows);

    String queryOdShopPage(@Param("SHOPID") String shopId, @Param("ODNAME") String odName, @Param("PAGE") String page, @Param("ROWS") String rows);

    String queryOdShopStatus(@Param("ODNAME") String odName, @Param("SHOPID") String shopId);

    /**
     * The phone number comes first here and TRANCODE second, the reverse of the usual order in
     * this interface. The serial number goes under TERMINALSERIANO.
     */
    String bindTerminal(@Param("PHONENUMBER") String phone, @Param("TRANCODE") String trancode, @Param("TERMINALNUMBER") String terminalNumber, @Param("PSAMCARDNO") String psamCardNo, @Param("TERMINALSERIANO") String terminalSerianNo);

    String queryShopFees(@Param("SHOPID") String shopId);

    String queryShopAccount(@Param("SHOPID") String shopId);

    /**
     * The phoneNumber argument is labelled PHONENNUM, not PHONENUMBER as in most other calls.
     */
    String bindBankCard(@Param("BANKCARDNO") String bankCardNo, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("IDCARDNO") String idCardNo, @Param("PHONENNUM") String phoneNumber, @Param("SHOPID") String shopId, @Param("CARDTYPE") String cardType);

    String queryOdName(@Param("TRANCODE") String trancode, @Param("ODNAME") String odName);

    String queryMccByLevel(@Param("LVL") String lvl, @Param("PARENTMCC") String parentMcc);

    String updateDeviceRemark(@Param("TRANCODE") String trancode, @Param("DEVICENO") String deviceNo, @Param("SHOPID") String shopId, @Param("REMARK") String remark);

    /**
     * This call takes a verification code, the login password, the phone number and TYPE, besides
     * the pay password and its confirmation. initPayPassword below sends only the shop ID and the
     * two pay-password values.
     */
    String setPayPassword(@Param("SHOPID") String shopId, @Param("TYPE") String type, @Param("MSGCODE") String msgCode, @Param("PAYPASSWORD") String payPassword, @Param("VERIFYPAYPASSWORD") String verifyPayPassword, @Param("PASSWORD") String password, @Param("PHONENUMBER") String phone);

    String initPayPassword(@Param("SHOPID") String shopId, @Param("PAYPASSWORD") String payPassword, @Param("VERIFYPAYPASSWORD") String verifyPayPassword);

    String queryShopSnapshot(@Param("SHOP_ID") String shopId);

    String loginByToken(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber, @Param("PASSWORD") String password, @Param("TOKENID") String tokenId, @Param("PCSIM") String pcSim);

    /**
     * Here the verification code goes under MSGCODE and the new password under NEWPASSWORD, with
     * TYPE first. resetPassword instead sends TRANCODE plus both the old PASSWORD and the
     * NEWPASSWORD.
     */
    String resetPasswordByType(@Param("TYPE") String type, @Param("NEWPASSWORD") String password, @Param("PHONENUMBER") String phonenumber, @Param("MSGCODE") String vcode);

    String resetPassword(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phonenumber, @Param("PASSWORD") String password, @Param("NEWPASSWORD") String newpassword, @Param("MSGCODE") String vcode);

    /**
     * The card argument crdNo is labelled CRDNO, and the ID number goes under IDNUMBER.
     */
    String authenticateUser(@Param("PHONENUMBER") String userPhone, @Param("USERNAME") String userName, @Param("IDNUMBER") String idno, @Param("AUTHPHONENUMBER") String authPhoneNum, @Param("CRDNO") String crdNo, @Param("APPFLAG") String appFlag);

    /**
     * Eight arguments are passed in this order: type, shop, PSAM number, status under
     * STATUSOPTION, page, rows, then date under TRADEDATE and day under TRADEDAY. The last two are
     * plain strings with no format enforced here.
     */
    String queryTradeList(@Param("TYPE") String type, @Param("SHOPID") String shopId, @Param("PSAMNO") String psamNo, @Param("STATUSOPTION") String status, @Param("PAGE") String page, @Param("ROWS") String rows, @Param("TRADEDATE") String date, @Param("TRADEDAY") String day);

    String queryCardInfo(@Param("CARDNO") String cardNo);

    String queryBankCardInfo(@Param("BANKCARDNO") String bankCardNo, @Param("TRANCODE") String trancode);

    String queryByOpenStatus(@Param("OPENSTATUS") String status);

    String queryShopInfo(@Param("SHOPID") String shopId);

    String changeBankCard(@Param("PHONENUMBER") String phoneNumber, @Param("SHOPID") String shopId, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKCARDNO") String bankCardNo, @Param("CHANGEFLAG") String changeFlag, @Param("BANKCARDPHONENO") String bankCardPhoneNo, @Param("NCAUTHFLAG") String ncauthflag);

    /**
     * The bank keys from BANKCARDNO through BANKCARDURL appear in the same order in
     * registerMerchant, between DISTRICTCODE and MERCHANTADDRESS.
     */
    String updateMerchantBankCard(@Param("APPID") String appId, @Param("MERCHANTCODE") String merchantCode, @Param("BANKCARDNO") String bankCardNo, @Param("BANKRESERVEMOBILE") String bankReserveMobile, @Param("BANKACCOUNTTYPE") String bankAccountType, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("BRANCHNAME") String branchName, @Param("BRANCHNO") String branchNo, @Param("BANKNO") String bankNo, @Param("BANKCARDURL") String bankCardUrl);

    String queryDevice(@Param("DEVICENO") String deviceNo);

    String updateXinshanStatus(@Param("SHOPNO") String shopno, @Param("OPENXINSHANPAYSTATUS") String openXinshanPayStatus);

    /**
     * This call registers by phone with address, account holder, card and ID keys.
     * updateLegalPerson and updateLegalInfo reuse the ADDRESS-to-ACCTPHONE run in the same order.
     */
    String registerMerchantByPhone(@Param("PHONENUMBER") String phoneNumber, @Param("MERNAME") String merName, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone);

    /**
     * The keys follow registerMerchantByPhone's ADDRESS-to-ACCTPHONE run and then add PHONENUMBER,
     * both ID-card picture keys, IDVALIDITYPERIOD and IDCARDADDRESS.
     */
    String updateLegalPerson(@Param("SHOPID") String shopId, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress);

    String queryShopByNo(@Param("SHOPNO") String shopNo);

    String payWithPassword(@Param("SHOPID") String shopId, @Param("PASSWORD") String password, @Param("APPPAYID") String appPayId, @Param("PAYAMOUNT") String amount);

    String queryShopStatement(@Param("SHOPID") String shopId);

    String updateMerchantInfo(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("MERCHANTNAME") String merchantname, @Param("MERCHANTTYPE") String merchanttype, @Param("BUSINESSSCOPE") String businessScope, @Param("ADDRDETAIL") String addrdetail, @Param("MCC") String mcc, @Param("BANKACCOUNTNAME") String bankaccountname, @Param("BANKACCOUNT") String bankaccount, @Param("LINKPERSON") String linkperson, @Param("PROVINCE") String province, @Param("CITY") String city, @Param("DISTRICT") String district, @Param("BUSINESSLICENSENO") String businesslicenseno, @Param("CREDENTIALCODE") String credentialcode, @Param("PHONE") String phone);

    String uploadMerchantPics(@Param("SHOPID") String shopId, @Param("SHOPNO") String shopNo, @Param("MERCHANTTYPE") String merchantType, @Param("BUSINESSLICENCEPIC") String businessLicencePic, @Param("OFFICEAREAPIC") String officeareapic, @Param("IDCARDFRONTPIC") String idcardfrontpic, @Param("IDCARDOPPOSITEPIC") String idcardoppositepic, @Param("IDCARDPIC") String idcardpic, @Param("BANKCARDPIC") String bankCardPic, @Param("DOORPIC") String doorPic);

    String queryXinshanTrade(@Param("XINSHANTRADENO") String xinshanTradeNo);

    String queryXinshanTradeList(@Param("TRADEDAY") String tradeDay, @Param("TRADEDATE") String tradeDate, @Param("XINSHANSHOPNO") String xinshanShopNo, @Param("PAYTOOL") String payTool, @Param("PAGE") String page, @Param("SIZE") String size);

    /**
     * The key list matches updateLegalPerson except that ORIGINFLAG is inserted right after
     * SHOPID. A call site moved from updateLegalPerson shifts every later argument by one place.
     */
    String updateLegalInfo(@Param("SHOPID") String shopId, @Param("ORIGINFLAG") String originFlag, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress);

    String queryShopAudit(@Param("SHOPID") String shopId);

    /**
     * The first three keys match submitLiveCheck (SHOPID, LIVEDATA, BIZTOKEN). The remaining keys,
     * ORIGINFLAG through IDCARDADDRESS, match updateLegalInfo, giving seventeen arguments in
     * total.
     */
    String submitFaceCheck(@Param("SHOPID") String shopId, @Param("LIVEDATA") String liveData, @Param("BIZTOKEN") String bizToken, @Param("ORIGINFLAG") String originFlag, @Param("ADDRESS") String address, @Param("COUNTY") String county, @Param("CITY") String city, @Param("PROVINCE") String province, @Param("ACCTNAME") String acctName, @Param("CARDNO") String cardNo, @Param("IDNUMBER") String idNumber, @Param("ACCTPHONE") String acctPhone, @Param("PHONENUMBER") String phoneNumber, @Param("LEGALPICFRONT") String legalPicFront, @Param("LEGALPICBACK") String legalPicBack, @Param("IDVALIDITYPERIOD") String idValidityPeriod, @Param("IDCARDADDRESS") String idCardAddress);

    String submitLiveCheck(@Param("SHOPID") String shopId, @Param("LIVEDATA") String liveData, @Param("BIZTOKEN") String bizToken);

    String uploadFaceData(@Param("SHOPID") String shopId, @Param("FACEVIDEO") String faceVideo, @Param("FACEPHOTO") String facePhoto);

    /**
     * This is uploadFaceData with one more key, ORIGINFLAG, placed last.
     */
    String uploadOriginFaceData(@Param("SHOPID") String shopId, @Param("FACEVIDEO") String faceVideo, @Param("FACEPHOTO") String facePhoto, @Param("ORIGINFLAG") String originFlag);

    /**
     * The fourteen keys run from SHOPID to BUSINESSSCOPE. updateIndustryAndLicense below starts
     * with exactly these fourteen in the same order.
     */
    String updateIndustry(@Param("SHOPID") String shopId, @Param("ALIPAYINDUSTRID") String alipayIndustryid, @Param("WEIXININDUSTRIED") String weixinIndustried, @Param("COUNTYNAME") String countyName, @Param("COUNTYID") String countyId, @Param("BUSADDRESS") String busAddress, @Param("SHORTNAME") String shortname, @Param("CITYNAME") String cityName, @Param("CITYNO") String cityNo, @Param("ACCTPROVINCENAME") String acctProvinceName, @Param("ACCTCITYNAME") String acctCityName, @Param("ACCTCOUNTYNAME") String acctCountyName, @Param("ACCTPHONE") String acctPhone, @Param("BUSINESSSCOPE") String businessscope);

    String queryDeviceByNo(@Param("DEVNO") String deviceNo);

    /**
     * After updateIndustry's fourteen keys, six more follow: MERCHANTTYPE, the two ID-validity
     * dates and the three business-licence values. The dates are plain strings with no format
     * checked here.
     */
    String updateIndustryAndLicense(@Param("SHOPID") String shopId, @Param("ALIPAYINDUSTRID") String alipayIndustryid, @Param("WEIXININDUSTRIED") String weixinIndustried, @Param("COUNTYNAME") String countyName, @Param("COUNTYID") String countyId, @Param("BUSADDRESS") String busAddress, @Param("SHORTNAME") String shortname, @Param("CITYNAME") String cityName, @Param("CITYNO") String cityNo, @Param("ACCTPROVINCENAME") String acctProvinceName, @Param("ACCTCITYNAME") String acctCityName, @Param("ACCTCOUNTYNAME") String acctCountyName, @Param("ACCTPHONE") String acctPhone, @Param("BUSINESSSCOPE") String businessscope, @Param("MERCHANTTYPE") String merchantType, @Param("IDNOVALIDSTART") String idNoValidStart, @Param("IDNOVALIDEND") String idNoValidEnd, @Param("BUSINESSLICENSENO") String businessLicenseNo, @Param("BUSINESSLICENSESTARTDATE") String businessLicenseStartDate, @Param("BUSINESSLICENSEENDDATE") String businessLicenseEndDate);

    /**
     * There are forty positional String arguments. The eight rate values, XSPAYAPPRATE through
     * UNIONPAYSMALLRATE, sit next to each other, so swapping two of them still compiles but files
     * each rate under the wrong key. DefaultImpls.registerMerchant below forwards to this method
     * in the same order.
     */
    String registerMerchant(@Param("APPID") String appId, @Param("MERCHANTNO") String merchantNo, @Param("MERCHANTCATEGORY") String merchantCategory, @Param("LEGALMOBILE") String legalMobile, @Param("LEGALNAME") String legalName, @Param("LEGALCERTNO") String legalCertNo, @Param("CERTFRONTURL") String certFrontUrl, @Param("CERTBACKURL") String certBackUrl, @Param("CERTADDRESS") String certAddress, @Param("CERTSTARTTIME") String certStartTime, @Param("CERTENDTIME") String certEndTime, @Param("PROVINCECODE") String provinceCode, @Param("CITYCODE") String cityCode, @Param("DISTRICTCODE") String districtCode, @Param("BANKCARDNO") String bankCardNo, @Param("BANKRESERVEMOBILE") String bankReserveMobile, @Param("BANKACCOUNTTYPE") String bankAccountType, @Param("BANKACCOUNTNAME") String bankAccountName, @Param("BANKNAME") String bankName, @Param("BRANCHNAME") String branchName, @Param("BRANCHNO") String branchNo, @Param("BANKNO") String bankNo, @Param("BANKCARDURL") String bankCardUrl, @Param("MERCHANTADDRESS") String merchantAddress, @Param("MERCHANTNAME") String merchantName, @Param("MERCHANTSHORTNAME") String merchantShortName, @Param("MCCCODE") String mccCode, @Param("LEGALEMAIL") String legalEmail, @Param("XSPAYAPPRATE") String xsPayAppRate, @Param("XSPAYJSRATE") String xsPayJsRate, @Param("XSPAYSCANRATE") String xsPayScanRate, @Param("XSPAYWAPRATE") String xsPayWapRate, @Param("ALIPAYRATE") String alipayRate, @Param("WECHATRATE") String wechatRate, @Param("UNIONPAYBIGRATE") String unionPayBigRate, @Param("UNIONPAYSMALLRATE") String unionPaySmallRate, @Param("PROVINCENAME") String provinceName, @Param("CITYNAME") String cityName, @Param("DISTRICTNAME") String districtName, @Param("MCCFULLNAME") String mccFullName);

    String queryShopSummary(@Param("SHOPID") String shopId);

    String queryOdSummary(@Param("ODNAME") String odName);

    String queryOdInfo(@Param("ODNAME") String odName);

    String queryShopSettings(@Param("SHOPID") String shopId);

    String queryByParentCode(@Param("TRANCODE") String trancode, @Param("PARENTCODE") String parentCode);

    /**
     * Unlike checkVersion, which sends only ODNAME and VERSIONCODE, this call adds TRANCODE,
     * PHONETYPE, COMPANYNAME and APKSECRETKEY.
     */
    String checkAppUpdate(@Param("TRANCODE") String trancode, @Param("PHONETYPE") String phoneType, @Param("COMPANYNAME") String companyName, @Param("VERSIONCODE") String versionCode, @Param("APKSECRETKEY") String apkSecretKey);

    String submitRecommendation(@Param("TRANCODE") String trancode, @Param("PHONENUMBER") String phoneNumber, @Param("RECOMMENDATIONCODE") String recommendationCode, @Param("DEVICENO") String deviceNo, @Param("SHOPID") String shopId, @Param("TRADEFLAG") String tradeFlag);

    String submitParams(@ParamMap Map<String, String> params);

    final class DefaultImpls {
        // Bit 4 of the mask selects the default merchant category "T".
        public static String registerMerchant(ShopApi api, String appId, String merchantNo, String merchantCategory,
                String legalMobile, String legalName, String legalCertNo, String certFrontUrl, String certBackUrl,
                String certAddress, String certStartTime, String certEndTime, String provinceCode, String cityCode,
                String districtCode, String bankCardNo, String bankReserveMobile, String bankAccountType,
                String bankAccountName, String bankName, String branchName, String branchNo, String bankNo,
                String bankCardUrl, String merchantAddress, String merchantName, String merchantShortName,
                String mccCode, String legalEmail, String xsPayAppRate, String xsPayJsRate, String xsPayScanRate,
                String xsPayWapRate, String alipayRate, String wechatRate, String unionPayBigRate,
                String unionPaySmallRate, String provinceName, String cityName, String districtName,
                String mccFullName, int mask, int extraMask, Object marker) {
            // The marker argument must be null. Any non-null marker throws
            // UnsupportedOperationException before the api instance is used, so no registration
            // call is made.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addMerchant");
            }
            // The only substitution tests mask against the value 4. For example, with mask 4 or 6,
            // (mask & 4) is 4, so the category sent is "T"; with mask 3, (mask & 4) is 0, so the
            // caller's merchantCategory goes through unchanged. Every other argument is passed to
            // api.registerMerchant in its original position.
            return api.registerMerchant(appId, merchantNo, (mask & 4) != 0 ? "T" : merchantCategory, legalMobile,
                    legalName, legalCertNo, certFrontUrl, certBackUrl, certAddress, certStartTime, certEndTime,
                    provinceCode, cityCode, districtCode, bankCardNo, bankReserveMobile, bankAccountType,
                    bankAccountName, bankName, branchName, branchNo, bankNo, bankCardUrl, merchantAddress,
                    merchantName, merchantShortName, mccCode, legalEmail, xsPayAppRate, xsPayJsRate, xsPayScanRate,
                    xsPayWapRate, alipayRate, wechatRate, unionPayBigRate, unionPaySmallRate, provinceName, cityName,
                    districtName, mccFullName);
        }
    }
}
