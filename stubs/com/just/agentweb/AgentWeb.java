/*
 * Stand-in for the unserved AgentWeb library: builds a WebView (or the one of a given IWebLayout)
 * into a parent view, with the clients the screen gives, and loads a URL into it.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return webView;
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                webView.onResume();
            }

            @Override
            public void onPause() {
                webView.onPause();
            }

            @Override
            public void onDestroy() {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    /** Back goes back in the page's history while it has one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static final class AgentBuilder {
        private final Context context;

        AgentBuilder(Context context) {
            this.context = context;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            return new CommonBuilder(context, parent, params);
        }
    }

    public static final class CommonBuilder {
        private final Context context;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams params;
        private WebChromeClient chromeClient;
        private WebViewClient viewClient;
        private IWebLayout webLayout;
        private int errorLayout = -1;

        CommonBuilder(Context context, ViewGroup parent, ViewGroup.LayoutParams params) {
            this.context = context;
            this.parent = parent;
            this.params = params;
        }

        /**
         * Neither indicator call draws anything in this stub. The library shows a loading progress
         * bar above the page.
         */
        public CommonBuilder useDefaultIndicator() {
            return this;
        }

        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            this.chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            this.viewClient = client;
            return this;
        }

        /** The layout shown in place of the page when its main frame fails to load. */
        public CommonBuilder setMainFrameErrorView(int layoutRes, int reloadViewId) {
            // reloadViewId is ignored in this stub. In the library, a click on that view reloads
            // the page.
            this.errorLayout = layoutRes;
            return this;
        }

        /**
         * The security type is ignored in this stub, unlike in the library.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public CommonBuilder setWebLayout(IWebLayout layout) {
            this.webLayout = layout;
            return this;
        }

        /**
         * This stub ignores the value and leaves links to other apps to the screen's
         * WebViewClient. The library opens them directly, asks first or blocks them, as the value
         * says.
         */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /**
         * This stub does nothing here. The library stops the page from opening URL schemes that no
         * installed app handles.
         */
        public CommonBuilder interceptUnkownUrl() {
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb createAgentWeb() {
            View root;
            WebView webView;
            if (webLayout != null) {
                root = webLayout.getLayout();
                webView = webLayout.getWebView();
            } else {
                webView = new WebView(context);
                root = webView;
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            if (chromeClient != null) {
                webView.setWebChromeClient(chromeClient);
            }
            final WebViewClient client = viewClient != null ? viewClient : new WebViewClient();
            webView.setWebViewClient(new ErrorAwareClient(client, parent, errorLayout));
            parent.addView(root, params);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    /** Passes every call to the screen's client and swaps in the error view on a main-frame error. */
    private static final class ErrorAwareClient extends WebViewClient {
        private final WebViewClient delegate;
        private final ViewGroup parent;
        private final int errorLayout;

        ErrorAwareClient(WebViewClient delegate, ViewGroup parent, int errorLayout) {
            this.delegate = delegate;
            this.parent = parent;
            this.errorLayout = errorLayout;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return delegate.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            delegate.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            delegate.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
            if (errorLayout != -1) {
                View error = View.inflate(view.getContext(), errorLayout, null);
                // In this stub the error layout replaces everything in the parent and stays there.
                // The library lays its error view over the page and removes it when the page is
                // reloaded.
                parent.removeAllViews();
                parent.addView(error);
            }
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
