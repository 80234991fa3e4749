/*
 * Reads the single FLAG element of the EPOSPROTOCOL reply as text, null when absent; what its
 * values mean is decided by the code that reads it.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The platform's reply; its fields are the ones its readers use.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class VersionConfigResponse extends EposProtocol {

    @Element(name = "FLAG", required = false)
    private String flag;

    public String getFlag() {
        return flag;
    }
}
