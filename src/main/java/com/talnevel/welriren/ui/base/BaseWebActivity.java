/*
 * Hosts a web page inside an activity. `init`, called from the base class's `onCreate`, builds an
 * AgentWeb in the `llContainer` view and loads the address a subclass returns from `getUrl`. It
 * also routes downloads to an outside app. The web client stores each page it starts into
 * `pageUrl`, and other threads read that value through `getPageUrl`. Key events reach the web view
 * before the activity. The pause, resume and destroy callbacks are forwarded to AgentWeb's
 * lifecycle so the web view follows the activity.
 */
package com.talnevel.welriren.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebCreator;
import com.just.agentweb.WebLifeCycle;
import com.talnevel.welriren.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public abstract class BaseWebActivity extends UenBaseActivity {

    private static String TAG = "BaseWebActivity";
    public static final Companion companion = new Companion(null);
    /**
     * Gives access to the log tag from a nested object; `getTagForLog` only reads the static `TAG`
     * through `getTag`.
     */
    public static final class Companion {

        private Companion() {
        }
        /**
         * The marker argument is unused; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final String  getTagForLog() {
            return BaseWebActivity.getTag();
        }
    }
    public static final String getTag() {
        return TAG;
    }

    /**
     * Lazily created map from a boxed view id to the view `findViewById` returned for it; see
     * `getCachedView`.
     */
    private HashMap viewCache;
    /**
     * Null until `init` runs; `onKeyDown`, `onPause`, `onResume` and `onDestroy` all check it
     * before use.
     */
    private AgentWeb agentWeb;
    /**
     * The page the web view last started; page scripts call in off the main thread, where the web
     * view can't be asked.
     */
    private volatile String pageUrl;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns WebViewClient's default result; no URL is taken over here.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            com.h.a.Logger.d(BaseWebActivity.companion.getTagForLog(), "BaseWebActivity onPageStarted: " + url + " ");
            // The URL is stored when loading starts, so `getPageUrl` reports a page before it has
            // finished loading, and it keeps the last started URL if that load fails.
            BaseWebActivity.this.pageUrl = url;
        }

        // Leaves pages with an invalid certificate to the platform's default handling.
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };
    /**
     * Checks its arguments for null but otherwise keeps WebChromeClient's default behaviour.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(title, "title");
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress updates are accepted and dropped after the null check.
            Intrinsics.checkParameterIsNotNull(view, "view");
        }
    };

    /**
     * Null before `init` has run.
     */
    protected final AgentWeb getAgentWeb() {
        return this.agentWeb;
    }

    /**
     * Null until the first page has started.
     */
    public final String getPageUrl() {
        return this.pageUrl;
    }

    /**
     * Runs from `UenBaseActivity.onCreate` after `initData`, so `getUrl` is asked for its address
     * at that point and must already be able to answer.
     */
    protected void init() {

        Activity activity = this;
        // The parent comes from `getCachedView(R.id.llContainer)`, so the layout holding that view
        // must be in place before `init` runs. The chain sets the error page, strict security and
        // a prompt before opening other apps, then starts loading `getUrl()`.
        this.agentWeb = AgentWeb.with(activity).setAgentWebParent((LinearLayout) getCachedView(R.id.llContainer),new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator().setWebChromeClient(webChromeClient).setWebViewClient(webViewClient).setMainFrameErrorView(R.layout.agentweb_error_page, -1).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).setWebLayout(new com.talnevel.welriren.ui.base.ActivityWebLayout(activity)).setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK).
                interceptUnkownUrl().
                createAgentWeb().
                ready().go(this.getUrl());

        // Each piece is null-checked; if any is missing, no download listener is attached.
        AgentWeb currentAgentWeb = this.agentWeb;
        if(currentAgentWeb != null) {
            WebCreator webCreator = currentAgentWeb.getWebCreator();
            if(webCreator != null) {
                WebView webView = webCreator.getWebView();
                if(webView != null) {
                    // Downloads are not saved by the app. The URL is handed to an outside app
                    // through an `ACTION_VIEW` intent marked browsable, and the user agent,
                    // disposition, MIME type and length are ignored.
                    webView.setDownloadListener(new DownloadListener(){
                        final public void onDownloadStart(String url, String user_agent, String content_disposition, String mime_type, long length){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            // Nothing is opened if no app on the device can handle the URL.
                            try {
                                BaseWebActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                com.h.a.Logger.d(TAG, "onDownloadStart: no app can handle " + url);
                            }
                    }
                    });
                }
            }
        }

    }

    /**
     * Supplies the address that `init` loads.
     */
    public abstract String getUrl();

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        AgentWeb currentAgentWeb = this.agentWeb;
        // AgentWeb gets the key first. The activity's default handling runs only when AgentWeb
        // reports the key unhandled, or before `init` has created it.
        return currentAgentWeb != null && currentAgentWeb.handleKeyEvent(keyCode, event)?true:super.onKeyDown(keyCode,event);
    }

    /**
     * The web view is paused before the activity's own `onPause` runs.
     */
    protected void onPause() {
        AgentWeb currentAgentWeb= this.agentWeb;
        if( null!=currentAgentWeb){
            WebLifeCycle web_life_cycle=currentAgentWeb.getWebLifeCycle();
            if(null!=web_life_cycle){
                web_life_cycle.onPause();
            }

        }
        super.onPause();
    }

    /**
     * Mirrors `onPause`: the web view resumes before `super.onResume`.
     */
    protected void onResume() {
        AgentWeb currentAgentWeb= this.agentWeb;
        if( null!=currentAgentWeb){
            WebLifeCycle web_life_cycle=currentAgentWeb.getWebLifeCycle();
            if(null!=web_life_cycle){
                web_life_cycle.onResume();
            }

        }
        super.onResume();
    }


    /**
     * This layout must contain `llContainer`, which `init` uses as the web view's parent.
     */
    protected int getLayoutId() {
        return R.layout.webview_activity_base;



    }

    /**
     * Empty here; `onCreate` calls `initData` before `init`, so subclasses can prepare state that
     * `getUrl` needs.
     */
    protected void initData() {
    }

    /**
     * Only logs the request and result codes before the default handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.h.a.Logger.d(TAG, "onResult:" + requestCode+" onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unlike `onPause` and `onResume`, the activity is torn down first and the web view after.
     */
    protected void onDestroy() {
        super.onDestroy();
        AgentWeb currentAgentWeb = this.agentWeb;
        if(currentAgentWeb != null) {
            WebLifeCycle webLifeCycle = currentAgentWeb.getWebLifeCycle();
            if(webLifeCycle != null) {
                webLifeCycle.onDestroy();
            }
        }

    }

    /**
     * Returns the first child of the view found under the fixed id, or null when that view is
     * absent or not a ViewGroup.
     */
    protected final View getContentView() {
        View contentView = this.findViewById(16908290);
        if(!(contentView instanceof ViewGroup)) {
            contentView = null;
        }

        ViewGroup contentGroup = (ViewGroup)contentView;
        // `getChildAt(0)` also gives null when the group has no children.
        return contentGroup != null?contentGroup.getChildAt(0):null;
    }

    /**
     * Looks a view up once and reuses it. A null lookup is stored too, but null reads back as a
     * miss, so a missing id is searched again on every call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
