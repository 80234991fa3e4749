/*
 * Holds a flat set of public mutable settings whose defaults come only from field initializers. No
 * method here reads or checks them, so paired limits such as minConfidence 0.8 below maxConfidence
 * 8.8, or minFaceWidth 70 below maxFaceWidth 220, are not enforced.
 */
package com.megvii.meglive_sdk.model;

public final class SdkConfig {
    public int initialState = 1;
    public int cameraIndex = -1;
    public int actionCount = 3;
    public int timeoutSeconds = 60;
    public int retryCount = 2;
    public int frameSkip = 20;
    public int imageQuality = 4;
    public int colorMode = 2;
    public String tokenPrefix = "";
    public String licenseCode = "521";
    public float minConfidence = 0.8f;
    public float maxConfidence = 8.8f;
    public float zoomFactor = 8.0f;
    public int frameWidth = 120;
    public int rotation = 0;

    public float blinkThreshold = 0.2f;
    public float mouthThreshold = 0.8f;
    public float headYawThreshold = 0.8f;
    public float headPitchThreshold = 0.3f;
    public float headRollThreshold = 0.3f;
    public float maxFaceWidth = 220f;
    public float minFaceWidth = 70f;

    public float eyeOpenThreshold = 0.45f;
    public float brightnessThreshold = 0.8f;
    public float contrastThreshold = 0.2f;
    public float sharpnessThreshold = 0.15f;
    public float occlusionThreshold = 0.5f;
    public float reflectionThreshold = 0.4f;

    public int mode = 2;
    public int debugLevel = 0;

    public boolean enableFaceDetect = true;
    public boolean enableBlink = true;
    public boolean enableMouth = true;
    public boolean enableHeadPose = true;
    public boolean enableQuality = true;
    public boolean enableLight = true;
    public boolean enableAttack = true;
    public boolean enableOcclusion = true;
    public boolean enableDebug = false;

    /**
     * labelNames and scaleOptions have no initializer, so they start null. Every other field in
     * the class has a default value.
     */
    public String[] labelNames;

    public int[] scaleOptions;
}
