/*
 * Holds fixed app settings in static fields that are filled once, when the class is first loaded:
 * three alpha values, three QR code drawable ids and an agreement page address. The singleton's
 * getters only read these fields.
 */
package com.talnevel.welriren;

import com.talnevel.welriren.ui.webview.H5UrlConfig;

public final class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();
    private static boolean initialized = true;

    private static final float[] alphas;
    private static final int[] qrCodeImages;

    private static final String agreementUrl;

    private AppConfig() {

    }

    public final float[] getAlphas() {
        return alphas;
    }

    public final int[] getQrCodeImages() {
        return qrCodeImages;
    }

    public final boolean isInitialized(){
        return initialized;
    }

    public final String getAgreementUrl() {
        return agreementUrl;
    }

    static {
        alphas = (new float[] {0.65F, 0.6F, 0.65F});
        qrCodeImages = (new int[] {R.drawable.img_share_qrcode_1, R.drawable.img_share_qrcode_2, R.drawable.img_share_qrcode_3});
        initialized = true;
        // The base URL is read only once, during class initialisation. A base that changes later
        // in H5UrlConfig is not reflected in agreementUrl.
        String agContent = H5UrlConfig.INSTANCE.getURL()+"/dgjs/dgjpagree.html";
        agreementUrl = agContent;
    }
}
