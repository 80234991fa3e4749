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
 * Contract for the document and shop photo upload step, covering ID sides, hand-held photo, shop
 * picture, face check and OCR.
 */
public interface RegisterUploadContract {
    interface UploadView extends BaseView {

        void onUploadStart();

        void onUploadSuccess();

        void showUploadResult(AuthUploadPicResponse result);

        void onFaceCheckStart();

        void onFaceCheckSuccess();

        void showFaceCheckResult(AuthFaceStatusResponse result);

        void setSubmitEnabled(boolean enabled);

        void showUploadedPic(String uri, String type);

        void showOcrResult(Bitmap uri, UploadOcrImageResponse result);

        void showFaceStatus(AuthFaceStatusResponse result);
    }

    interface UploadPresenter {

        void uploadFront(String uri);

        void uploadBack(String uri);

        void checkFace(String params);

        void uploadHand(String uri);

        void uploadShopPic(String uri);

        /**
         * The callback receives a String once the upload finishes; the implementation decides what
         * that string is.
         */
        void uploadAndCallback(String uri, Function1<? super String, Unit> back);

        /**
         * Reports the face check status through the callback instead of through the view.
         */
        void checkFaceStatus(Function1<? super AuthFaceStatusResponse, Unit> result);

        void uploadAndThen(String uri, Function0<Unit> then);

        void fetchAndThen(String uri, Function0<Unit> then);

        /**
         * Returns the upload state to its start so the flow can begin again.
         */
        void reset();

        void saveOcrResult(String type, String spath);

        void uploadBitmap(String type, Bitmap bitmap);
    }
}
