/*
 * Maps the RULES element of an EPOSPROTOCOL reply to a single string, which is null when the
 * element is absent. Unrelated elements are ignored because the root is non-strict.
 */
package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class RulesResponse extends EposProtocol {

    @Element(name = "RULES", required = false)
    private String rules;

    public final String getRules() {
        return rules;
    }

    public final void setRules(String rules) {
        this.rules = rules;
    }
}
