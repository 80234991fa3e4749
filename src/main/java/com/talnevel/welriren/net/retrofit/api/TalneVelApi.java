/*
 * Declares the app's back-end endpoints for Retrofit, which turns each annotated method into a
 * POST of a caller-built String body to a path under the base URL of the Retrofit instance
 * ApiCreator uses. TalneVelApiProvider builds that proxy once and hands it out, and callers
 * subscribe to the returned Observable to send the request. Typed results rely on the converters
 * registered on that instance, while String results leave decoding to the caller. Several routes
 * appear twice or share one response class, so a change to a path or class can reach more than one
 * method.
 */
package com.talnevel.welriren.net.retrofit.api;

import io.reactivex.Observable;

import com.talnevel.baselib.net.XmlResponse;
import com.talnevel.baselib.protocol.EposProtocol;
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
 * Every endpoint posts a raw String body and returns an Rx stream; endpoints marked XmlResponse
 * are handled by the base library's authenticated path, and the rest are sent without that marker.
 */
public interface TalneVelApi {
   /**
    * Like every path here, this one has no leading slash, so Retrofit resolves it under the base
    * URL's own path. A leading slash would drop that path and resolve from the host root instead.
    */
   @POST("ams/appPort/updatePhoneVersion")
   @XmlResponse
   Observable<VersionInfoResponse> updatePhoneVersion(@Body String body);

   /**
    * Typed as VersionConfigResponse rather than the VersionInfoResponse of the update call above,
    * so the two version calls decode into separate classes.
    */
   @POST("ams/appPort/queryOdVersionConfig")
   @XmlResponse
   Observable<VersionConfigResponse> queryOdVersionConfig(@Body String body);

   /**
    * No XmlResponse marker and a raw String result, so the caller parses the reply itself.
    */
   @POST("ams/appPort/checkPhone")
   Observable<String> checkPhone(@Body String body);

   /**
    * Part of the unmarked block that runs through forgetPassword, in which every method returns
    * String. A change in reply format must therefore be handled at each call site rather than in a
    * response class.
    */
   @POST("ams/appPort/sendValidatorCodeSms")
   Observable<String> sendValidatorCodeSms(@Body String body);

   @POST("ams/appPort/userRegister")
   Observable<String> userRegister(@Body String body);

   @POST("ams/appPort/getTokenId")
   Observable<String> getTokenId(@Body String body);

   /**
    * The method is named modifyPassword but the path segment reads modfiyPassword. Only the
    * annotation string is sent, so renaming the method leaves the request unchanged.
    */
   @POST("ams/appPort/modfiyPassword")
   Observable<String> modifyPassword(@Body String body);

   @POST("ams/appPort/checkValidatorCode")
   Observable<String> checkValidatorCode(@Body String body);

   @POST("ams/appPort/forgetPassword")
   Observable<String> forgetPassword(@Body String body);

   /**
    * Login carries the XmlResponse marker even though it is the call that starts a session.
    */
   @POST("ams/appPort/appLogin")
   @XmlResponse
   Observable<LoginResponse> appLogin(@Body String body);

   /**
    * Logout has no XmlResponse marker, unlike most session calls.
    */
   @POST("ams/appPort/appLoginOut")
   Observable<String> appLoginOut(@Body String body);

   @POST("ams/appPort/queryShopInfo")
   @XmlResponse
   Observable<ShopInfoResponse> queryShopInfo(@Body String body);

   /**
    * The method name and the path differ (getShopRegisterAddress versus dzg/getShopAddress), so a
    * search for the server route must use the path string.
    */
   @POST("ams/appPort/dzg/getShopAddress")
   @XmlResponse
   Observable<ShopRegisterAddressResponse> getShopRegisterAddress(@Body String body);

   @POST("ams/appPort/dzg/shopTradeAddress")
   Observable<String> shopTradeAddress(@Body String body);

   @POST("ams/appPort/bankCardRecognition")
   Observable<String> bankCardRecognition(@Body String body);

   @POST("ams/appPort/addRnImage")
   @XmlResponse
   Observable<AuthUploadPicResponse> addRnImage(@Body String body);

   @POST("ams/appPort/saveCoordInfo")
   Observable<String> saveCoordInfo(@Body String body);

   @POST("ams/appPort/selectDynamicMessage")
   @XmlResponse
   Observable<MarqueeTextResponse> selectDynamicMessage(@Body String body);

