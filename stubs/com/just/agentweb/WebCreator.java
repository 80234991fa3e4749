/*
 * Stand-in for the unserved AgentWeb library: hands out the page's WebView.
 */
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
