/*
 * Loads one banner slide's image into its ImageView. The item's type picks the source: an Integer
 * is shown as a drawable resource and an AdInfo by its image URL.
 */
package com.talnevel.welriren.utils.banner;

import android.content.Context;
import android.widget.ImageView;

import com.talnevel.welriren.data.response.BannerAdsResponse;

public final class BannerImageLoader extends com.youth.banner.b.a_2 {

    @Override
    public void a(Context context, Object path, ImageView imageView) {
        // Any other item type, or a null ImageView, leaves the view unchanged.
        if (path instanceof Integer && imageView != null) {
            com.talnevel.welriren.utils.view.ImageLoader.showImageRes(imageView, ((Integer) path));
        } else if (path instanceof BannerAdsResponse.AdInfo && imageView != null) {
            com.talnevel.welriren.utils.view.ImageLoader.showImage(imageView, ((BannerAdsResponse.AdInfo) path).getImgUrl());
        }
    }

}
