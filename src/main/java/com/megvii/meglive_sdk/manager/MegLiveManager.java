package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.core.LivenessSdk;
import com.megvii.meglive_sdk.listener.DetectCallbackWithFile;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.result.LivenessFileResult;
import com.megvii.meglive_sdk.util.LivenessRecordCodec;
import com.megvii.meglive_sdk.util.StorageUtil;

import java.io.File;

/**
 * The SDK's entry for the host app: prepare with a biz token, run the detection, and read the
 * pictures of its record back.
 */
public class MegLiveManager {
    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private Context context;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void setManifestPack(Context context, String packageName) {
        this.context = context.getApplicationContext();
        LivenessSdk.setManifestPackage(context, packageName);
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        this.context = context.getApplicationContext();
        LivenessSdk.getInstance().start(context, bizToken, language, host, callback);
    }

    public void setVerticalDetectionType(int type) {
        LivenessSdk.getInstance().setVerticalCheckType(type);
    }

    /**
     * Opens the detection screen; the callback hears the result, and the pictures are kept in a
     * record named after the biz token.
     */
    public void startDetectForLivenessFile(DetectCallbackWithFile callback) {
        LivenessSdk sdk = LivenessSdk.getInstance();
        DetectCallbackWithFile runningCallback = sdk.detectCallbackWithFile;
        sdk.detectCallbackWithFile = callback;
        if (!sdk.checkAndMarkBusy()) {
            sdk.startLivenessActivity();
        } else {
            // The refusal went to this caller's callback; the detection still running keeps its own.
            sdk.detectCallbackWithFile = runningCallback;
        }
    }

    public LivenessFileResult getLivenessFiles(String bizToken, String videoKey) {
        return LivenessRecordCodec.unpackRecords(new File(StorageUtil.getRecordDir(context), bizToken), videoKey);
    }
}
