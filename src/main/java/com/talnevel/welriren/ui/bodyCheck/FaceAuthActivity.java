/*
 * Runs a face verification screen. Once the user has ticked the agreement and granted camera and
 * storage permissions, it either drives the MegLive liveness SDK or hands off to
 * EnvironmentCheckActivity, depending on the channel that FaceAuthPresenter reported. On the SDK
 * route the data passes through several steps in order: a token request, then pre-detection in
 * onTokenReceived, then detection started from onPreFinish, then the face result submitted from
 * onDetectFinish, and finally the liveness images, which onAuthSuccess extracts and sendLiveAuth
 * uploads. Every server request is a string that ShopApi builds from the session's shop id. When
 * the screen was opened from UploadShopInfoActivity, the fields of the parcelled UploadShopInfo
 * are added to it. The fields channel, bizToken and megLiveManager are filled in along the way, so
 * each later step depends on the earlier ones having run.
 */
package com.talnevel.welriren.ui.bodyCheck;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.meglive_sdk.listener.DetectCallbackWithFile;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.megvii.meglive_sdk.result.LivenessFile;
import com.megvii.meglive_sdk.result.LivenessFileResult;
import com.talnevel.bodychecklib.facefr.core.data.CollectInfoInstance;
import com.talnevel.utilslib.common.DiskCache;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.AuthFaceLiveAuthResponse;
import com.talnevel.welriren.data.response.AuthFaceLiveTokenResponse;
import com.talnevel.welriren.data.display.DebugIpConfig;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.account.register.UploadShopInfo;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.ImageSaveUtils;
import com.talnevel.welriren.widget.dialog.AuthDialog;
import com.talnevel.welriren.widget.dialog.CommonOneButtonDialog;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class FaceAuthActivity extends UenBaseActivity implements
        View.OnClickListener,
        DetectCallbackWithFile,
        PreCallback,
        FaceAuthContract.FaceAuthView,
        EasyPermissions.PermissionCallbacks {
    public static final Companion Companion = new Companion();
    /**
     * Replaced in initData by the "origin_page" extra whenever an intent is present.
     */
    private String originPage = "origin_page_main";
    /**
     * True only when the origin page is exactly "UploadShopInfoActivity". It switches
     * fetchLiveToken, submitFaceAuth and sendLiveAuth to their upload request builders, and it
     * lets onActivityResult submit without tokens.
     */
    private boolean isFromUploadShop;
    /**
     * May stay null, either because the extra was absent or because the screen was not opened from
     * the upload flow. Every field read from it is then passed to the request builders as null.
     */
    private UploadShopInfo uploadInfo;
    /**
     * Filled only by setChannel after fetchChannel answers. While it is null, jumpToBodyCheck
     * takes the EnvironmentCheckActivity route.
     */
    private String channel;
    /**
     * Set only in onTokenReceived, so it stays null on the EnvironmentCheckActivity path. The
     * non-upload branch of submitFaceAuth needs it, so onActivityResult reports a failure then.
     */
    private String bizToken;
    /**
     * Created in init. Each use is guarded by a null check, so calls made before init are silently
     * skipped.
     */
    private FaceAuthPresenter presenter;
    /**
     * Created lazily in jumpToBodyCheck, and only on the SDK channel. While it is null,
     * onTokenReceived and onPreFinish skip their SDK calls. onAuthSuccess then gets no file result
     * and shows the unknown-error toast.
     */
    private MegLiveManager megLiveManager;
    /**
     * Maps a view id, boxed as an Integer key, to the view that findViewById returned for it.
     */
    private HashMap viewCache;
    @Override protected int getLayoutId() {
        return R.layout.activity_face_auth;
    }

    /**
     * With no intent, the defaults stay in place. If the "origin_page" extra is missing,
     * checkExpressionValueIsNotNull throws an IllegalStateException, so any launcher of this
     * screen must always supply it.
     */
    @Override protected void initData() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        String originPageExtra = intent.getStringExtra("origin_page");
        Intrinsics.checkExpressionValueIsNotNull(originPageExtra, "it.getStringExtra(ORIGIN_PAGE)");
        originPage = originPageExtra;

        if (Intrinsics.areEqual(originPage, "UploadShopInfoActivity")) {
            isFromUploadShop = true;
            uploadInfo = intent.getParcelableExtra("origin_upload_info");
        }
    }

    /**
     * The presenter must exist before loadChannel runs, because the channel request goes through
     * it. The title reads "face verification", and the agreement text asks whether the user
     * consents to face recognition by the named app.
     */
    @Override protected void init() {
        presenter = new FaceAuthPresenter(this, this);

        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(tvTitleBarCenter, "tvTitleBarCenter");
        tvTitleBarCenter.setText("人脸验证");

        String appName = getString(R.string.app_name);
        TextView tvAgreement = (TextView) getCachedView(R.id.tvAgreement);
        if (tvAgreement != null) {
            tvAgreement.setText(appName + "将开启人脸识别验证，是否同意？");
        }
        loadChannel();

        setClickListeners();
    }

    private void setClickListeners() {
        Button btnSubmit = (Button) getCachedView(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Only the submit button is handled. A ticked agreement checkbox starts the body check, and
     * anything else opens the consent dialog.
     */
    @Override public void onClick(View view) {
        if (Intrinsics.areEqual(view, (Button) getCachedView(R.id.btn_submit))) {
            AppCompatCheckBox cbAgreement = (AppCompatCheckBox) getCachedView(R.id.cbAgreement);
            if (cbAgreement != null && cbAgreement.isChecked()) {
                jumpToBodyCheck();
            } else {
                showDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its yes button only dismisses it. The user must still
     * tick the checkbox and press submit again to go on.
     */
    private void showDialog() {
        AuthDialog dialog = AuthDialog.AuthDialogFactory.newInstance();
        dialog.show(getSupportFragmentManager(), "AuthDialog");
        dialog.setCancelable(false);
        dialog.setOnYesClickListener(new DismissAuthDialog(dialog));
    }

    /**
     * Gives JumpToBodyCheckAction a way to reach the private jumpToBodyCheck.
     */
    public static final void launchBodyCheck(FaceAuthActivity bodyCheck) {
        bodyCheck.jumpToBodyCheck();
    }

    /**
     * With no shop id in the session, no channel request is sent, and channel stays null.
     */
    private void loadChannel() {
        ShopSession session = ShopSession.INSTANCE;
        String shopId = session.getShopId();
        if (shopId == null) {
            return;
        }

        com.h.a.Logger.d("FaceAuthActivity", "liveChannelNo" + shopId);

        // The request string comes from queryShopInfo, the same builder fetchLiveToken uses for
        // its non-upload token request.
        String liveChannelNo =
                UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(shopId);

        FaceAuthPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.fetchChannel(liveChannelNo);
        }
    }

    /**
     * Called back by the presenter with the fetched channel. The parameter check throws on null,
     * so channel only ever moves from null to a real value.
     */
    @Override public void setChannel(String channel) {
        Intrinsics.checkParameterIsNotNull(channel, "channel");
        this.channel = channel;
    }

    /**
     * EasyPermissions runs a method annotated with request code 1001 again once every permission
     * for that code is granted. This is how the flow resumes after the system prompt, since
     * onPermissionsGranted does nothing.
     */
    @AfterPermissionGranted(1001) private void jumpToBodyCheck() {
        String[] perms = {
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Only the exact string "KSKJ001" uses the SDK. Any other value, null included, starts
            // EnvironmentCheckActivity with request code 1003, the only code that onActivityResult
            // acts on.
            if (Intrinsics.areEqual(channel, "KSKJ001")) {
                if (megLiveManager == null) {
                    megLiveManager = MegLiveManager.getInstance();
                }
                MegLiveManager megLiveManager = this.megLiveManager;
                if (megLiveManager != null) {
                    // The SDK manager is set up with the app's package name before any token is
                    // requested, so onTokenReceived finds it ready.
                    megLiveManager.setManifestPack(this, "com.talnevel.welriren");
                }
                fetchLiveToken();
            } else {
                com.h.a.Logger.d("FaceAuthActivity", "startActivityForResult");
                AnkoInternals.internalStartActivityForResult(this, EnvironmentCheckActivity.class, 1003,
                                    new Pair[0]);
            }
        } else {
            // The same request code 1001 ties the answer back to this annotated method.
            String cameraAndStorage = getString(R.string.rationale_camera_storage);
            EasyPermissions.requestPermissions(this, cameraAndStorage, 1001, perms);
        }
    }

    /**
     * Results for any other request code, or any code other than RESULT_OK, only reach the
     * superclass. In the upload flow, submitFaceAuth still runs when no token was collected,
     * passing a null faceToken.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            String megliveId = null;
            CollectInfoInstance collectInfoInstance = CollectInfoInstance.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(collectInfoInstance, "CollectInfoInstance.getInstance()");
            if (collectInfoInstance.hasToken()) {
                CollectInfoInstance collectInfoInstance2 = CollectInfoInstance.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(collectInfoInstance2, "CollectInfoInstance.getInstance()");
                megliveId = collectInfoInstance2.getToken();
            }
            // megliveId stays null when no token was collected. Outside the upload flow, a
            // missing megliveId or bizToken is reported as a failure. The empty string stands
            // for the video key, which this path does not produce.
            if (!isFromUploadShop && (megliveId == null || bizToken == null)) {
                onSendError();
                return;
            }
            submitFaceAuth(megliveId, "");
        }
    }

    /**
     * Builds the token request for the SDK route, and the presenter answers through
     * onTokenReceived. In the upload branch a missing shop id throws a NullPointerException
     * through throwNpe. In the other branch it simply returns, leaving bizToken null.
     */
    private void fetchLiveToken() {
        if (isFromUploadShop) {
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            if (shopId == null) {
                Intrinsics.throwNpe();
            }
            UploadShopInfo uploadShopInfo = uploadInfo;
            String address = uploadShopInfo != null ? uploadShopInfo.getAddress() : null;
            UploadShopInfo uploadShopInfo2 = uploadInfo;
            String district = uploadShopInfo2 != null ? uploadShopInfo2.getCounty() : null;
            UploadShopInfo uploadShopInfo3 = uploadInfo;
            String city = uploadShopInfo3 != null ? uploadShopInfo3.getCity() : null;
            UploadShopInfo uploadShopInfo4 = uploadInfo;
            String provice = uploadShopInfo4 != null ? uploadShopInfo4.getProvince() : null;
            UploadShopInfo uploadShopInfo5 = uploadInfo;
            String acctName = uploadShopInfo5 != null ? uploadShopInfo5.getAcctName() : null;
            UploadShopInfo uploadShopInfo6 = uploadInfo;
            String bankCard = uploadShopInfo6 != null ? uploadShopInfo6.getCardNo() : null;
            UploadShopInfo uploadShopInfo7 = uploadInfo;
            String idNumber = uploadShopInfo7 != null ? uploadShopInfo7.getIdNumber() : null;
            UploadShopInfo uploadShopInfo8 = uploadInfo;
            String resMobile = uploadShopInfo8 != null ? uploadShopInfo8.getAcctPhone() : null;
            UploadShopInfo uploadShopInfo9 = uploadInfo;
            String acctMobile = uploadShopInfo9 != null ? uploadShopInfo9.getPhoneNumber() : null;
            UploadShopInfo uploadShopInfo10 = uploadInfo;
            String identityBeforePic = uploadShopInfo10 != null ? uploadShopInfo10.getLegalPicFront() : null;
            UploadShopInfo uploadShopInfo11 = uploadInfo;
            String identityAfterPic = uploadShopInfo11 != null ? uploadShopInfo11.getLegalPicBack() : null;
            UploadShopInfo uploadShopInfo12 = uploadInfo;
            String period = uploadShopInfo12 != null ? uploadShopInfo12.getIdValidityPeriod() : null;
            UploadShopInfo uploadShopInfo13 = uploadInfo;
            // Passes "ams" followed by 13 upload fields in the order the builder takes them. Note
            // that resMobile carries getAcctPhone and acctMobile carries getPhoneNumber.
            // submitFaceCheck receives the same fields in the same order.
            String authRequest = paramService.updateLegalInfo(shopId, "ams", address, district, city,
                                                              provice, acctName, bankCard, idNumber,
                                                              resMobile, acctMobile,
                                                              identityBeforePic, identityAfterPic,
                                                              period,
                                                              uploadShopInfo13 != null ? uploadShopInfo13.getIdCardAddress() : null);
            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.fetchToken(authRequest);
            }
        } else {
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            if (shopId == null) {
                return;
            }
            // This is the same request string that loadChannel sends to fetchChannel.
            String authRequest =
                    UenParamServiceProvider.INSTANCE.getParamService().queryShopInfo(shopId);
            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.fetchToken(authRequest);
            }
        }
    }

    @Override public void onTokenReceived(AuthFaceLiveTokenResponse response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        bizToken = response.getBizToken();
        MegLiveManager megLiveManager = this.megLiveManager;
        if (megLiveManager != null) {
            // A debug face service saved in the cache takes the place of the face service's address.
            DebugIpConfig debugFace = (DebugIpConfig) DiskCache.getInstance(getApplicationContext()).getObject("debug_face");
            megLiveManager.preDetect(this, bizToken, "zh", debugFace == null ? "https://api.megvii.com"
                    : "http://" + debugFace.getIp() + ":" + debugFace.getAms(), this);
        }
    }

    /**
     * Reached from onDetectFinish on SDK success and from onActivityResult on the
     * environment-check route. The presenter answers through onAuthSuccess or onSendError. The
     * loading dialog is posted to the button's handler and appears 500 ms after this call.
     */
    private void submitFaceAuth(String faceToken, String videoKey) {
        final Button btnSubmit = (Button) getCachedView(R.id.btn_submit);
        btnSubmit.postDelayed(new Runnable() {
            public final void run() {
                // Loading dialog with its default message and cancel setting
                UenBaseActivity.showLoadingDialogDefault(FaceAuthActivity.this, null, false, 3, null);
            }
        }, 500);
        // The upload branch passes faceToken and bizToken through even when they are null. The
        // other branch throws a NullPointerException if the shop id is present but either token is
        // missing.
        if (isFromUploadShop) {
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            if (shopId == null) {
                Intrinsics.throwNpe();
            }
            String currentBizToken = bizToken;
            UploadShopInfo uploadShopInfo = uploadInfo;
            String address = uploadShopInfo != null ? uploadShopInfo.getAddress() : null;
            UploadShopInfo uploadShopInfo2 = uploadInfo;
            String district = uploadShopInfo2 != null ? uploadShopInfo2.getCounty() : null;
            UploadShopInfo uploadShopInfo3 = uploadInfo;
            String city = uploadShopInfo3 != null ? uploadShopInfo3.getCity() : null;
            UploadShopInfo uploadShopInfo4 = uploadInfo;
            String provice = uploadShopInfo4 != null ? uploadShopInfo4.getProvince() : null;
            UploadShopInfo uploadShopInfo5 = uploadInfo;
            String acctName = uploadShopInfo5 != null ? uploadShopInfo5.getAcctName() : null;
            UploadShopInfo uploadShopInfo6 = uploadInfo;
            String bankCard = uploadShopInfo6 != null ? uploadShopInfo6.getCardNo() : null;
            UploadShopInfo uploadShopInfo7 = uploadInfo;
            String idNumber = uploadShopInfo7 != null ? uploadShopInfo7.getIdNumber() : null;
            UploadShopInfo uploadShopInfo8 = uploadInfo;
            String resMobile = uploadShopInfo8 != null ? uploadShopInfo8.getAcctPhone() : null;
            UploadShopInfo uploadShopInfo9 = uploadInfo;
            String acctMobile = uploadShopInfo9 != null ? uploadShopInfo9.getPhoneNumber() : null;
            UploadShopInfo uploadShopInfo10 = uploadInfo;
            String identityBeforePic = uploadShopInfo10 != null ? uploadShopInfo10.getLegalPicFront() : null;
            UploadShopInfo uploadShopInfo11 = uploadInfo;
            String identityAfterPic = uploadShopInfo11 != null ? uploadShopInfo11.getLegalPicBack() : null;
            UploadShopInfo uploadShopInfo12 = uploadInfo;
            String period = uploadShopInfo12 != null ? uploadShopInfo12.getIdValidityPeriod() : null;
            UploadShopInfo uploadShopInfo13 = uploadInfo;
            String authRequest =
                    paramService.submitFaceCheck(shopId, faceToken, currentBizToken, "ams", address, district,
                                                 city, provice, acctName, bankCard, idNumber,
                                                 resMobile, acctMobile, identityBeforePic,
                                                 identityAfterPic, period,
                                                 uploadShopInfo13 != null ? uploadShopInfo13.getIdCardAddress() : null);
            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.submitLiveAuth(authRequest, videoKey);
            }
        } else {
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            if (shopId == null) {
                return;
            }
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            if (faceToken == null) {
                Intrinsics.throwNpe();
            }
            String currentBizToken = bizToken;
            if (currentBizToken == null) {
                Intrinsics.throwNpe();
            }
            String authRequest = paramService.submitLiveCheck(shopId, faceToken, currentBizToken);
            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.submitLiveAuth(authRequest, videoKey);
            }
        }
    }

    /**
     * The liveness files are looked up with the megliveId handed in and the video key from the
     * server response. The nested checks map result codes as follows: 2000 means a wrong
     * video_key, 2100 a wrong path, 3000 a reference-data call error, and any other code, or a
     * null result, an unknown error. For example, code 2100 fails the first two checks and shows
     * the path message; only 1000 reaches the upload.
     */
    @Override public void onAuthSuccess(AuthFaceLiveAuthResponse response, String megliveId) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        LivenessFileResult livenessFileResult = null;
        MegLiveManager megLiveManager = this.megLiveManager;
        if (megLiveManager != null) {
            livenessFileResult = megLiveManager.getLivenessFiles(megliveId, response.getVideoKey());
        }

        Integer resultCode = livenessFileResult != null ? livenessFileResult.getResultCode() : null;
        if (resultCode == null || resultCode.intValue() != 1000) {
            if (resultCode == null || resultCode.intValue() != 2000) {
                if (resultCode == null || resultCode.intValue() != 2100) {
                    if (resultCode == null || resultCode.intValue() != 3000) {
                        showToast("未知错误");
                        return;
                    }
                    showToast("参考数据调用出错");
                    return;
                }
                showToast("path不正确");
                return;
            }
            showToast("video_key不正确");
            return;
        }
        LivenessFile[] livenessFiles = livenessFileResult.getLivenessFiles();
        Intrinsics.checkExpressionValueIsNotNull(livenessFiles, "livenessFileResult.livenessFiles");
        // An empty file array ends the method with neither a toast nor an upload. Otherwise the
        // files at index 0 and index 3 are read.
        if (!(livenessFiles.length == 0)) {
            LivenessFile livenessFile = livenessFileResult.getLivenessFiles()[0];
            Intrinsics.checkExpressionValueIsNotNull(livenessFile, "livenessFileResult.livenessFiles[0]");
            String imgStr = ImageSaveUtils.encodeImage(livenessFile.getPath());

            LivenessFile fourthFile = livenessFileResult.getLivenessFiles()[3];
            Intrinsics.checkExpressionValueIsNotNull(fourthFile, "livenessFileResult.livenessFiles[3]");
            String livenessFilePath2 = fourthFile.getPath();
            com.h.a.Logger.d("FaceAuthActivity", "livenessFilePath" + livenessFilePath2);

            // Files 0 and 3 are both encoded with encodeImage. They go out as
            // imageStr and imageUrl, in the argument order uploadFaceData expects.
            String imageUrl = ImageSaveUtils.encodeImage(livenessFilePath2);
            sendLiveAuth(response.getHtSource(), imgStr, imageUrl);
        }
    }

    /**
     * Both branches throw a NullPointerException through throwNpe when the shop id or either
     * encoded image is null. Each passes imageUrl before imageStr, and the upload branch adds the
     * "ams" marker and uses uploadOriginFaceData. The presenter then reports through onSendSuccess
     * or onSendError.
     */
    private void sendLiveAuth(String htSource, String imageStr, String imageUrl) {
        if (isFromUploadShop) {
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            String authRequest;
            if (shopId == null) {
                Intrinsics.throwNpe();
            }
            if (imageUrl == null) {
                Intrinsics.throwNpe();
            }
            if (imageStr == null) {
                Intrinsics.throwNpe();
            }
            authRequest = paramService.uploadOriginFaceData(shopId, imageUrl, imageStr, "ams");

            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.sendLiveAuth(authRequest);
            }
        } else {
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            ShopSession session = ShopSession.INSTANCE;
            String shopId = session.getShopId();
            String authRequest;
            if (shopId == null) {
                Intrinsics.throwNpe();
            }
            if (imageUrl == null) {
                Intrinsics.throwNpe();
            }
            if (imageStr == null) {
                Intrinsics.throwNpe();
            }
            authRequest = paramService.uploadFaceData(shopId, imageUrl, imageStr);

            FaceAuthPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.sendLiveAuth(authRequest);
            }
        }
    }

    /**
     * When a permission was permanently denied, the app-settings dialog opens under request code
     * 1002. onActivityResult ignores that code, so coming back from settings does not restart the
     * check; the user has to press submit again. In other cases a toast explains the denial.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(R.string.rationale_camera_storage))
                    .setTitle("温馨提示").setNegativeButton("取消").setPositiveButton("前往设置")
                    .setRequestCode(1002).build().show();
        } else {
            String deniedMessage = getString(R.string.denied_camera_ocr);
            showToast(deniedMessage);
        }
    }

    /**
     * Dismissing first closes the loading dialog that onPreStart opened, whatever the outcome. On
     * 1000, vertical detection type 0 is set before detection starts, and the activity, as
     * DetectCallbackWithFile, receives onDetectFinish.
     */
    @Override
    public void onPreFinish(final String preDetectInfo, int result, String errorMessage) {
        dismissLoadingDialog();

        if (result != 1000) {
            showToast(errorMessage);
        } else {
            MegLiveManager megLiveManager = this.megLiveManager;
            if (megLiveManager != null) {
                megLiveManager.setVerticalDetectionType(0);
            }

            MegLiveManager megLiveManager2 = this.megLiveManager;
            if (megLiveManager2 != null) {
                megLiveManager2.startDetectForLivenessFile(this);
            }
        }
    }

    /**
     * Opened when pre-detection begins, and closed in onPreFinish.
     */
    @Override
    public void onPreStart() {
        showLoadingDialogDefault(this, null, false, 3, null);
    }

    /**
     * Only 1000 continues the flow, passing faceToken and videoKey on to submitFaceAuth. Every
     * other code ends in a toast. The error text shown is a Chinese message when the code and
     * detail pair is known, and the raw detail otherwise. For example, 6000 with "USER_CANCEL"
     * shows the user-cancelled message, while an unlisted code such as 7000 shows errorDetail
     * unchanged. A null detail with an unlisted pair shows nothing, because showToast ignores
     * null.
     */
    @Override
    public void onDetectFinish(final String megliveId, int result, String errorDetail,
            final String faceToken, String videoKey) {
        dismissLoadingDialog();
        String errorString = errorDetail;
        switch (result) {
            case 1000:
                submitFaceAuth(faceToken, videoKey);
                return;
            case 9000:
                errorString = "操作超时，由于用户在长时间没有进行操作";
                break;
            case 6000:
                if (Intrinsics.areEqual(errorString, "GO_TO_BACKGROUND")) {
                    errorString = "应用退到后台，活体检测失败";
                } else if (Intrinsics.areEqual(errorString, "LIVENESS_FAILURE")) {
                    errorString = "活体失败";
                } else if (Intrinsics.areEqual(errorString, "NO_WRITE_EXTERNAL_STORAGE_PERMISSION")) {
                    errorString = "无法读取写SD卡的权限，请开启权限后重试";
                } else if (Intrinsics.areEqual(errorString, "FACE_INIT_FAIL")) {
                    errorString = "无法启动人脸识别，请稍后重试";
                } else if (Intrinsics.areEqual(errorString, "DEVICE_NOT_SUPPORT")) {
                    errorString = "无法启动相机，请确认摄像头功能完好";
                } else if (Intrinsics.areEqual(errorString, "NO_CAMERA_PERMISSION")) {
                    errorString = "没有打开相机的权限，请开启权限后重试";
                } else if (Intrinsics.areEqual(errorString, "USER_CANCEL")) {
                    errorString = "用户取消";
                } else if (Intrinsics.areEqual(errorString, "NETWORK_ERROR")) {
                    errorString = "连不上互联网，请连接上互联网后重试";
                } else if (Intrinsics.areEqual(errorString, "INVALID_BUNDLE_ID")) {
                    errorString = "连信息验证失败，请重启程序或设备后重试";
                }
                break;
            case 5000:
                if (Intrinsics.areEqual(errorString, "INTERNAL_ERROR")) {
                    errorString = "网络配置错误";
                } else if (Intrinsics.areEqual(errorString, "NETWORK_TIME_OUT")) {
                    errorString = "网络请求超时";
                }
                break;
            case 4300:
                if (Intrinsics.areEqual(errorString, "REQUEST_FREQUENTLY")) {
                    errorString = "同一台设备同时存在多次调用时，第一次调用正常运行，其他次调用返回此类错误";
                }
                break;
            case 4200:
                if (Intrinsics.areEqual(errorString, "MOBILE_PHONE_NOT_SUPPORT")) {
                    errorString = "手机在不支持列表里";
                } else if (Intrinsics.areEqual(errorString, "BIZ_TOKEN_DENIED")) {
                    errorString = "传入的 biz_token 不符合要求";
                }
                break;
        }

        showToast(errorString);
    }

    /**
     * Opens the success screen while this activity stays on the back stack.
     */
    @Override public void onSendSuccess() {
        AnkoInternals.internalStartActivity(this, FaceAuthSuccessActivity.class, new Pair[0]);
    }

    /**
     * Shows a short failure toast asking the user to verify again, then opens the ticket dialog,
     * which offers a retry.
     */
    @Override public void onSendError() {
        Toast toast =
                Toast.makeText(this, "人脸认证失败，请重新认证", Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        showTicketDialog();
    }

    @Override public void showLoading() {
        showLoadingDialogDefault(this, null, false, 3, null);
    }

    @Override public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * A null message is dropped, so callers may pass SDK error text without checking it.
     */
    @Override
    public void showToast(String msg) {
        if (msg == null) {
            return;
        }
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
    }

    /**
     * The dialog cannot be cancelled. Its copy-text button retries through JumpToBodyCheckAction,
     * and its close button only dismisses it through CloseTicketDialog. Every step is guarded
     * because newInstance's result is treated as possibly null.
     */
    private void showTicketDialog() {
        final CommonOneButtonDialog ticketDialog =
                CommonOneButtonDialog.Companion.newInstance();
        if (ticketDialog != null) {
            ticketDialog.show(getSupportFragmentManager(), "TicketDialog");
        }
        if (ticketDialog != null) {
            ticketDialog.setCancelable(false);
        }
        if (ticketDialog != null) {
            ticketDialog.setOnCopyTextClickListener(new JumpToBodyCheckAction(ticketDialog));
        }
        if (ticketDialog != null) {
            ticketDialog.setOnCloseClickListener(new CloseTicketDialog(ticketDialog));
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
    }

    /**
     * Looks each id up once and reuses the stored view. A null result is stored too, but get
     * returns null for it as well, so findViewById runs again on the next call. Callers cast the
     * result to the widget type they expect.
     */
    @Override public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Adapts the consent dialog's yes click to a Kotlin Function0, whose invoke must return
     * Unit.INSTANCE.
     */
    private final class DismissAuthDialog extends Lambda implements Function0 {
        private final AuthDialog dialog;
        @Override public Object invoke() {
            onAction();
            return Unit.INSTANCE;
        }

        public void onAction() {
            this.dialog.dismiss();
        }

        DismissAuthDialog(AuthDialog dialog) {
            super(0);
            this.dialog = dialog;
        }
    }

    // Retries the body check and closes the dialog
    private final class JumpToBodyCheckAction extends Lambda implements Function0 {
        private final CommonOneButtonDialog ticketDialog;
        @Override public Object invoke() {
            onAction();
            return Unit.INSTANCE;
        }

        /**
         * The body check restarts, repeating the permission and channel checks, before the dialog
         * is dismissed.
         */
        public void onAction() {
            FaceAuthActivity.launchBodyCheck(FaceAuthActivity.this);
            CommonOneButtonDialog commonOneButtonDialog = ticketDialog;
            if (commonOneButtonDialog != null) {
                commonOneButtonDialog.dismiss();
            }
        }

        JumpToBodyCheckAction(CommonOneButtonDialog ticketDialog) {
            super(0);
            this.ticketDialog = ticketDialog;
        }
    }

    /**
     * Function0 for the ticket dialog's close button. It only dismisses the dialog and starts no
     * retry.
     */
    private final class CloseTicketDialog extends Lambda implements Function0 {
        private final CommonOneButtonDialog ticketDialog;
        @Override public Object invoke() {
            onAction();
            return Unit.INSTANCE;
        }

        public void onAction() {
            CommonOneButtonDialog commonOneButtonDialog = ticketDialog;
            if (commonOneButtonDialog != null) {
                commonOneButtonDialog.dismiss();
            }
        }

        CloseTicketDialog(CommonOneButtonDialog ticketDialog) {
            super(0);
            this.ticketDialog = ticketDialog;
        }
    }

    /**
     * Holds no members. Its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
