/*
 * Declares the shop's asynchronous data calls: profile, registration address, member state,
 * insurance channel, flash pay, business filing, verification status and OCR upload. Every method
 * takes only a shop id and returns nothing, so each result reaches the caller through the
 * PosListener it passes. Calls typed with String yield raw text rather than a parsed response.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.BusinessFillingReportResponse;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;
import com.talnevel.welriren.data.response.FlashPayResponse;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.ShopInfoResponse;
import com.talnevel.welriren.data.response.ShopMembersStateResponse;
import com.talnevel.welriren.data.response.ShopRegisterAddressResponse;
import com.talnevel.welriren.data.response.UploadOcrImageResponse;

public interface ShopApi {
    /**
     * Text calls hand back an unparsed String, so the caller must interpret it.
     */
    void fetchShopText(String shopId, PosListener<String> response);

    void fetchShopInfo(String shopId, PosListener<ShopInfoResponse> response);

    void fetchShopRegisterAddress(String shopId, PosListener<ShopRegisterAddressResponse> response);

    void fetchShopMembersState(String shopId, PosListener<ShopMembersStateResponse> response);

    void fetchShopSettingText(String shopId, PosListener<String> response);

    void fetchInsuranceChannel(String shopId, PosListener<InsuranceChannelResponse> response);

    void fetchFlashPayInfo(String shopId, PosListener<FlashPayResponse> response);

    void submitShopText(String shopId, PosListener<String> response);

    void fetchBusinessFillingReport(String shopId, PosListener<BusinessFillingReportResponse> response);

    void fetchBusinessFillingStatus(String shopId, PosListener<BusinessFillingStatusResponse> response);

    /**
     * Three separate status calls here share AuthFaceStatusResponse, the same type that
     * AuthVerifyApi.fetchAuthStatus delivers, so one handler can read any of them.
     */
    void fetchShopAuthStatus(String shopId, PosListener<AuthFaceStatusResponse> response);

    void uploadOcrImage(String shopId, PosListener<UploadOcrImageResponse> response);

    void fetchShopFaceStatus(String shopId, PosListener<AuthFaceStatusResponse> response);

    void fetchShopVerifyStatus(String shopId, PosListener<AuthFaceStatusResponse> response);
}
