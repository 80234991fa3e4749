/*
 * Declares the home screen's content loads: marquee text, banner ads and the insurance switch.
 * Each is an asynchronous call by shop id that answers through PosListener with a typed response.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BannerAdsResponse;
import com.talnevel.welriren.data.response.InsuranceSwitchResponse;
import com.talnevel.welriren.data.response.MarqueeTextResponse;

public interface HomeContentApi {
    void fetchMarqueeText(String shopId, PosListener<MarqueeTextResponse> response);

    void fetchBannerAds(String shopId, PosListener<BannerAdsResponse> response);

    void fetchInsuranceSwitch(String shopId, PosListener<InsuranceSwitchResponse> response);
}
