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
     * Built once when the class loads, so later changes to the H5UrlConfig URL are not seen here.
     */
    private static String amsImageUrl = H5UrlConfig.INSTANCE.getURL() + "/ams/";

    public static final int contextColor(Context $this$takeColor, int colorId){
        return ContextCompat.getColor($this$takeColor, colorId);
    }

    public static final String getStringRes(Context $this$get, int resId){
        String string = $this$get.getString(resId);
        return string;
    }

    public static final int dpToPx(int $this$dpToPx, Context context){
        Resources $this$with = context.getResources();
        float density = $this$with.getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 2.625 is 7.875, which gives 7 px.
        int result =  (int)($this$dpToPx * density);

        return result;
    }

    public static final void showImage(ImageView $this$showImage, String url){
        // A null or empty url returns without calling Picasso, so the view keeps whatever it
        // already shows.
        if (url == null || url.isEmpty()) {
            return;
        }

        Picasso.get().load(url).into($this$showImage);
    }

    public static final void showImageRes(ImageView $this$showImage, int resId){
        Picasso.get().load(resId).into($this$showImage);
    }

    public static final void showImageWithPlaceholder(ImageView $this$showImage, String url, int placeholderResId){
        Picasso.get().load(url).error(placeholderResId).into($this$showImage);
    }

    /**
     * 银行卡图标；url 为空时只显示占位图
     */
    public static  final void showBankCardImage(ImageView $this$showNewBankCardImgAms, String tag, String url, int placeholderResId) {
        Logger.i(tag,"path = "+amsImageUrl +url);
        // An empty url passes only placeholderResId to Picasso; otherwise the url is appended to
        // imageBaseUrl.
        if (url == null || url.isEmpty()) {
            Picasso
                    .get()
                    .load(placeholderResId)
                    .into($this$showNewBankCardImgAms);
        }else {
            Picasso
                    .get()
                    .load(imageBaseUrl +url)
                    .error(placeholderResId)
                    .into($this$showNewBankCardImgAms);
        }
    }

}
