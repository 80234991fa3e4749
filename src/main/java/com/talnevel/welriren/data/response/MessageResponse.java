/*
 * Reads a message list reply: TOTAL as an int and the MESSAGEDETAILS element as a list of
 * MessageItem, with every message field kept as a raw String. Simple XML fills both top-level
 * fields; a missing TOTAL leaves 0 and a missing list leaves null rather than an empty list.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class MessageResponse extends EposProtocol {
    /**
     * An int, so an absent element leaves 0 and non-numeric text makes the whole read fail. TOTAL
     * is read independently of the list, and nothing here checks that the two agree, for example a
     * total of 40 with 10 items in the list.
     */
    @Element(name = "TOTAL", required = false)
    private int total;
    /**
     * Not inline, so items are read from inside a MESSAGEDETAILS wrapper element; if the wrapper
     * is absent the field stays null, and callers must null-check it before iterating.
     */
    @ElementList(name = "MESSAGEDETAILS", required = false)
    private List<MessageItem> list;

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final List<MessageItem> getList() {
        return list;
    }

    public final void setList(List<MessageItem> list) {
        this.list = list;
    }

    /**
     * Implements Serializable, and every field is a String, so an item can go through Java
     * serialization with no extra work. Flags such as readFlag and dataStatus are raw text, and
     * this class assigns no meaning to their values.
     */
    public static final class MessageItem implements Serializable {
        @Element(name = "MSG_TITLE", required = false)
        private String msgTitle;

        @Element(name = "MSG_ID", required = false)
        private String msgId;

        @Element(name = "MSG_CATEGORY", required = false)
        private String msgCategory;

        @Element(name = "CREATE_TIME", required = false)
        private String createTime;

        @Element(name = "DATA_STATUS", required = false)
        private String dataStatus;

        @Element(name = "IMG_URL",required = false)
        private String imgUrl;

        /**
         * The reference and read-flag elements are optional like the rest, so an item can arrive
         * with any subset of its fields set and the others left null.
         */
        @Element(name = "REFER_INFO",required = false)
        private String referInfo;

        @Element(name = "READ_FLAG",required = false)
        private String readFlag;

        @Element(name = "MSG_CONTENT",required = false)
        private String msgContent;

        /**
         * Plain accessors with no defaults: a getter returns null for any element the item lacked.
         */
        public final String getMsgContent() {
            return msgContent;
        }

        public final void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }


        public final String getReadFlag() {
            return readFlag;
        }

        public final void setReadFlag(String readFlag) {
            this.readFlag = readFlag;
        }

        public final String getReferInfo() {
            return referInfo;
        }

        public final void setReferInfo(String referInfo) {
            this.referInfo = referInfo;
        }

        public final String getImgUrl() {
            return imgUrl;
        }

        public final void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public final String getMsgTitle() {
            return msgTitle;
        }

        public final void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        public final String getCreateTime() {
            return createTime;
        }

        public final void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public final String getMsgId() {
            return msgId;
        }

        public final void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public final String getMsgCategory() {
            return msgCategory;
        }

        public final void setMsgCategory(String msgCategory) {
            this.msgCategory = msgCategory;
        }

        public final String getDataStatus() {
            return dataStatus;
        }

        public final void setDataStatus(String dataStatus) {
            this.dataStatus = dataStatus;
        }
    }
}
