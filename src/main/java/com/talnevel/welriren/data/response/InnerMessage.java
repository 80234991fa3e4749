/*
 * Holds one DETAIL entry of a pushed message, its title and content as text, filled by Simple XML.
 * Because strict = false, extra children of DETAIL are ignored, and a missing title or content
 * leaves that field null.
 */
package com.talnevel.welriren.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "DETAIL", strict = false)
public final class InnerMessage {
    @Element(name = "MESSAGETITLE", required = false)
    private String messageTitle;
    @Element(name = "MESSAGECONTENT", required = false)
    private String messageContent;

    public final String getMessageTitle() {
        return messageTitle;
    }

    public final void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public final String getMessageContent() {
        return messageContent;
    }

    public final void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

}
