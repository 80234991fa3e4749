package com.talnevel.welriren.ui.account.register;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.AuthFaceStatusResponse;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.UploadOcrImageResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Contract for the real-name step after registration: ID and credit card recognition, ID photo
 * upload with OCR, face check status, the shop and legal-person submissions and the login that
 * follows them.
 */
public interface RegisterUploadContract {
    interface UploadView extends BaseView {

        /**
         * Fills in the values the platform already holds for this shop.
         */
        void fillAuthInfo(AuthFaceStatusResponse result);

        void onFaceAuthPassed(AuthFaceStatusResponse result);

        void onIdPicUploaded(AuthUploadPicResponse result);

        void onCreditCardChecked(String cardType, String cardNumber);

        /**
         * The basic information passed verification; the shop information is saved next.
         */
        void requestSaveShopInfo();

        void onSaveSuccess();

        void onOcrResult(Bitmap bitmap, UploadOcrImageResponse result);

        void onAccountUnavailable();

        void onAccountFrozen();

        /**
         * False when the account's bound device is not supported.
         */
        void onAccountBindCheck(boolean pass);
    }

    interface UploadPresenter {

        void recognizeIdCard(String params);

        void recognizeCreditCard(String params);

        void verifyBasicInfo(String params);

        void saveShopInfo(String params);

        void checkAuthStatus(String params);

        void checkFaceAuthStatus();

        /**
         * Reports the face check switch through the callback instead of through the view.
         */
        void queryFaceAuthSwitch(Function1<? super AuthFaceStatusResponse, Unit> block);

        void verifyRealName(String params, Function0<Unit> then);

        void submitLegalPersonInfo(String params, Function0<Unit> then);

        /**
         * The callback receives the TOKENID of the reply.
         */
        void requestLoginToken(String params, Function1<? super String, Unit> block);

        void login(String params, String pwd);

        void uploadOcrImage(String params, Bitmap bitmap);
    }
}