   @POST("ams/appPort/advertisement/getAdvertisement")
   @XmlResponse
   Observable<MainAdvertisingResponse> getAdvertisement(@Body String body);

   @POST("ams/appPort/queryBanners")
   @XmlResponse
   Observable<BannerAdsResponse> queryBanners(@Body String body);

   @POST("ams/appPort/msg/getPushSystemMsg")
   @XmlResponse
   Observable<InnerMessageResponse> getPushSystemMsg(@Body String body);

   @POST("ams/appPort/scanpay/isOpenScan")
   @XmlResponse
   Observable<PayMentTypeResponse> isOpenScan(@Body String body);

   @POST("ams/appPort/scanpay/getScanMcc")
   @XmlResponse
   Observable<MccResponse> getScanMcc(@Body String body);

   /**
    * Marked XmlResponse yet typed Observable<String>, so no response class describes this reply
    * and callers handle the raw text. scanpayReportNew further down follows the same pattern.
    */
   @POST("ams/appPort/scanpay/scanpayReport")
   @XmlResponse
   Observable<String> scanpayReport(@Body String body);

   @POST("ams/appPort/scanpay/getScanPayReportRecord")
   @XmlResponse
   Observable<InformationReturnResponse> getScanPayReportRecord(@Body String body);

   /**
    * The Insurance paths spell their segments shopSwithc, updateShopSwithc and insOdSwithc, while
    * the methods say Switch. Retrofit sends the annotation text verbatim and case-sensitively, so
    * keep these strings as they are unless the server routes change too.
    */
   @POST("ams/appPort/Insurance/shopSwithc")
   @XmlResponse
   Observable<InsuranceChannelResponse> getShopSwitch(@Body String body);

   @POST("ams/appPort/Insurance/findInsOrder")
   @XmlResponse
   Observable<InsuranceDetailsResponse> findInsOrder(@Body String body);

   /**
    * Returns String despite the marker, unlike its read counterpart getShopSwitch, which decodes
    * into InsuranceChannelResponse.
    */
   @POST("ams/appPort/Insurance/updateShopSwithc")
   @XmlResponse
   Observable<String> updateShopSwitch(@Body String body);

   @POST("ams/appPort/Insurance/insOdSwithc")
   @XmlResponse
   Observable<InsuranceSwitchResponse> getInsOrderSwitch(@Body String body);

   @POST("ams/appPort/shareUrl")
   @XmlResponse
   Observable<ShareResponse> shareUrl(@Body String body);

   @POST("ams/appPort/shopTermNo/shopSelectTermNo")
   @XmlResponse
   Observable<MerchantInfo2Response> shopSelectTermNo(@Body String body);

   @POST("ams/appPort/shopFeeList/getAllShopFeeList")
   @XmlResponse
   Observable<IndustryListResponse> getAllShopFeeList(@Body String body);

   /**
    * Retrofit's RxJava call adapters return cold Observables, so each subscription posts the order
    * again. A retry or a second subscriber therefore sends a second request.
    */
   @POST("ams/appPort/generateOrder")
   Observable<String> generateOrder(@Body String body);

   @POST("ams/appPort/queryShopFeeInfo")
   @XmlResponse
   Observable<ShopRateResponse> queryShopFeeInfo(@Body String body);

   @POST("ams/appPort/cloudQuickPayParameter")
   Observable<String> cloudQuickPayParameter(@Body String body);

   @POST("ams/appPort/getShopRateDisplay")
   @XmlResponse
   Observable<MerchantRateResponse> getShopRateDisplay(@Body String body);

   @POST("ams/appPort/Insurance/fraudCardCost")
   @XmlResponse
   Observable<BuySecurityResponse> fraudCardCost(@Body String body);

   @POST("ams/appPort/signInTrans")
   Observable<String> signInTrans(@Body String body);

   /**
    * Uses the rms prefix instead of ams, so it resolves to a different path root under the same
    * base URL. The other rms calls are quickPayNotBindCardConsumeTrans and
    * acceptConsumeTransWithOrder.
    */
   @POST("rms/appPort/convenienceTrade")
   Observable<String> convenienceTrade(@Body String body);

   @POST("ams/appPort/queryBankBalance")
   Observable<String> queryBankBalance(@Body String body);

