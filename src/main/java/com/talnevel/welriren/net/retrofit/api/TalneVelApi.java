package com.talnevel.welriren.net.retrofit.api;

import c.a.l;

import com.talnevel.baselib.net.http.Authenticated;
import com.talnevel.baselib.net.model.BaseResponse;
import com.talnevel.welriren.data.response.AccountInfoPreResponse;
import com.talnevel.welriren.data.response.AccountInfoResponse;
import com.talnevel.welriren.data.response.ActivityInfoResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.BankBranchResponse;
import com.talnevel.welriren.data.response.BankCardListResponse;
import com.talnevel.welriren.data.response.BankCardRecordResponse;
import com.talnevel.welriren.data.response.BankInfoResponse;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.response.BusinessFillingReportResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.welriren.data.response.BuySecurityResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;
import com.talnevel.welriren.data.response.CheckPayStatusResponse;
import com.talnevel.welriren.data.response.CommonBaseResponse;
import com.talnevel.welriren.data.response.DataRechargeResponse;
import com.talnevel.welriren.data.response.DayBookResponse;
import com.talnevel.welriren.data.response.DealActivityInfoResponse;
import com.talnevel.welriren.data.response.DealDetailResponse;
import com.talnevel.welriren.data.response.DealHistoryResponse;
import com.talnevel.welriren.data.response.DeductionDetailListResponse;
import com.talnevel.welriren.data.response.DrawResponse;
import com.talnevel.welriren.data.response.FileUploadResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.IndustryListResponse;
import com.talnevel.welriren.data.response.InformationReturnResponse;
import com.talnevel.welriren.data.response.InnerMessageResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.IntegralResponse;
import com.talnevel.welriren.data.response.LoginResponse;
import com.talnevel.welriren.data.response.LotteryTicketResponse;
import com.talnevel.welriren.data.response.MainAdvertisingResponse;
import com.talnevel.welriren.data.response.MainBankInfoResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;
import com.talnevel.welriren.data.response.MccResponse;
import com.talnevel.welriren.data.response.MerchantBalanceResponse;
import com.talnevel.welriren.data.response.MerchantBillListResponse;
import com.talnevel.welriren.data.response.MerchantInfo2Response;
import com.talnevel.welriren.data.response.MerchantInfoResponse;
import com.talnevel.welriren.data.response.MerchantQrCodeResponse;
import com.talnevel.welriren.data.response.MerchantRateResponse;
import com.talnevel.welriren.data.response.MessageResponse;
import com.talnevel.welriren.data.response.MessageTotalResponse;
import com.talnevel.welriren.data.response.MyTerminalResponse;
import com.talnevel.welriren.data.response.OpenPayStatusResonse;
import com.talnevel.welriren.data.response.PayMentTypeResponse;
import com.talnevel.welriren.data.response.RedPacketListResponse;
import com.talnevel.welriren.data.response.RegionInfoResponse;
import com.talnevel.welriren.data.response.RulesResponse;
import com.talnevel.welriren.data.response.ScanUploadImageListResponse;
import com.talnevel.welriren.data.response.SelectMerScoreDetailListResponse;
import com.talnevel.welriren.data.response.ShareResponse;
import com.talnevel.welriren.data.response.ShopInfoResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;
import com.talnevel.welriren.data.response.ShopRateResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;
import com.talnevel.welriren.data.response.TerminalTypeInfo;
import com.talnevel.welriren.data.response.TerminalTypeResponse;
import com.talnevel.welriren.data.response.UploadOcrImageResponse;
import com.talnevel.welriren.data.response.VersionConfigResponse;
import com.talnevel.welriren.data.response.VersionInfoResponse;
import com.talnevel.welriren.data.response.WithdrawInfoResponse;
import com.talnevel.welriren.data.response.XinShanShopInfoResponse;
import com.talnevel.welriren.data.response.XinShanSubmitResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every endpoint posts a raw String body and returns an Rx stream; endpoints marked Authenticated
 * are handled by the base library's authenticated path, and the rest are sent without that marker.
 */
