/*
 * Gives AgentWeb a custom web layout: a FrameLayout inflated from a layout resource, plus the
 * WebView found inside it by id.
 */
package com.talnevel.welriren.ui.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.just.agentweb.IWebLayout
import com.talnevel.welriren.R

class ActivityWebLayout(activity: Activity) : IWebLayout<WebView, ViewGroup> {

    private val mLayout = LayoutInflater.from(activity).inflate(R.layout.webview_fragment_twk_web, null) as FrameLayout

    private var mWebView : WebView

    override fun getLayout(): ViewGroup = mLayout

    override fun getWebView() = mWebView

    init {
        // The WebView is looked up once at construction, so getWebView always returns this same
        // view from the inflated tree.
        mWebView = mLayout.findViewById(R.id.webView) as WebView
    }

}
