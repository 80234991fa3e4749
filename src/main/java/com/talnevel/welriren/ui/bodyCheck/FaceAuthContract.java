/*
 * Defines what a face-liveness screen must handle from its presenter: a token arriving, a channel
 * number, an authentication result with its token, and whether sending the auth data succeeded or
 * failed.
 */
package com.talnevel.welriren.ui.bodyCheck;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;

public final class FaceAuthContract {

    public interface FaceAuthView extends BaseView {
        /**
         * 接口请求回调
         */
        void onTokenReceived(AuthFaceLiveTokenResponse data);

        void setChannel(String data);

        void onAuthSuccess(AuthFaceLiveAuthResponse result, String token);


        void onSendSuccess();
        void onSendError();
    }
}