   /**
    * Also under rms. Nothing is sent until subscription, and subscribing again repeats the consume
    * request.
    */
   @POST("rms/appPort/quickPayNotBindCardConsumeTrans")
   Observable<String> quickPayNotBindCardConsumeTrans(@Body String body);

   @POST("rms/appPort/acceptConsumeTransWithOrder")
   Observable<String> acceptConsumeTransWithOrder(@Body String body);

   @POST("ams/appPort/realNameAuthTwo")
   Observable<String> realNameAuthTwo(@Body String body);

   @POST("ams/appPort/dzg/shopMembersState")
   @XmlResponse
   Observable<ShopMembersStateResponse> shopMembersState(@Body String body);

   /**
    * getProvince and getScanProvince hit different paths but share RegionInfoResponse, so a field
    * added for one reply also appears in the other's model.
    */
   @POST("ams/appPort/getProvince")
   @XmlResponse
   Observable<RegionInfoResponse> getProvince(@Body String body);

   @POST("ams/appPort/getScanProvince")
   @XmlResponse
   Observable<RegionInfoResponse> getScanProvince(@Body String body);

   /**
    * The path segment zgb differs from the dzg segment used by the shop membership and address
    * calls.
    */
   @POST("ams/appPort/zgb/perfectShopInfo")
   Observable<String> perfectShopInfo(@Body String body);

   /**
    * The annotation order is reversed relative to the neighbouring methods. Retrofit reads
    * annotations regardless of order, so the behaviour is the same.
    */
   @XmlResponse
   @POST("ams/appPort/terminalBinding")
   Observable<BindTerminalResponse> terminalBinding(@Body String body);

   /**
    * Unbinding is unmarked and returns String, while binding above is marked and typed, so the two
    * ends of the terminal lifecycle are decoded differently.
    */
   @POST("ams/appPort/terminalUnBinding")
   Observable<String> terminalUnBinding(@Body String body);

   @POST("ams/appPort/myTerminal")
   @XmlResponse
   Observable<MyTerminalResponse> myTerminal(@Body String body);

   @POST("ams/appPort/terminal/getTerminalType")
   @XmlResponse
   Observable<TerminalTypeResponse> getTerminalType(@Body String body);

   /**
    * Typed as TerminalTypeInfo rather than TerminalTypeResponse, so it decodes into a different
    * class from getTerminalType above.
    */
   @POST("ams/appPort/queryAppPosType")
   @XmlResponse
   Observable<TerminalTypeInfo> queryAppPosType(@Body String body);

   @POST("ams/appPort/newBill")
   @XmlResponse
   Observable<DealHistoryResponse> newBill(@Body String body);

   @POST("ams/appPort/newBillDetail")
   @XmlResponse
   Observable<DealDetailResponse> newBillDetail(@Body String body);

   @POST("ams/appPort/dzg/trafficCardInfo")
   @XmlResponse
   Observable<DataRechargeResponse> trafficCardInfo(@Body String body);

   @POST("ams/appPort/dzg/shopDepositState")
   @XmlResponse
   Observable<DealActivityInfoResponse> shopDepositState(@Body String body);

   @POST("ams/appPort/push/messageUnreadCnt")
   @XmlResponse
   Observable<MessageTotalResponse> messageUnreadCnt(@Body String body);

   @POST("ams/appPort/push/messageListInfo")
   @XmlResponse
   Observable<MessageResponse> messageListInfo(@Body String body);

   /**
    * Marking a message read has no marker and returns String, while the unread count and list
    * calls above it are typed.
    */
   @POST("ams/appPort/push/messageRead")
   Observable<String> messageRead(@Body String body);

   /**
    * The same getBankName path is declared again at getBankInfo with BankInfoResponse. Both
    * methods post to one route and differ only in the class the reply is decoded into, so a change
    * to that route affects both.
    */
   @POST("ams/appPort/getBankName")
   @XmlResponse
   Observable<CardAuthOcrResponse> getBankNameOcr(@Body String body);

   @POST("ams/appPort/quickPay/bindDebitAndBankCard")
   Observable<String> bindDebitAndBankCard(@Body String body);

   @POST("ams/appPort/quickPay/myBankList")
   @XmlResponse
   Observable<BankCardRecordResponse> myBankList(@Body String body);

