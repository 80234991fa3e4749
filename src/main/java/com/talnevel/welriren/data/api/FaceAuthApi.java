/*
 * Declares the face liveness steps: choosing a channel, getting a token, starting live
 * authentication and sending the final auth info, all answered through a PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveChannelResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;

public interface FaceAuthApi {
    void fetchFaceLiveChannel(String shopId, PosListener<AuthFaceLiveChannelResponse> response);

    void fetchFaceLiveToken(String shopId, PosListener<AuthFaceLiveTokenResponse> response);

    /**
     * Unlike the two fetches above, this call and the next take a prepared request string instead
     * of a shop id.
     */
    void startFaceLiveAuth(String liveAuthRequest, PosListener<AuthFaceLiveAuthResponse> response);

    void sendFaceAuthInfo(String authRequest, PosListener<String> response);
}
