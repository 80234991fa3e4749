/*
 * Reads an upgrade status number, a buy status string and an image URL string from an EPOSPROTOCOL
 * reply. The root is strict, so undeclared child elements make the read fail.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public class UpgradeStatusResponse extends EposProtocol {

    /**
     * A primitive int: when UPGRADE_STATUS is absent it stays 0, so a missing value cannot be told
     * apart from a real 0, and non-numeric text fails the read.
     */
    @Element(name = "UPGRADE_STATUS", required = false)
    private int upgradeStatus;

    @Element(name = "BUY_STATUS", required = false)
    private String buyStatus;

    @Element(name = "IMAGE_URL", required = false)
    private String imageUrl;

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(String buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