   @POST("ams/appPort/myBankInfo")
   @XmlResponse
   Observable<BankCardListResponse> myBankInfo(@Body String body);

   /**
    * Callers choose between this method and getBankNameOcr by the result class they need; the
    * request itself is identical.
    */
   @POST("ams/appPort/getBankName")
   @XmlResponse
   Observable<BankInfoResponse> getBankInfo(@Body String body);

   /**
    * CommonBaseResponse is shared with modifyXinShanBase and modifyXinShanSettle, so its fields
    * must fit all three replies.
    */
   @POST("ams/appPort/checkBank")
   @XmlResponse
   Observable<CommonBaseResponse> checkBank(@Body String body);

   @POST("ams/appPort/getBankBranchName")
   @XmlResponse
   Observable<BankBranchResponse> getBankBranchName(@Body String body);

   /**
    * bankBinding and bankBindingRetry are identical declarations, with the same path, body and
    * String result. The retry exists only as a separate name for call sites.
    */
   @POST("ams/appPort/bankBinding")
   Observable<String> bankBinding(@Body String body);

   @POST("ams/appPort/bankBinding")
   Observable<String> bankBindingRetry(@Body String body);

   @POST("ams/appPort/device/preChangeActivity")
   @XmlResponse
   Observable<ActivityInfoResponse> preChangeActivity(@Body String body);

   @POST("ams/appPort/device/changeActivity")
   @XmlResponse
   Observable<String> changeActivity(@Body String body);

   @POST("ams/appPort/scanpay/getMerchantImageList")
   @XmlResponse
   Observable<ScanUploadImageListResponse> getMerchantImageList(@Body String body);

   /**
    * BusinesssFillingUploadPicResponse is the result of five calls: uploadMerchantImageFile,
    * uploadSettleMerchantImage, fourElementAuth, uploadAllBankFile and
    * updateCommercialImagesReport. Changing that class changes how all five are decoded.
    */
   @POST("ams/appPort/scanpay/uploadMerchantImageFile")
   @XmlResponse
   Observable<BusinesssFillingUploadPicResponse> uploadMerchantImageFile(@Body String body);

   @POST("ams/appPort/scanpay/uploadSettleMerchantImage")
   @XmlResponse
   Observable<BusinesssFillingUploadPicResponse> uploadSettleMerchantImage(@Body String body);

   @POST("ams/appPort/scanpay/scanpayReportNew")
   @XmlResponse
   Observable<String> scanpayReportNew(@Body String body);

   @POST("ams/appPort/scanpay/fourElementAuth")
   @XmlResponse
   Observable<BusinesssFillingUploadPicResponse> fourElementAuth(@Body String body);

   /**
    * AuthFaceStatusResponse is decoded from four routes: faceAuthedOpen, checkFaceAuthed,
    * ocrOPenAndFaceCloseSwitch and saveShopOCRInfo.
    */
   @POST("ams/appPort/faceDetectAuth/faceAuthedOpen")
   @XmlResponse
   Observable<AuthFaceStatusResponse> faceAuthedOpen(@Body String body);

   @POST("ams/appPort/faceDetectAuth/checkFaceAuthed")
   @XmlResponse
   Observable<AuthFaceStatusResponse> checkFaceAuthed(@Body String body);

   @POST("ams/appPort/uploadOcrImage")
   @XmlResponse
   Observable<UploadOcrImageResponse> uploadOcrImage(@Body String body);

   @POST("ams/appPort/xs/merchant/getXinShanShopInfo")
   @XmlResponse
   Observable<XinShanShopInfoResponse> getXinShanShopInfo(@Body String body);

   @POST("ams/appPort/xs/merchant/fileUpload")
   @XmlResponse
   Observable<FileUploadResponse> fileUpload(@Body String body);

   @POST("ams/appPort/xs/merchant/add")
   @XmlResponse
   Observable<XinShanSubmitResponse> addXinShanMerchant(@Body String body);

   @POST("ams/appPort/bank/fetchMainBank")
   @XmlResponse
   Observable<MainBankInfoResponse> fetchMainBank(@Body String body);

   @POST("ams/appPort/xs/merchant/modify/base")
   @XmlResponse
   Observable<CommonBaseResponse> modifyXinShanBase(@Body String body);

