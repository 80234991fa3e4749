/*
 * Reads CHANGEACTIVITY and SHORTHAND from an EPOSPROTOCOL reply into strings that are null when
 * absent. Unlike the non-strict replies beside it, this root is strict by default, so Simple XML
 * fails the read if the reply holds a child element that neither this class nor its superclass
 * declares.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL")
public final class TerminalBindingActivityResponse extends EposProtocol {

    @Element(name = "CHANGEACTIVITY", required = false)
    private String changeActivity;

    @Element(name = "SHORTHAND", required = false)
    private String shorthand;

    public final String getChangeActivity() {
        return changeActivity;
    }

    public final void setChangeActivity(String changeActivity) {
        this.changeActivity = changeActivity;
    }

    public final String getShorthand() {
        return shorthand;
    }

    public final void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }
}
