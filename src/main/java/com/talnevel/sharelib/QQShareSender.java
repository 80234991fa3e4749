/*
 * Sends shares to QQ through the Tencent SDK, and only local image files and web links are
 * supported; the other content kinds return false without sending. Each supported method fills a
 * Bundle of share parameters and passes it to shareToQQ together with one shared IUiListener,
 * which only logs the outcome. ShareController forwards activity results to that listener through
 * getListener, so this sender instance must still be the current one when the QQ screen returns.
 */
package com.talnevel.sharelib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareSender implements ShareSender {

    private Activity activity;
    private Tencent tencent;
    /**
     * Created once in the constructor and reused for every share and for result forwarding.
     */
    private IUiListener listener;

    public QQShareSender(Activity activity, String appId) {
        this.activity = activity;
        tencent = Tencent.createInstance(appId, this.activity.getApplicationContext());
        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.d("QQShareManager", "onComplete: " );
            }
            @Override
            public void onError(UiError uiError) {
                Log.d("QQShareManager", "onError: ");
            }
            @Override
            public void onCancel() {
                Log.d("QQShareManager", "onCancel: ");
            }
        };
    }

    public IUiListener getListener() {
        return listener;
    }

    @Override
    public boolean shareImageFile(String path, Bitmap thumbnail, String title, String description, SharePlatform shareType, ShareCallback callback) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", path);
        params.putInt("req_type", 5);
        // cflag is 2 when the target is QQ and 1 for any other platform, such as QZONE. The
        // thumbnail, title, description and callback are not used for images.
        params.putInt("cflag", shareType == SharePlatform.QQ ? 2 : 1);
        sendToQQ(params);
        // Returns true even when sendToQQ skipped the call because tencent was null.
        return true;
    }

    @Override
    public boolean shareText(String text, String title, String description, SharePlatform shareType, ShareCallback callback) {
        return false;
    }

    @Override
    public boolean shareImageBitmap(Bitmap bitmap, String title, String description, SharePlatform shareType, ShareCallback callback) {
        return false;
    }

    @Override
    public boolean shareImageBytes(byte[] data, String title, String description, SharePlatform shareType, ShareCallback callback) {
        return false;
    }

    @Override
    public boolean shareWebUrl(String url, String title, String description, SharePlatform shareType, ShareCallback callback) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", description);
        params.putInt("req_type", 5);
        params.putInt("cflag", shareType == SharePlatform.QQ ? 2 : 1);
        sendToQQ(params);
        return true;
    }

    @Override
    public boolean shareFile(String path, String title, String description, SharePlatform shareType, ShareCallback callback) {
        return false;
    }

    private void sendToQQ(Bundle bundle) {
        if (tencent != null)
            tencent.shareToQQ(activity, bundle, listener);
    }
}
