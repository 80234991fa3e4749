/*
 * Adds the upload's own elements to the common fields EposProtocol carries. Strict is off and each
 * element is optional, so a reply without ID-card data leaves those fields null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply to an uploaded picture: where it is kept, and what was read from an ID card.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class FileUploadResponse extends EposProtocol {

    @Element(name = "FILEURL", required = false)
    private String fileUrl;

    @Element(name = "NAME", required = false)
    private String name;

    @Element(name = "IDNUMBER", required = false)
    private String idNumber;

    /**
     * Both validity dates stay text in whatever form the reply gives; nothing here parses them.
     */
    @Element(name = "CERTSTARTTIME", required = false)
    private String certStartTime;

    @Element(name = "CERTENDTIME", required = false)
    private String certEndTime;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getCertStartTime() {
        return certStartTime;
    }

    public String getCertEndTime() {
        return certEndTime;
    }
}
