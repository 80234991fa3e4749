/*
 * Maps an advertisement reply into an id, a link and an image path, all kept as element text.
 * strict = false ignores unmapped elements, and absent ones leave null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MainAdvertisingResponse extends EposProtocol {

    @Element(name = "ADID", required = false)
    private String adId;
    /**
     * The element IMAGELINKADDR fills linkUrl, which is read by getLinkUrl(). The text is stored
     * as sent, with no URL checks.
     */
    @Element(name = "IMAGELINKADDR", required = false)
    private String linkUrl;
    @Element(name = "IMAGEPATH", required = false)
    private String imagePath;

    public final String getAdId() {
        return adId;
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final String getLinkUrl() {
        return linkUrl;
    }

    public final void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
