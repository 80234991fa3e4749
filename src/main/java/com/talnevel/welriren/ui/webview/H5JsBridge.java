/*
 * Gives a web page shown in CommonH5Activity a small JavaScript interface: the page can close the
 * activity, ask for a web version check, or read the user's access token. The bridge reaches the
 * activity through one shared field, and the token call depends on the URL of the page that is
 * currently loaded.
 */
package com.talnevel.welriren.ui.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.talnevel.welriren.data.session.UserSession;

import kotlin.jvm.internal.Intrinsics;

public final class H5JsBridge {
   private CommonH5Activity activity;

   public final CommonH5Activity getActivity() {
      return this.activity;
   }

   public final void setActivity(CommonH5Activity activity) {
      Intrinsics.checkParameterIsNotNull(activity, "<set-?>");
      this.activity = activity;
   }

   @JavascriptInterface
   public final void finishActivity() {
      this.activity.finish();
   }

   @JavascriptInterface
   public final void clearCache(final int version) {
      // JavaScript interface calls run on a WebView background thread, so the version check is
      // posted to the UI thread.
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            H5JsBridge.this.getActivity().checkWebVersion(version);
         }
      });
   }

   /**
    * Only pages of the platform's own host (H5UrlConfig's pages) get the token.
    */
   @JavascriptInterface
   public final String getAppToken() {
      UserSession session = UserSession.INSTANCE;
      String page = this.activity.getPageUrl();
      // Returns null instead of a token when there is no session or no page URL, and the host
      // comparison ignores letter case.
      return session != null && page != null && Uri.parse(H5UrlConfig.INSTANCE.getURL()).getHost().equalsIgnoreCase(Uri.parse(page).getHost()) ? session.getAccessToken() : null;
   }

   public H5JsBridge(CommonH5Activity activity) {
      Intrinsics.checkParameterIsNotNull(activity, "activity");
      this.activity = activity;
   }
}