public interface TalneVelApi {
   /**
    * Paths are relative, so they resolve against the base URL of the Retrofit instance that
    * creates this interface.
    */
   @POST("ams/appPort/updatePhoneVersion")
   @Authenticated
   l<VersionInfoResponse> updatePhoneVersion(@Body String body);

   @POST("ams/appPort/queryOdVersionConfig")
   @Authenticated
   l<VersionConfigResponse> queryOdVersionConfig(@Body String body);

   /**
    * No Authenticated marker and a raw String result, so the caller parses the reply itself.
    */
   @POST("ams/appPort/checkPhone")
   l<String> checkPhone(@Body String body);

   @POST("ams/appPort/sendValidatorCodeSms")
   l<String> sendValidatorCodeSms(@Body String body);

   @POST("ams/appPort/userRegister")
   l<String> userRegister(@Body String body);

   @POST("ams/appPort/getTokenId")
   l<String> getTokenId(@Body String body);

   @POST("ams/appPort/modfiyPassword")
   l<String> modifyPassword(@Body String body);

   @POST("ams/appPort/checkValidatorCode")
   l<String> checkValidatorCode(@Body String body);

   @POST("ams/appPort/forgetPassword")
   l<String> forgetPassword(@Body String body);

   /**
    * Login carries the Authenticated marker even though it is the call that starts a session.
    */
   @POST("ams/appPort/appLogin")
   @Authenticated
   l<LoginResponse> appLogin(@Body String body);

   /**
    * Logout has no Authenticated marker, unlike most session calls.
    */
   @POST("ams/appPort/appLoginOut")
   l<String> appLoginOut(@Body String body);

   @POST("ams/appPort/queryShopInfo")
   @Authenticated
   l<ShopInfoResponse> queryShopInfo(@Body String body);

   @POST("ams/appPort/dzg/getShopAddress")
   @Authenticated
   l<ShopRegisterAddressResponse> getShopRegisterAddress(@Body String body);

   @POST("ams/appPort/dzg/shopTradeAddress")
   l<String> shopTradeAddress(@Body String body);

   @POST("ams/appPort/bankCardRecognition")
   l<String> bankCardRecognition(@Body String body);

   @POST("ams/appPort/addRnImage")
   @Authenticated
   l<AuthUploadPicResponse> addRnImage(@Body String body);

   @POST("ams/appPort/saveCoordInfo")
   l<String> saveCoordInfo(@Body String body);

   @POST("ams/appPort/selectDynamicMessage")
   @Authenticated
   l<MarqueeTextResponse> selectDynamicMessage(@Body String body);

   @POST("ams/appPort/advertisement/getAdvertisement")
   @Authenticated
   l<MainAdvertisingResponse> getAdvertisement(@Body String body);

   @POST("ams/appPort/queryBanners")
   @Authenticated
   l<BannerAdsResponse> queryBanners(@Body String body);

   @POST("ams/appPort/msg/getPushSystemMsg")
   @Authenticated
   l<InnerMessageResponse> getPushSystemMsg(@Body String body);

   @POST("ams/appPort/scanpay/isOpenScan")
   @Authenticated
   l<PayMentTypeResponse> isOpenScan(@Body String body);

   @POST("ams/appPort/scanpay/getScanMcc")
   @Authenticated
   l<MccResponse> getScanMcc(@Body String body);

   @POST("ams/appPort/scanpay/scanpayReport")
   @Authenticated
   l<String> scanpayReport(@Body String body);

   @POST("ams/appPort/scanpay/getScanPayReportRecord")
   @Authenticated
   l<InformationReturnResponse> getScanPayReportRecord(@Body String body);

   /**
    * The path segment "shopSwithc" is kept exactly as it stands, because it must match the server
    * route.
    */
   @POST("ams/appPort/Insurance/shopSwithc")
   @Authenticated
   l<InsuranceChannelResponse> getShopSwitch(@Body String body);

