/*
 * Static helpers for resource lookups (colors, strings, dp to pixel conversion) and for loading
 * images into ImageViews with Picasso. URL loads skip empty input or fall back to a placeholder
 * resource.
 */
package com.talnevel.welriren.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.h.a.Logger;
import com.squareup.picasso.Picasso;
import com.talnevel.welriren.ui.webview.H5UrlConfig;

public final class ImageLoader {
    private static String imageBaseUrl = "https://static.example/image/";

    /**
     * Built once when the class is initialised from the URL H5UrlConfig returns at that moment.
     */
    private static String amsImageUrl = H5UrlConfig.INSTANCE.getURL() + "/ams/";

    public static final int contextColor(Context context, int colorId){
        return ContextCompat.getColor(context, colorId);
    }

    public static final String getStringRes(Context context, int resId){
        return context.getString(resId);
    }

    public static final int dpToPx(int dp, Context context){
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 2.75 is 8.25, giving 8 px.
        return (int)(dp * density);
    }

    public static final void showImage(ImageView imageView, String url){
        // A null or empty URL leaves the view unchanged, keeping whatever image it already shows.
        if (url == null || url.isEmpty()) {
            return;
        }

        Picasso.get().load(url).into(imageView);
    }

    public static final void showImageRes(ImageView imageView, int resId){
        Picasso.get().load(resId).into(imageView);
    }

    public static final void showImageWithPlaceholder(ImageView imageView, String url, int placeholderResId){
        // The placeholder shows only if loading fails; nothing is set while the request is in
        // flight.
        Picasso.get().load(url).error(placeholderResId).into(imageView);
    }

    /**
     * 银行卡图标；url 为空时只显示占位图
     */
    public static  final void showBankCardImage(ImageView imageView, String tag, String url, int placeholderResId) {
        Logger.i(tag,"path = "+amsImageUrl +url);
        // With an empty URL only the placeholder resource loads. Otherwise the relative path is
        // appended to imageBaseUrl, and the placeholder appears on failure.
        if (url == null || url.isEmpty()) {
            Picasso
                    .get()
                    .load(placeholderResId)
                    .into(imageView);
        }else {
            Picasso
                    .get()
                    .load(imageBaseUrl +url)
                    .error(placeholderResId)
                    .into(imageView);
        }
    }

}
