/*
 * Connects the share dialog to the platform senders. Builder collects the content, its
 * ShareContentType and the app ids, and build() calls the public constructor, which creates and
 * shows the dialog before it stores the content fields. When the user taps a platform, the
 * optional OnPlatformSelectedListener is told first. createSender then makes a fresh QQ or WeChat
 * sender, and dispatchShare calls the single sender method that matches contentType. The host
 * Activity must pass its onActivityResult calls here so QQ results reach the QQ sender's listener.
 */
package com.talnevel.sharelib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.talnevel.sharelib.OnPlatformSelectedListener;
import com.talnevel.sharelib.QQShareSender;
import com.talnevel.sharelib.ShareContentType;
import com.talnevel.sharelib.SharePlatform;
import com.talnevel.sharelib.ShareSender;
import com.talnevel.sharelib.WeChatShareSender;

import java.util.List;

public class ShareController {

    private ShareSender sender;
    private ShareDialogFragment dialog;
    //content
    private String text;
    private String title;
    private String description;
    private String imagePath;
    private Bitmap bitmap;
    private Bitmap thumbnail;
    private String webUrl;
    private String filePath;
    private byte[] imageData;
    private ShareContentType contentType;
    private String wechatAppId;
    private String qqAppId;
    private Activity activity;

    /**
     * A non-empty platform list goes to the dialog as arguments along with spanCount; a null or
     * empty list falls back to the dialog's four defaults in four columns. The dialog is shown
     * here, so build() already displays it.
     */
    private ShareController(Activity activity, int spanCount, List<SharePlatformItem> data, OnPlatformSelectedListener listener) {
        if (data != null && data.size() > 0) {
            dialog = ShareDialogFragment.newInstance(spanCount, data);
        }else
            dialog = new ShareDialogFragment();

        dialog.setItemClickListener(new ShareDialogFragment.OnShareItemClickListener() {
            @Override
            public void onPlatformSelected(SharePlatformItem item) {
                if (listener != null) {
                    listener.onPlatformSelected(item);
                }

                // Runs at click time, after the public constructor has filled the content fields,
                // so createSender sees them set.
                createSender(item);
            }
        });



        dialog.show(activity.getFragmentManager(),"aa");
    }

    public ShareController(Activity activity, int spanCount, List<SharePlatformItem> data, OnPlatformSelectedListener listener,
                           String text, String title, String description, String imagePath, Bitmap bitmap,
                           Bitmap thumbnail, String webUrl, String filePath, byte[] imageData, ShareContentType contentType,
                           String wechatAppId, String qqAppId) {
        this(activity, spanCount, data, listener);
        // activity is stored only here; the chained constructor uses its parameter directly, while
        // createSender and showDialog read this field.
        this.activity = activity;
        this.text = text;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.thumbnail = thumbnail;
        this.webUrl = webUrl;
        this.filePath = filePath;
        this.imageData = imageData;
        this.contentType = contentType;
        this.wechatAppId = wechatAppId;
        this.qqAppId = qqAppId;

    }

    /**
     * Each selection replaces the previous sender, so onActivityResult works with the sender for
     * the last platform picked. QQ and QZONE share the QQ sender and differ only in the shareType
     * passed on. ALBUM does nothing and leaves sender as it was.
     */
    private void createSender(SharePlatformItem item){
        switch (item.getPlatform()){
            case QQ:
            case QZONE:
                sender = new QQShareSender(activity, qqAppId);
                dispatchShare(item.getPlatform());
                break;
            case WECHAT:
            case WECHATMOMENT:
                sender = new WeChatShareSender(activity.getApplicationContext(), wechatAppId);
                dispatchShare(item.getPlatform());
                break;
            case ALBUM:
                break;
        }
    }

    /**
     * Calls exactly one sender method, chosen by contentType, and ignores its boolean. A null
     * contentType sends nothing, and a kind the sender does not handle, such as TEXT on QQ, just
     * returns false.
     */
    private void dispatchShare(SharePlatform shareType) {
        if (contentType == ShareContentType.TEXT) {
            sender.shareText(text, title, description, shareType, null);
        }else if (contentType == ShareContentType.IMAGE_BITMAP){
            sender.shareImageBitmap(bitmap, title, description, shareType, null);
        }else if (contentType == ShareContentType.IMAGE_BYTES) {
            sender.shareImageBytes(imageData, title, description, shareType, null);
        }else if (contentType == ShareContentType.IMAGE_FILE) {
            sender.shareImageFile(imagePath, thumbnail, title, description, shareType, null);
        }else if (contentType == ShareContentType.WEB_URL) {
            sender.shareWebUrl(webUrl, title, description, shareType, null);
        }else if (contentType == ShareContentType.FILE) {
            sender.shareFile(filePath, title, description, shareType, null);
        }
    }

    /**
     * Adds the dialog again under the tag "share"; this does nothing while activity is null.
     */
    public void showDialog() {
        if (dialog != null && this.activity != null) {
            dialog.show(activity.getFragmentManager(),"share");
        }

    }

    /**
     * Must be called from the host Activity's onActivityResult. Results with other request codes,
     * or arriving while the current sender is not a QQShareSender, are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code of the QQ share activity
        if (requestCode == 10103) {
            if (sender instanceof QQShareSender) {
                IUiListener listener = ((QQShareSender) sender).getListener();
                if (listener != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                }
            }
        }
    }

    /**
     * Collects the share settings. build() requires activity and contentType; the other fields may
     * stay null, and contentType decides which stored field is actually sent.
     */
    public static class Builder{

        private Activity activity;
        private int spanCount;
        private List<SharePlatformItem> platforms;
        private OnPlatformSelectedListener listener;
        private String text;
        private String title;
        private String description;
        private String imagePath;
        private Bitmap bitmap;
        private Bitmap thumbnail;
        private String webUrl;
        private String filePath;
        private byte[] imageData;
        private ShareContentType contentType;
        private String wechatAppId;
        private String qqAppId;

        public Builder(Activity activity) {
            this.activity = activity;
        }


        /**
         *  设置图片路径及缩略图
         */
        public Builder setImage(String path, Bitmap thumbnail){
            this.imagePath = path;
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setContentType(ShareContentType shareType) {
            this.contentType = shareType;
            return this;
        }

        /**
         * 微信APPID
         */
        public Builder setWechatAppId(String appId){
            this.wechatAppId = appId;
            return this;
        }

        /**
         * QQAPPID
         */
        public Builder setQqAppId(String appId) {
            this.qqAppId = appId;
            return this;
        }

        public ShareController build(){
            // Checked before construction, because the constructor shows the dialog at once and
            // dispatchShare depends on contentType.
            if (activity == null || contentType == null) throw new RuntimeException("context or shareType is null!");
            ShareController controller = new ShareController(activity, spanCount, platforms, listener, text, title, description, imagePath, bitmap, thumbnail, webUrl, filePath, imageData, contentType, wechatAppId, qqAppId);
            return controller;
        }
    }
}