   @POST("ams/appPort/Insurance/findInsOrder")
   @Authenticated
   l<InsuranceDetailsResponse> findInsOrder(@Body String body);

   @POST("ams/appPort/Insurance/updateShopSwithc")
   @Authenticated
   l<String> updateShopSwitch(@Body String body);

   /**
    * Same spelling as the server route; a corrected name here would hit a different path.
    */
   @POST("ams/appPort/Insurance/insOdSwithc")
   @Authenticated
   l<InsuranceSwitchResponse> getInsOrderSwitch(@Body String body);

   @POST("ams/appPort/shareUrl")
   @Authenticated
   l<ShareResponse> shareUrl(@Body String body);

   @POST("ams/appPort/shopTermNo/shopSelectTermNo")
   @Authenticated
   l<MerchantInfo2Response> shopSelectTermNo(@Body String body);

   @POST("ams/appPort/shopFeeList/getAllShopFeeList")
   @Authenticated
   l<IndustryListResponse> getAllShopFeeList(@Body String body);

   @POST("ams/appPort/generateOrder")
   l<String> generateOrder(@Body String body);

   @POST("ams/appPort/queryShopFeeInfo")
   @Authenticated
   l<ShopRateResponse> queryShopFeeInfo(@Body String body);

   @POST("ams/appPort/cloudQuickPayParameter")
   l<String> cloudQuickPayParameter(@Body String body);

   @POST("ams/appPort/getShopRateDisplay")
   @Authenticated
   l<MerchantRateResponse> getShopRateDisplay(@Body String body);

   @POST("ams/appPort/Insurance/fraudCardCost")
   @Authenticated
   l<BuySecurityResponse> fraudCardCost(@Body String body);

   @POST("ams/appPort/signInTrans")
   l<String> signInTrans(@Body String body);

   /**
    * This path and the two card-consume routes below use the "rms" prefix instead of "ams".
    */
   @POST("rms/appPort/convenienceTrade")
   l<String> convenienceTrade(@Body String body);

   @POST("ams/appPort/queryBankBalance")
   l<String> queryBankBalance(@Body String body);

   @POST("rms/appPort/quickPayNotBindCardConsumeTrans")
   l<String> quickPayNotBindCardConsumeTrans(@Body String body);

   @POST("rms/appPort/acceptConsumeTransWithOrder")
   l<String> acceptConsumeTransWithOrder(@Body String body);

   @POST("ams/appPort/realNameAuthTwo")
   l<String> realNameAuthTwo(@Body String body);

   @POST("ams/appPort/dzg/shopMembersState")
   @Authenticated
   l<ShopMembersStateResponse> shopMembersState(@Body String body);

   @POST("ams/appPort/getProvince")
   @Authenticated
   l<RegionInfoResponse> getProvince(@Body String body);

   @POST("ams/appPort/getScanProvince")
   @Authenticated
   l<RegionInfoResponse> getScanProvince(@Body String body);

   @POST("ams/appPort/zgb/perfectShopInfo")
   l<String> perfectShopInfo(@Body String body);

   /**
    * The annotation order is swapped here, which changes nothing because Retrofit reads both
    * annotations either way.
    */
   @Authenticated
   @POST("ams/appPort/terminalBinding")
   l<BindTerminalResponse> terminalBinding(@Body String body);

   @POST("ams/appPort/terminalUnBinding")
   l<String> terminalUnBinding(@Body String body);

   @POST("ams/appPort/myTerminal")
   @Authenticated
   l<MyTerminalResponse> myTerminal(@Body String body);

   @POST("ams/appPort/terminal/getTerminalType")
   @Authenticated
   l<TerminalTypeResponse> getTerminalType(@Body String body);

   @POST("ams/appPort/queryAppPosType")
   @Authenticated
   l<TerminalTypeInfo> queryAppPosType(@Body String body);

