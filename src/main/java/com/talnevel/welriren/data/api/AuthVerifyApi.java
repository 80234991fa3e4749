/*
 * Declares the asynchronous calls for verifying a shop's identity, from getting a token and status
 * through card recognition and picture upload. Every method takes only a shop id and returns
 * nothing, so each outcome reaches the caller through the PosListener it passes.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;

public interface AuthVerifyApi {
    /**
     * The token arrives as a plain String, not as a typed response object.
     */
    void fetchAuthToken(String shopId, PosListener<String> response);

    void fetchAuthStatus(String shopId, PosListener<AuthFaceStatusResponse> response);

    void submitAuthText(String shopId, PosListener<String> response);

    void recognizeCardOcr(String shopId, PosListener<CardAuthOcrResponse> response);

    void fetchAuthRecord(String shopId, PosListener<String> response);

    void uploadAuthPic(String shopId, PosListener<AuthUploadPicResponse> response);
}
