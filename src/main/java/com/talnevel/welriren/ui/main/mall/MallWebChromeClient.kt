/*
 * Web chrome client whose title callback only defers to the default and whose progress callback
 * does nothing.
 */
package com.talnevel.welriren.ui.main.mall

import android.webkit.WebChromeClient
import android.webkit.WebView

class MallWebChromeClient internal constructor() : WebChromeClient() {

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {

    }

}
