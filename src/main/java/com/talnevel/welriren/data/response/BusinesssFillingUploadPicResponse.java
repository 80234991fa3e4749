/*
 * Holds the reply to uploading a filing picture: the file name, where it was saved, a success
 * string and a failure reason. Each is an optional string read from the non-strict EPOSPROTOCOL
 * root. Success is kept as text, so callers compare it themselves and treat null as the tag being
 * absent.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BusinesssFillingUploadPicResponse extends EposProtocol {

    /**
     * 图片名
     */
    @Element(name = "FILENAME", required = false)
    private String name;

    /**
     * 保存路径
     */
    @Element(name = "SAVEPATH", required = false)
    private String savePath;

    /**
     * 是否成功
     */
    @Element(name = "SUCCEED", required = false)
    private String succeed;

    /**
     * 失败原因
     */
    @Element(name = "SUCINFO", required = false)
    private String sucinfo;

    public final String getName() {
        return name;
    }

    public final void setName(String s) {
        name = s;
    }

    public final String getSavePath() {
        return savePath;
    }

    public final void setSavePath(String s) {
        savePath = s;
    }

    /**
     * Returns SUCCEED as sent, not as a boolean.
     */
    public final String getSucceed() {
        return succeed;
    }

    public final void setSucceed(String s) {
        succeed = s;
    }

    public final String getSucinfo() {
        return sucinfo;
    }

    public final void setSucinfo(String s) {
        sucinfo = s;
    }

}