   @POST("ams/appPort/newBill")
   @Authenticated
   l<DealHistoryResponse> newBill(@Body String body);

   @POST("ams/appPort/newBillDetail")
   @Authenticated
   l<DealDetailResponse> newBillDetail(@Body String body);

   @POST("ams/appPort/dzg/trafficCardInfo")
   @Authenticated
   l<DataRechargeResponse> trafficCardInfo(@Body String body);

   @POST("ams/appPort/dzg/shopDepositState")
   @Authenticated
   l<DealActivityInfoResponse> shopDepositState(@Body String body);

   @POST("ams/appPort/push/messageUnreadCnt")
   @Authenticated
   l<MessageTotalResponse> messageUnreadCnt(@Body String body);

   @POST("ams/appPort/push/messageListInfo")
   @Authenticated
   l<MessageResponse> messageListInfo(@Body String body);

   @POST("ams/appPort/push/messageRead")
   l<String> messageRead(@Body String body);

   /**
    * Same path as getBankInfo; the two methods differ only in the type the reply is parsed into.
    */
   @POST("ams/appPort/getBankName")
   @Authenticated
   l<CardAuthOcrResponse> getBankNameOcr(@Body String body);

   @POST("ams/appPort/quickPay/bindDebitAndBankCard")
   l<String> bindDebitAndBankCard(@Body String body);

   @POST("ams/appPort/quickPay/myBankList")
   @Authenticated
   l<BankCardRecordResponse> myBankList(@Body String body);

   @POST("ams/appPort/myBankInfo")
   @Authenticated
   l<BankCardListResponse> myBankInfo(@Body String body);

   /**
    * Shares its route with getBankNameOcr but decodes into BankInfoResponse.
    */
   @POST("ams/appPort/getBankName")
   @Authenticated
   l<BankInfoResponse> getBankInfo(@Body String body);

   @POST("ams/appPort/checkBank")
   @Authenticated
   l<CommonBaseResponse> checkBank(@Body String body);

   @POST("ams/appPort/getBankBranchName")
   @Authenticated
   l<BankBranchResponse> getBankBranchName(@Body String body);

   /**
    * bankBindingRetry posts to the same route, so both send an identical request for the same
    * body.
    */
   @POST("ams/appPort/bankBinding")
   l<String> bankBinding(@Body String body);

   /**
    * Differs from bankBinding only by method name; the server cannot tell the two apart.
    */
   @POST("ams/appPort/bankBinding")
   l<String> bankBindingRetry(@Body String body);

   @POST("ams/appPort/device/preChangeActivity")
   @Authenticated
   l<ActivityInfoResponse> preChangeActivity(@Body String body);

   @POST("ams/appPort/device/changeActivity")
   @Authenticated
   l<String> changeActivity(@Body String body);

   @POST("ams/appPort/scanpay/getMerchantImageList")
   @Authenticated
   l<ScanUploadImageListResponse> getMerchantImageList(@Body String body);

   @POST("ams/appPort/scanpay/uploadMerchantImageFile")
   @Authenticated
   l<BusinesssFillingUploadPicResponse> uploadMerchantImageFile(@Body String body);

   @POST("ams/appPort/scanpay/uploadSettleMerchantImage")
   @Authenticated
   l<BusinesssFillingUploadPicResponse> uploadSettleMerchantImage(@Body String body);

   /**
    * Sits alongside scanpayReport on a separate route; the two are not interchangeable.
    */
   @POST("ams/appPort/scanpay/scanpayReportNew")
   @Authenticated
   l<String> scanpayReportNew(@Body String body);

   @POST("ams/appPort/scanpay/fourElementAuth")
   @Authenticated
   l<BusinesssFillingUploadPicResponse> fourElementAuth(@Body String body);

   @POST("ams/appPort/faceDetectAuth/faceAuthedOpen")
   @Authenticated
   l<AuthFaceStatusResponse> faceAuthedOpen(@Body String body);

