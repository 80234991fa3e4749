/*
 * Holds a version reply parsed from an EPOSPROTOCOL XML root: version name, change details,
 * download URL and a state string, on top of the shared EposProtocol fields. Parsing is non-strict
 * and each element is optional, so extra elements are skipped and absent ones leave their field
 * null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 版本信息 VersionInfoResponse
 */
@Root(name ="EPOSPROTOCOL", strict = false)
public final class VersionInfoResponse extends EposProtocol {

    /**
     * 新版本名称-更新标题
     */
    @Element(name = "VERSIONNAME", required = false)
    private String versionName ;
    /**
     * 版本详情，-更新内容
     */
    @Element(name = "VERSIONDETAIL", required = false)
    private String versionDetail ;
    /**
     * 下载地址
     */
    @Element(name = "DOWNLOADURL", required = false)
    private String downloadUrl ;
    /**
     * 状态
     */
    @Element(name = "STATE", required = false)
    private String state ;


    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String str) {
        versionName = str;
    }

    public final String getVersionDetail() {
        return versionDetail;
    }

    public final void setVersionDetail(String str) {
        versionDetail = str;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String str) {
        downloadUrl = str;
    }

    /**
     * State is kept as raw text and nothing here interprets it, so callers compare the string
     * themselves and must allow for null.
     */
    public final String getState() {
        return state;
    }

    public final void setState(String str) {
        state = str;
    }
}
