/*
 * Stand-in for the unserved AgentWeb library: how links to other apps are opened.
 */
package com.just.agentweb;

public final class DefaultWebClient {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }

    private DefaultWebClient() {
    }
}
