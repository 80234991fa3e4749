/*
 * Maps a reply with a score total and a score status, both kept as element text. strict = false
 * lets extra elements pass, and absent ones leave null.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class IntegralResponse extends EposProtocol {

    /**
     * A string, not a number, so any arithmetic needs a parse that copes with null.
     */
    @Element(name = "SCORETOTAL", required = false)
    private String scoreTotal;
    @Element(name = "SCORESTATUS", required = false)
    private String scoreStatus;

    public final String getScoreTotal() {
        return scoreTotal;
    }

    public final void setScoreTotal(String scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public final String getScoreStatus() {
        return scoreStatus;
    }

    public final void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }
}
