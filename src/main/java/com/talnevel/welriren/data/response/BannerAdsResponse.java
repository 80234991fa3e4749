/*
 * Holds banner ad rows read from a TRANDETAILS wrapper, each giving an image URL and a link URL as
 * optional strings. getData returns the stored list, or null when the wrapper is missing.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public final class BannerAdsResponse extends EposProtocol {

    @ElementList(name = "TRANDETAILS", required = false)
    private List<AdInfo> data;

    @Root(name = "TRANDETAIL")
    public static final class AdInfo {

        @Element(name = "IMGURL", required = false)
        private String imgUrl;

        @Element(name = "LINKURL", required = false)
        private String linkUrl;

        public final String getImgUrl() {
            return imgUrl;
        }

        public final void setImgUrl(String str) {
            imgUrl = str;
        }

        public final String getLinkUrl() {
            return linkUrl;
        }

        public final void setLinkUrl(String str) {
            linkUrl = str;
        }

    }

    public final List<AdInfo> getData() {
        return data;
    }

    public final void setData(List<AdInfo> data) {
        this.data = data;
    }

}