   @POST("ams/appPort/faceDetectAuth/checkFaceAuthed")
   @Authenticated
   l<AuthFaceStatusResponse> checkFaceAuthed(@Body String body);

   @POST("ams/appPort/uploadOcrImage")
   @Authenticated
   l<UploadOcrImageResponse> uploadOcrImage(@Body String body);

   @POST("ams/appPort/xs/merchant/getXinShanShopInfo")
   @Authenticated
   l<XinShanShopInfoResponse> getXinShanShopInfo(@Body String body);

   @POST("ams/appPort/xs/merchant/fileUpload")
   @Authenticated
   l<FileUploadResponse> fileUpload(@Body String body);

   @POST("ams/appPort/xs/merchant/add")
   @Authenticated
   l<XinShanSubmitResponse> addXinShanMerchant(@Body String body);

   @POST("ams/appPort/bank/fetchMainBank")
   @Authenticated
   l<MainBankInfoResponse> fetchMainBank(@Body String body);

   @POST("ams/appPort/xs/merchant/modify/base")
   @Authenticated
   l<BaseResponse> modifyXinShanBase(@Body String body);

   @POST("ams/appPort/xs/merchant/mercQueryBalance")
   @Authenticated
   l<MerchantBalanceResponse> mercQueryBalance(@Body String body);

   /**
    * Returns the same response type as queryTradeStatus, so callers can poll with the result of
    * this call.
    */
   @POST("ams/appPort/xs/trade/scanPay")
   @Authenticated
   l<MerchantQrCodeResponse> scanPay(@Body String body);

   @POST("ams/appPort/xs/merchant/modify/settle")
   @Authenticated
   l<BaseResponse> modifyXinShanSettle(@Body String body);

   @POST("ams/appPort/xs/merchant/query")
   @Authenticated
   l<MerchantInfoResponse> queryMerchant(@Body String body);

   @POST("ams/appPort/xs/merchant/getXinShanMcc")
   @Authenticated
   l<MccResponse> getXinShanMcc(@Body String body);

   @POST("ams/appPort/xs/trade/queryTradeRecordList")
   @Authenticated
   l<MerchantBillListResponse> queryTradeRecordList(@Body String body);

   @POST("ams/appPort/xs/merchant/updateXinShanOpenPayStatus")
   @Authenticated
   l<OpenPayStatusResonse> updateXinShanOpenPayStatus(@Body String body);

   /**
    * Usually follows scanPay and parses into the same MerchantQrCodeResponse.
    */
   @POST("ams/appPort/xs/trade/queryTradeStatus")
   @Authenticated
   l<MerchantQrCodeResponse> queryTradeStatus(@Body String body);

   @POST("ams/appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch")
   @Authenticated
   l<AuthFaceStatusResponse> ocrOpenAndFaceCloseSwitch(@Body String body);

   @POST("ams/appPort/faceDetectAuth/saveShopOCRInfo")
   @Authenticated
   l<AuthFaceStatusResponse> saveShopOcrInfo(@Body String body);

   @POST("ams/appPort/xs/merchant/draw")
   @Authenticated
   l<DrawResponse> draw(@Body String body);

   /**
    * No Authenticated marker and a raw String reply, unlike the other upgrade and pay calls.
    */
   @POST("ams/appPort/shopUpgrade/posUpgradePay")
   l<String> posUpgradePay(@Body String body);

   @POST("ams/appPort/ysf/getYsfconfig")
   @Authenticated
   l<FlashPayResponse> getYsfconfig(@Body String body);

   @POST("ams/appPort/ysf/oneClickCardBinding")
   @Authenticated
   l<String> oneClickCardBinding(@Body String body);

   @POST("ams/appPort/shopReport/uploadAllBankFile")
   @Authenticated
   l<BusinesssFillingUploadPicResponse> uploadAllBankFile(@Body String body);

   @POST("ams/appPort/shopReport/updateCommercialImagesReport")
   @Authenticated
   l<BusinesssFillingUploadPicResponse> updateCommercialImagesReport(@Body String body);

