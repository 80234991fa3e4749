/*
 * Shows the mall web page in a fragment on its first lazy load, building the page address from the
 * signed-in user's encrypted access token and phone number. onLazyLoad inflates the layout and
 * finds the container, then initView hands that container to AgentWeb with the web and chrome
 * clients and loads the address. The web client sees every resource request, and one whose address
 * contains reLogin schedules a token request two seconds later. Success and failure of that
 * request both log the user out through MainActivity. The AgentWeb instance is kept so onDestroy
 * can end its lifecycle.
 */
package com.talnevel.welriren.ui.main.mall

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.R
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.AccountModel
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.ActivityWebLayout
import com.talnevel.welriren.ui.base.LoadingFragment
import com.talnevel.welriren.ui.main.MainActivity
import com.talnevel.welriren.ui.webview.TokenCodec
import com.h.a.Logger
import io.reactivex.disposables.Disposable
import java.net.URLEncoder
import java.nio.charset.Charset

class MallFragment : LoadingFragment() {

    /**
     * Set in onLazyLoad and read by initView and the delayed reLogin callback, so it is null
     * before the first lazy load.
     */
    private var webContainer: FrameLayout? = null
    /**
     * Null until initView runs, and onDestroy copes with that through safe calls.
     */
    private var agentWeb: AgentWeb? = null

    /**
     * Rebuilt on every read. The millisecond timestamp makes each address differ, and the token
     * part is recomputed from the current session.
     */
    private val url: String
        get() {
            val url = "https://shop.example/wfb-mall/portal/?t=" + System.currentTimeMillis() + "#/home?mallt=" + encodeAuthToken() + "&phone=" + UserSession.INSTANCE.phoneNumber + "&mallFrom=sxzf"
            // The query carries the auth token, so only the address part is logged
            Logger.d("MallFragment", "getUrl:${url.substringBefore('?')}")
            return url
        }

    /**
     * Created on first use, which here is the reLogin token request.
     */
    private val accountModel: AccountModel by lazy { AccountModel(this) }

    /**
     * Encrypts the session access token with the salt's bytes in the platform default charset,
     * turns the result into text, prefixes Bearer and URL-encodes the whole string so it can sit
     * in the address.
     */
    private fun encodeAuthToken(): String {
        val salt = "MALL_TOKEN_KEY_PLACEHOLDER"
        Logger.d("decodeToken", "phone:" + UserSession.INSTANCE.phoneNumber)
        val token = TokenCodec.toText(TokenCodec.encrypt(UserSession.INSTANCE.accessToken,
                salt.toByteArray(Charset.defaultCharset())))
        // URLEncoder turns the space into a plus sign, so a token text of abc becomes Bearer+abc.
        return URLEncoder.encode("Bearer $token", "utf-8")
    }

    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_mall, null)
        setContentView(contentView)
        // The cast allows null, but initView dereferences the container without checks, so the
        // layout must contain this view.
        webContainer = getContentView().findViewById<View>(R.id.ll_webview) as FrameLayout?
        initView()
    }

    private fun initView() {
        // This non-null cast throws if the container is missing, and it needs the container's
        // parameters to be FrameLayout ones. The top margin moves the page below the status bar.
        val params = webContainer?.layoutParams as FrameLayout.LayoutParams
        params.topMargin = ImmersionBar.getStatusBarHeight(this)
        // The builder chain ends with go, which starts loading the address read from url at this
        // moment. The -1 sizes are MATCH_PARENT, so the web view fills the container.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer!!, LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(resources.getColor(R.color.cDE252B), 1)
                .setWebChromeClient(webChromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(ActivityWebLayout(activity as Activity))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url)
        // Asks for hardware layer rendering on the created web view. The safe calls make this a
        // no-op if no web view was created.
        agentWeb?.webCreator?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the web view's lifecycle through AgentWeb after the fragment's own teardown.
        agentWeb?.webLifeCycle?.onDestroy()
    }

    /**
     * Property initializers run when the fragment is constructed, so this client exists before
     * onLazyLoad passes it to AgentWeb.
     */
    private val webViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        // Every SSL error cancels the load instead of proceeding.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            if (handler != null)
                handler.cancel()
        }

        // This overload only logs and checks the address and leaves the request to the default
        // handling, which returns null.
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            Logger.d("MallFragment", "shouldInterceptRequest:$url")
            // Each matching request schedules its own refresh, so several reLogin requests queue
            // several token requests. The match is case-sensitive.
            if (url != null && url.contains("reLogin")) {
                // Posting on the container runs the refresh on the main thread after two seconds.
                // If the container is null, nothing is scheduled.
                webContainer?.postDelayed({ this@MallFragment.requestTokenRefresh() }, 2000)
            }
            return super.shouldInterceptRequest(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    private val webChromeClient = MallWebChromeClient()

    /**
     * Both outcomes log out and the returned string is ignored. The activity cast assumes the
     * fragment is hosted by MainActivity, and the subscription handle passed to onStatus is not
     * kept.
     */
    private fun requestTokenRefresh() {
        accountModel.getTokenId("", object : PosListener<String> {
            override fun onData(t: String) {
                (activity as MainActivity).logout()
            }

            override fun onFailure(throwable: ApiError) {
                (activity as MainActivity).logout()
            }

            override fun onStatus(d: Disposable) {

            }
        })
    }

    companion object

}
