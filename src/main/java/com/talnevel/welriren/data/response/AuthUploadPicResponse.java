/*
 * Holds the parsed reply to an authentication picture upload: the file type echoed back, the
 * stored picture URL, and an ID number and name read from the IDNO and IDNAME tags. Simple XML
 * fills all four optional string fields, so an absent tag leaves its field null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class AuthUploadPicResponse extends EposProtocol {

    /**
     * 传入文件类型
     */
    @Element(name = "FILETYPE", required = false)
    private String type;

    /**
     * 图片URL
     */
    @Element(name = "PICURL", required = false)
    private String picUrl;

    @Element(name = "IDNO", required = false)
    private String authIDNum;

    @Element(name = "IDNAME", required = false)
    private String authIDName;

    public final String getType() {
        return type;
    }

    public final void setType(String s) {
        type = s;
    }

    public final String getPicUrl() {
        return picUrl;
    }

    public final void setPicUrl(String s) {
        picUrl = s;
    }

    /**
     * Null when the reply carried no IDNO tag.
     */
    public final String getAuthIDNum() {
        return authIDNum;
    }

    public final void setAuthIDNum(String s) {
        authIDNum = s;
    }

    public final String getAuthIDName() {
        return authIDName;
    }

    public final void setAuthIDName(String s) {
        authIDName = s;
    }
}