   @POST("ams/appPort/shopReport/ylReport")
   @Authenticated
   l<BusinessFillingReportResponse> ylReport(@Body String body);

   @POST("ams/appPort/shopReport/getYlReportMessage")
   @Authenticated
   l<BusinessFillingStatusResponse> getYlReportMessage(@Body String body);

   @POST("ams/appPort/appMerchantCoupon/list")
   @Authenticated
   l<RedPacketListResponse> listMerchantCoupons(@Body String body);

   @POST("ams/appPort/appMerchantCoupon/detailList")
   @Authenticated
   l<DeductionDetailListResponse> listCouponDetails(@Body String body);

   @POST("ams/appPort/merScore/selectMerScoreInfo")
   @Authenticated
   l<IntegralResponse> selectMerScoreInfo(@Body String body);

   @POST("ams/appPort/merScore/selectMerScoreDetailList")
   @Authenticated
   l<SelectMerScoreDetailListResponse> selectMerScoreDetailList(@Body String body);

   @POST("ams/appPort/merScore/selectRulesInfo")
   @Authenticated
   l<RulesResponse> selectRulesInfo(@Body String body);

   /**
    * getTicketStatus below hits a different route but decodes into the same LotteryTicketResponse.
    */
   @POST("ams/appPort/ticket/openStatus")
   @Authenticated
   l<LotteryTicketResponse> getTicketOpenStatus(@Body String body);

   @POST("ams/appPort/ticket/ticketOpenStatus")
   @Authenticated
   l<LotteryTicketResponse> getTicketStatus(@Body String body);

   /**
    * Face-live flow routes: channel number, then token, then auth, each with its own response
    * type.
    */
   @POST("ams/appPort/faceDetectAuth/liveChannelNo")
   @Authenticated
   l<AuthFaceLiveChannelResponse> liveChannelNo(@Body String body);

   @POST("ams/appPort/faceDetectAuth/liveGetToken")
   @Authenticated
   l<AuthFaceLiveTokenResponse> liveGetToken(@Body String body);

   @POST("ams/appPort/faceDetectAuth/liveAuth")
   @Authenticated
   l<AuthFaceLiveAuthResponse> liveAuth(@Body String body);

   @POST("ams/appPort/faceDetectAuth/authInfo")
   @Authenticated
   l<String> authInfo(@Body String body);

   @POST("ams/appPort/shop/withdraw/getAccountInfo")
   @Authenticated
   l<AccountInfoResponse> getAccountInfo(@Body String body);

   /**
    * Pre-check step whose AccountInfoPreResponse comes before withdrawCash, which returns only a
    * raw String.
    */
   @POST("ams/appPort/shop/withdraw/withdrawCashPre")
   @Authenticated
   l<AccountInfoPreResponse> withdrawCashPre(@Body String body);

   @POST("ams/appPort/shop/withdraw/withdrawCash")
   @Authenticated
   l<String> withdrawCash(@Body String body);

   /**
    * initialPayPwd and resetPayPwd are separate routes; checkPayPwd is the only one that returns a
    * typed status.
    */
   @POST("ams/appPort/initialPayPwd")
   @Authenticated
   l<String> initialPayPwd(@Body String body);

   @POST("ams/appPort/resetPayPwd")
   @Authenticated
   l<String> resetPayPwd(@Body String body);

   @POST("ams/appPort/shop/withdraw/checkPayPwd")
   @Authenticated
   l<CheckPayStatusResponse> checkPayPwd(@Body String body);

   /**
    * The list call returns DayBookResponse, and the detail by id returns WithdrawInfoResponse.
    */
   @POST("ams/appPort/cashBack/getShopBillList")
   @Authenticated
   l<DayBookResponse> getShopBillList(@Body String body);

   @POST("ams/appPort/cashBack/getShopBillInfoById")
   @Authenticated
   l<WithdrawInfoResponse> getShopBillInfoById(@Body String body);
}
