/*
 * Common contract for platform share senders, with one method per content kind. Each method also
 * takes a title, a description, the target platform and a callback. In the shown senders the
 * boolean is either the platform API's send result (WeChatShareSender) or a fixed true or false,
 * with false for kinds the sender does not handle (QQShareSender).
 */
package com.talnevel.sharelib;

import android.graphics.Bitmap;

public interface ShareSender {

    /**
     * 加载文字类型
     */
    boolean shareText(String text, String title, String description, SharePlatform shareType, ShareCallback callback);

    /**
     * 加载Bitmap类型
     */
    boolean shareImageBitmap(Bitmap bitmap, String title, String description, SharePlatform shareType, ShareCallback callback);

    /**
     * 加载图片地址类型
     */
    boolean shareImageFile(String path, Bitmap thumbnail, String title, String description, SharePlatform shareType, ShareCallback callback);

    /**
     * 加载字节类型
     */
    boolean shareImageBytes(byte[] data, String title, String description, SharePlatform shareType, ShareCallback callback);

    /**
     * 加载Url类型
     */
    boolean shareWebUrl(String url, String title, String description, SharePlatform shareType, ShareCallback callback);

    /**
     * 加载文件类型
     */
    boolean shareFile(String path, String title, String description, SharePlatform shareType, ShareCallback callback);

}