   @POST("ams/appPort/xs/merchant/mercQueryBalance")
   @XmlResponse
   Observable<MerchantBalanceResponse> mercQueryBalance(@Body String body);

   /**
    * scanPay and queryTradeStatus both decode into MerchantQrCodeResponse, so the class read after
    * starting a scan trade is the same one the status query returns.
    */
   @POST("ams/appPort/xs/trade/scanPay")
   @XmlResponse
   Observable<MerchantQrCodeResponse> scanPay(@Body String body);

   @POST("ams/appPort/xs/merchant/modify/settle")
   @XmlResponse
   Observable<CommonBaseResponse> modifyXinShanSettle(@Body String body);

   @POST("ams/appPort/xs/merchant/query")
   @XmlResponse
   Observable<MerchantInfoResponse> queryMerchant(@Body String body);

   /**
    * getXinShanMcc and getScanMcc share MccResponse while hitting different routes.
    */
   @POST("ams/appPort/xs/merchant/getXinShanMcc")
   @XmlResponse
   Observable<MccResponse> getXinShanMcc(@Body String body);

   @POST("ams/appPort/xs/trade/queryTradeRecordList")
   @XmlResponse
   Observable<MerchantBillListResponse> queryTradeRecordList(@Body String body);

   /**
    * The result class is spelled OpenPayStatusResonse, and references must use that exact name.
    */
   @POST("ams/appPort/xs/merchant/updateXinShanOpenPayStatus")
   @XmlResponse
   Observable<OpenPayStatusResonse> updateXinShanOpenPayStatus(@Body String body);

   @POST("ams/appPort/xs/trade/queryTradeStatus")
   @XmlResponse
   Observable<MerchantQrCodeResponse> queryTradeStatus(@Body String body);

   /**
    * The path segment is spelled ocrOPenAndFaceCloseSwitch with a capital P, unlike the method
    * name, and Retrofit sends it verbatim.
    */
   @POST("ams/appPort/faceDetectAuth/ocrOPenAndFaceCloseSwitch")
   @XmlResponse
   Observable<AuthFaceStatusResponse> ocrOpenAndFaceCloseSwitch(@Body String body);

   /**
    * The path has saveShopOCRInfo in capitals, while the method is saveShopOcrInfo.
    */
   @POST("ams/appPort/faceDetectAuth/saveShopOCRInfo")
   @XmlResponse
   Observable<AuthFaceStatusResponse> saveShopOcrInfo(@Body String body);

   /**
    * As with every cold Retrofit Observable, each subscription posts the draw again, so a retry
    * operator on this stream repeats the request.
    */
   @POST("ams/appPort/xs/merchant/draw")
   @XmlResponse
   Observable<DrawResponse> draw(@Body String body);

   /**
    * No XmlResponse marker and a raw String reply, unlike the other upgrade and pay calls.
    */
   @POST("ams/appPort/shopUpgrade/posUpgradePay")
   Observable<String> posUpgradePay(@Body String body);

   /**
    * The ysf pair differs: getYsfconfig decodes into FlashPayResponse, while oneClickCardBinding
    * below returns String despite its marker.
    */
   @POST("ams/appPort/ysf/getYsfconfig")
   @XmlResponse
   Observable<FlashPayResponse> getYsfconfig(@Body String body);

   @POST("ams/appPort/ysf/oneClickCardBinding")
   @XmlResponse
   Observable<String> oneClickCardBinding(@Body String body);

   @POST("ams/appPort/shopReport/uploadAllBankFile")
   @XmlResponse
   Observable<BusinesssFillingUploadPicResponse> uploadAllBankFile(@Body String body);

   @POST("ams/appPort/shopReport/updateCommercialImagesReport")
   @XmlResponse
   Observable<BusinesssFillingUploadPicResponse> updateCommercialImagesReport(@Body String body);

   /**
    * ylReport decodes into BusinessFillingReportResponse and getYlReportMessage into
    * BusinessFillingStatusResponse, so the two shopReport calls do not share a result model.
    */
   @POST("ams/appPort/shopReport/ylReport")
   @XmlResponse
   Observable<BusinessFillingReportResponse> ylReport(@Body String body);

   @POST("ams/appPort/shopReport/getYlReportMessage")
   @XmlResponse
   Observable<BusinessFillingStatusResponse> getYlReportMessage(@Body String body);

