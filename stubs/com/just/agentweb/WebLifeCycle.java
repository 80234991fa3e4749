/*
 * Stand-in for the unserved AgentWeb library: passes the screen's lifecycle to the WebView.
 */
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
