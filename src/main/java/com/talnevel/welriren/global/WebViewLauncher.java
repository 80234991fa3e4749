/*
 * Opens CommonH5Activity for web content, passing the page title and URL as the title and url
 * extras. For the insurance page, the URL is the configured H5 address plus a requestParam holding
 * AES-encrypted JSON with the shop id.
 */
package com.talnevel.welriren.global;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.talnevel.baselib.util.crypto.AesCipher;
import com.talnevel.baselib.util.crypto.CryptoUtils;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.global.SystemInfoHolder.SystemInfo;
import com.talnevel.welriren.ui.webview.CommonH5Activity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;

public final class WebViewLauncher {

    public static final WebViewLauncher INSTANCE = new WebViewLauncher();

    public final void openWebPage(final Context context, String title, String urlPath) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(urlPath, "urlPath");
        // Anko's start helper turns each pair into an intent extra with the same key.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, CommonH5Activity.class, new kotlin.Pair[]{kotlin.TuplesKt.to("title", title), kotlin.TuplesKt.to("url", urlPath)});
    }

    public final void openInsurancePage(final Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        JsonObject json = new JsonObject();
        json.addProperty("odName", "dzgp");
        json.addProperty("SHOPID", ShopSession.INSTANCE.getShopId());
        // The JSON holds odName and SHOPID and is encrypted with a key taken from the MD5 hex
        // digest of SystemInfo's dynamic code.
        final String encrypted = AesCipher.encryptString(json.toString(), CryptoUtils.md5Hex(SystemInfo.INSTANCE.getDynamicCode()));
        final String url = H5UrlConfig.INSTANCE.getURL() + "?requestParam=" + encrypted;
        final Intent intent = new Intent(context, CommonH5Activity.class);
        // A fixed escaped title string is sent under the same extra keys that openWebPage uses.
        intent.putExtra("title", "\u4fdd\u969c\u670d\u52a1");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private WebViewLauncher() {
    }
}