   /**
    * The method names here differ from the bare path endings list and detailList.
    */
   @POST("ams/appPort/appMerchantCoupon/list")
   @XmlResponse
   Observable<RedPacketListResponse> listMerchantCoupons(@Body String body);

   @POST("ams/appPort/appMerchantCoupon/detailList")
   @XmlResponse
   Observable<DeductionDetailListResponse> listCouponDetails(@Body String body);

   /**
    * The three merScore calls each decode into their own class: IntegralResponse,
    * SelectMerScoreDetailListResponse and RulesResponse.
    */
   @POST("ams/appPort/merScore/selectMerScoreInfo")
   @XmlResponse
   Observable<IntegralResponse> selectMerScoreInfo(@Body String body);

   @POST("ams/appPort/merScore/selectMerScoreDetailList")
   @XmlResponse
   Observable<SelectMerScoreDetailListResponse> selectMerScoreDetailList(@Body String body);

   @POST("ams/appPort/merScore/selectRulesInfo")
   @XmlResponse
   Observable<RulesResponse> selectRulesInfo(@Body String body);

   /**
    * openStatus and ticketOpenStatus are two routes with one result class, LotteryTicketResponse.
    * getTicketStatus maps to the second route, not to a path called ticketStatus.
    */
   @POST("ams/appPort/ticket/openStatus")
   @XmlResponse
   Observable<LotteryTicketResponse> getTicketOpenStatus(@Body String body);

   @POST("ams/appPort/ticket/ticketOpenStatus")
   @XmlResponse
   Observable<LotteryTicketResponse> getTicketStatus(@Body String body);

   /**
    * The three live calls each have their own response class, and authInfo after them returns
    * String although it is marked.
    */
   @POST("ams/appPort/faceDetectAuth/liveChannelNo")
   @XmlResponse
   Observable<AuthFaceLiveChannelResponse> liveChannelNo(@Body String body);

   @POST("ams/appPort/faceDetectAuth/liveGetToken")
   @XmlResponse
   Observable<AuthFaceLiveTokenResponse> liveGetToken(@Body String body);

   @POST("ams/appPort/faceDetectAuth/liveAuth")
   @XmlResponse
   Observable<AuthFaceLiveAuthResponse> liveAuth(@Body String body);

   @POST("ams/appPort/faceDetectAuth/authInfo")
   @XmlResponse
   Observable<String> authInfo(@Body String body);

   /**
    * Four calls sit under shop/withdraw: this one, withdrawCashPre, withdrawCash and checkPayPwd.
    * Of these, only withdrawCash returns String.
    */
   @POST("ams/appPort/shop/withdraw/getAccountInfo")
   @XmlResponse
   Observable<AccountInfoResponse> getAccountInfo(@Body String body);

   @POST("ams/appPort/shop/withdraw/withdrawCashPre")
   @XmlResponse
   Observable<AccountInfoPreResponse> withdrawCashPre(@Body String body);

   /**
    * Resubscribing to this cold Observable posts the withdrawal again.
    */
   @POST("ams/appPort/shop/withdraw/withdrawCash")
   @XmlResponse
   Observable<String> withdrawCash(@Body String body);

   /**
    * initialPayPwd and resetPayPwd sit directly under appPort rather than under shop/withdraw,
    * where checkPayPwd is, and both return String.
    */
   @POST("ams/appPort/initialPayPwd")
   @XmlResponse
   Observable<String> initialPayPwd(@Body String body);

   @POST("ams/appPort/resetPayPwd")
   @XmlResponse
   Observable<String> resetPayPwd(@Body String body);

   @POST("ams/appPort/shop/withdraw/checkPayPwd")
   @XmlResponse
   Observable<CheckPayStatusResponse> checkPayPwd(@Body String body);

   /**
    * getShopBillList decodes into DayBookResponse and getShopBillInfoById into
    * WithdrawInfoResponse; both sit under cashBack.
    */
   @POST("ams/appPort/cashBack/getShopBillList")
   @XmlResponse
   Observable<DayBookResponse> getShopBillList(@Body String body);

   /**
    * Like every method here, this one carries no Header, Query or Path parameters, so everything
    * the server needs travels inside the String body.
    */
   @POST("ams/appPort/cashBack/getShopBillInfoById")
   @XmlResponse
   Observable<WithdrawInfoResponse> getShopBillInfoById(@Body String body);
}
