/*
 * Sends all six content kinds to WeChat through the OpenSDK IWXAPI. Each share method wraps its
 * content in a media object and puts it into a WXMediaMessage with buildMessage. It then builds a
 * SendMessageToWX request with a timestamp transaction id and a scene from toWeChatScene, and
 * returns sendReq's result. Image methods attach a thumbnail: the bitmap itself, the caller's
 * thumbnail, or a downsampled decode of the file or bytes. Only WECHAT and WECHATMOMENT are valid
 * targets; any other platform throws before sendReq is reached.
 */
package com.talnevel.sharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShareSender implements  ShareSender {

    private IWXAPI wxApi;

    private final String textType = "text";
    private final String imageType = "image";
    private final String webpageType = "webpage";
    private final String fileType = "file";
    /**
     * Target shortest edge, in pixels, for decoded thumbnails; shareImageBytes passes the same 150
     * as a literal.
     */
    private final int thumbSize = 150;

    public WeChatShareSender(Context context, String appId){
        // Registration happens in the constructor, so a sender can send as soon as it exists;
        // ShareController builds a new one for each selection.
        this.wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        this.wxApi.registerApp(appId);
    }

    @Override
    public boolean shareText(String text, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXTextObject textObj = new WXTextObject(text);

        WXMediaMessage mediaMessage = buildMessage(textObj, title, description);
        BaseReq req = buildRequest(mediaMessage, createTransactionId(textType), toWeChatScene(shareType));

        return wxApi.sendReq(req);
    }

    @Override
    public boolean shareImageBitmap(Bitmap bitmap, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXImageObject imageObj = new WXImageObject(bitmap);

        WXMediaMessage mediaMessage = buildMessage(imageObj, title, description);
        // The full bitmap also serves as the thumbnail, and it is not recycled here, so it stays
        // the caller's to manage.
        mediaMessage.setThumbImage(bitmap);

        BaseReq req = buildRequest(mediaMessage, createTransactionId(imageType), toWeChatScene(shareType));
        return wxApi.sendReq(req);
    }

    @Override
    public boolean shareImageFile(String filePath, Bitmap thumbnail, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = filePath;

        WXMediaMessage mediaMessage = buildMessage(imageObj, title, description);

        // A thumbnail from the caller is used as is and left for the caller to recycle; only a
        // thumbnail decoded here is recycled, and only after it has been set on the message.
        if (thumbnail != null)
            mediaMessage.setThumbImage(thumbnail);
        else {
            // If the file cannot be decoded, this returns null and no thumbnail is set.
            thumbnail = decodeSampledFile(filePath, thumbSize);
            if (thumbnail != null) {
                mediaMessage.setThumbImage(thumbnail);
                thumbnail.recycle();
            }
        }

        BaseReq req = buildRequest(mediaMessage, createTransactionId(imageType), toWeChatScene(shareType));
        return wxApi.sendReq(req);
    }

    @Override
    public boolean shareImageBytes(byte[] data, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXImageObject imgObj = new WXImageObject(data);

        WXMediaMessage mediaMessage = buildMessage(imgObj, title, description);
        // Decodes the same bytes as the thumbnail. If decoding fails, bitmap is null and no
        // thumbnail is set.
        Bitmap bitmap = decodeSampledBytes(data, 150);
        if (bitmap != null) {
            mediaMessage.setThumbImage(bitmap);
            bitmap.recycle();
        }

        BaseReq req = buildRequest(mediaMessage, createTransactionId(imageType), toWeChatScene(shareType));
        return wxApi.sendReq(req);
    }

    @Override
    public boolean shareWebUrl(String url, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXWebpageObject webpageObj = new WXWebpageObject(url);

        WXMediaMessage mediaMessage = buildMessage(webpageObj, title, description);
        BaseReq req = buildRequest(mediaMessage, createTransactionId(webpageType), toWeChatScene(shareType));

        return wxApi.sendReq(req);
    }

    @Override
    public boolean shareFile(String filePath, String title, String description, SharePlatform shareType, ShareCallback callback) {
        WXFileObject fileObject = new WXFileObject(filePath);
        WXMediaMessage mediaMessage = buildMessage(fileObject, title, description);

        BaseReq req = buildRequest(mediaMessage, createTransactionId(fileType), toWeChatScene(shareType));

        return wxApi.sendReq(req);
    }

    private BaseReq buildRequest(WXMediaMessage mediaMessage, String uniqueId, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        req.transaction = uniqueId;
        req.scene = scene;

        return req;
    }

    private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject mediaObject, String title, String description) {
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = mediaObject;
        message.title = title;
        message.description = description;

        return message;
    }

    private String createTransactionId(String type){
        // Appends the current millisecond time to the type, so "image" at 1234 ms gives
        // "image1234". An empty or null type yields the bare timestamp. Two calls for the same
        // type in the same millisecond give equal ids.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    private int toWeChatScene(SharePlatform shareType) {
        // WECHAT maps to the chat session scene and WECHATMOMENT to the timeline. QQ, QZONE and
        // ALBUM fall to the default and throw IllegalArgumentException.
        switch (shareType) {
            case WECHAT:
                return SendMessageToWX.Req.WXSceneSession;
            case WECHATMOMENT:
                return SendMessageToWX.Req.WXSceneTimeline;
            default:
                throw new IllegalArgumentException("非法参数: " + "不识别的ShareType -> " + shareType.name());
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with
     * inSampleSize set to shortestEdge / minEdgeSize using integer division. For example, 1200x900
     * with 150 gives 900/150 = 6; the decoder rounds this down to 4 and returns 300x225. A
     * shortest edge under 150 gives 0, which is treated as 1 (full size). Unreadable bounds are
     * -1, which also gives 0, and the second decode then returns null.
     */
    private Bitmap decodeSampledFile(String filePath, int minEdgeSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Log.e("_share_", "outWidth=" + options.outWidth + ", outHeight=" + options.outHeight);
        int minEdge = Math.min(options.outWidth, options.outHeight);
        // This must be cleared before the second decode, or that decode would also return no
        // bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = minEdge / minEdgeSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Uses the same two-pass sampling as decodeSampledFile over the whole array. A null array
     * throws NullPointerException at bytes.length.
     */
    private Bitmap decodeSampledBytes(byte[] bytes, int minEdgeSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        Log.e("_share_", "outWidth=" + options.outWidth + ", outHeight=" + options.outHeight);
        options.inSampleSize = Math.min(options.outWidth , options.outHeight)
                / minEdgeSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
