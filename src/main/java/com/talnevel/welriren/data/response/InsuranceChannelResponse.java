/*
 * Maps a reply that lists per-channel entries from the INS_SHOP_LISTS wrapper, each with a flag
 * string, two switches read as booleans and a view permission string. Because this root lacks
 * strict = false, an element the mapping does not know fails the parse instead of being skipped.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * description: 保险渠道状态
 */
@Root(name = "EPOSPROTOCOL")
public class InsuranceChannelResponse extends EposProtocol {

    /**
     * Null when INS_SHOP_LISTS is absent. The getter returns the same list object held here, so
     * changes made through it show up in this response.
     */
    @ElementList(name = "INS_SHOP_LISTS", required = false)
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    @Root(name = "INS_SHOP_LIST")
    public static class Channel {
        @Element(name = "CHANNELFLG", required = false)
        private String channelFlag;
        /**
         * An absent SWITHCSTATUS leaves open at false, so isOpen() cannot tell a switched-off
         * channel from one whose reply omitted the element. The same holds for popupSwitch and its
         * element.
         */
        @Element(name = "SWITHCSTATUS", required = false)
        private boolean open;
        @Element(name = "POPUPSWITCH", required = false)
        private boolean popupSwitch;

        @Element(name = "VIEW_PERMISSION", required = false)
        private String viewPermission;

        public String getViewPermission() {
            return viewPermission;
        }

        public void setViewPermission(String viewPermission) {
            this.viewPermission = viewPermission;
        }

        public String getChannelFlag() {
            return channelFlag;
        }

        public void setChannelFlag(String channelFlag) {
            this.channelFlag = channelFlag;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public boolean isPopupSwitch() {
            return popupSwitch;
        }

        public void setPopupSwitch(boolean popupSwitch) {
            this.popupSwitch = popupSwitch;
        }
    }
}
