/*
 * Shows an electronic-signature sales receipt in a web view and lets the user save it as a JPEG or
 * send its link by SMS. initData builds the page URL by appending the trade number, AES-encrypted
 * with the MD5 hex of the dynamic code, to the ticket base URL. init then labels the title bar and
 * wires its right-hand button to a popup menu. The menu's two buttons call
 * saveTransactionBill2Pic, which EasyPermissions gates on storage permission with request code
 * 123, or sendSms with the stored message. The url and msg fields are shared by initData, getUrl
 * and the menu handlers.
 */
package com.talnevel.welriren.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebCreator;
import com.h.a.Logger;
import com.talnevel.baselib.util.crypto.AesCipher;
import com.talnevel.baselib.util.crypto.CryptoUtils;
import com.talnevel.welriren.R;
import com.talnevel.welriren.global.SystemInfoHolder;
import com.talnevel.welriren.ui.base.BaseWebActivity;
import com.talnevel.welriren.ui.webview.H5UrlConfig;
import com.talnevel.utilslib.common.BitmapUtils;
import com.talnevel.utilslib.utils.PathUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public final class OrderTicketActivity extends BaseWebActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * View cache keyed by resource id, created lazily by getCachedView.
     */
    private HashMap _$_findViewCache;
    /**
     * Ticket page URL: set to empty first thing in initData, then built from the intent; the SMS
     * handler also inserts it into the message.
     */
    private String url;
    /**
     * Message template from the launching intent; null when that extra is absent.
     */
    private String msg;

    /**
     * Shared Companion instance; it carries no state.
     */
    public static final Companion COMPANION = new Companion(null);

    // Re-invoked by EasyPermissions once request 123 has been granted
    @AfterPermissionGranted(123)
    private final void saveTransactionBill2Pic() {
        // Without a URL there is no page to capture, so it logs and stops.
        if (TextUtils.isEmpty(this.url)) {
            Logger.i(BaseWebActivity.getTag(), "[saveTransactionBill2Pic] error: url is empty!");
            return;
        }
        // If the permission is missing, it requests it with code 123 and returns at once, doing
        // nothing more until the grant arrives.
        if (!EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            EasyPermissions.requestPermissions(this, getString(com.talnevel.welriren.R.string.rationale_write_storage), 123, "android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }
        AgentWeb agentWeb = getAgentWeb();
        WebView webView = null;
        // The WebView is reached through AgentWeb and its creator, and either of these may be
        // null.
        WebCreator webCreator = agentWeb != null ? agentWeb.getWebCreator() : null;
        if (webCreator != null) {
            webView = webCreator.getWebView();
        }
        WebView webView2 = webView;
        // With no WebView there is nothing to capture, so a NullPointerException is thrown.
        if (webView2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Spec value 0 means UNSPECIFIED mode, so the view chooses its own size without limits;
        // layout then applies that size so the bitmap matches the measured view.
        webView2.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        webView2.layout(0, 0, webView2.getMeasuredWidth(), webView2.getMeasuredHeight());
        webView2.setDrawingCacheEnabled(true);
        webView2.buildDrawingCache();
        // ARGB_8888 bitmap sized to the measured view; draw then renders the view into it through
        // the canvas.
        Bitmap createBitmap = Bitmap.createBitmap(webView2.getMeasuredWidth(), webView2.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(createBitmap, 0.0f, (float) webView2.getMeasuredHeight(), new Paint());
        webView2.draw(canvas);
        // The image goes in a bill folder under the app cache, named with the current time in
        // seconds in yyyyMMddHHmmss form plus .jpg.
        String fileAppCache = PathUtils.getAppCachePath(getApplicationContext()) + File.separator + "bill";
        String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String filePath = fileAppCache + "/" + format + ".jpg";
        File file = new File(filePath);
        Logger.d(BaseWebActivity.getTag(), "[saveTransactionBill2Pic] " + filePath);
        // Only after a successful JPEG write does it show the path, add the image to the
        // MediaStore and broadcast a media scan for the file through the app's FileProvider
        // authority.
        if (BitmapUtils.saveToFile(createBitmap, file, Bitmap.CompressFormat.JPEG, true)) {
            Toast makeText = Toast.makeText(this, "已保存至" + filePath, Toast.LENGTH_SHORT);
            makeText.show();
            // A FileNotFoundException from the gallery insert is only logged; the scan broadcast
            // is still sent.
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), filePath, format + ".jpg", null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(FileProvider.getUriForFile(this, "com.talnevel.welriren.utilcode.provider", file));
            sendBroadcast(intent);
        }
    }


    @Override
    public String getUrl() {
        // Returns the empty string instead of null when url is unset.
        String str = this.url;
        return str != null ? str : "";
    }


    @Override
    protected void init() {
        super.init();
        // Each lookup goes through getCachedView, so repeated ids reuse one view; each result is
        // null-checked because findViewById yields null for an absent id.
        TextView textView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        if (textView != null) {
            textView.setText("电签小票");
        }
        TextView textView2 = (TextView) getCachedView(R.id.tvTitleBarRight);
        if (textView2 != null) {
            textView2.setText("···");
        }
        TextView textView3 = (TextView) getCachedView(R.id.tvTitleBarRight);
        if (textView3 != null) {
            textView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // Clicks on the right-hand title button reach onClick, which opens the popup menu.
        TextView textView4 = (TextView) getCachedView(R.id.tvTitleBarRight);
        if (textView4 != null) {
            textView4.setOnClickListener(this);
        }
    }


    @Override
    protected void initData() {
        // Resetting url first means getUrl and the save path see an empty string when there is no
        // intent.
        this.url = "";
        if (getIntent() != null) {
            String stringExtra = getIntent().getStringExtra("trade_no");
            this.msg = getIntent().getStringExtra("msg");
            // The key is the MD5 hex of the dynamic code, and the encrypted trade number is
            // appended directly to the base ticket URL.
            this.url = H5UrlConfig.INSTANCE.getMyTicketUrl() + AesCipher.encryptString(stringExtra, CryptoUtils.md5Hex(SystemInfoHolder.SystemInfo.INSTANCE.getDynamicCode()));
            Logger.d(BaseWebActivity.getTag(), this.url);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the cached right-hand title view opens the menu; Intrinsics.areEqual compares
        // null-safely.
        if (Intrinsics.areEqual(view, (TextView) getCachedView(R.id.tvTitleBarRight))) {
            if (view != null) {
                showPopupMenu(view);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    private final void showPopupMenu(View view) {
        View inflate = LayoutInflater.from(this).inflate(com.talnevel.welriren.R.layout.dealing_ticket_pop_layout, null);
        // -2 is WRAP_CONTENT for both width and height, and the final true makes the popup
        // focusable.
        PopupWindow popupWindow = new PopupWindow(inflate, -2, -2, true);
        popupWindow.setTouchable(true);
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Dims the activity window to 0.7 alpha while the menu is open; the dismiss listener
        // restores 1.0, so every way of closing the popup undoes the dim.
        attributes.alpha = 0.7f;
        Window window2 = getWindow();
        window2.setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                Window window = OrderTicketActivity.this.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.alpha = 1.0f;
                Window window2 = OrderTicketActivity.this.getWindow();
                window2.setAttributes(attributes);
            }
        });
        ((Button) inflate.findViewById(com.talnevel.welriren.R.id.order_detail_save_pic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Starts the save and then closes the menu; if a permission request is shown, the
                // save runs later, after the menu has already closed.
                OrderTicketActivity.this.saveTransactionBill2Pic();
                popupWindow.dismiss();
            }
        });
        ((Button) inflate.findViewById(com.talnevel.welriren.R.id.order_detail_send_msg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                String message = OrderTicketActivity.this.msg;
                // Replaces the placeholder word 链接 with the URL padded by spaces, so "see 链接 now"
                // becomes "see  <url>  now"; a null msg gives an empty body.
                String text = message == null ? null : StringsKt.replace(message, "链接", " " + OrderTicketActivity.this.url + " ", false);
                if (text == null) {
                    text = "";
                }
                OrderTicketActivity.this.sendSms(text);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * Opens an SMS composer with text as the body, returning true if an activity started and false
     * if none could handle the intent.
     */
    private final boolean sendSms(String text) {
        String defaultSmsPackage;
        Uri parse = Uri.parse("sms:");
        Intent intent = new Intent();
        intent.setData(parse);
        // The body is put under both the standard text extra and sms_body, so a composer that
        // reads either key gets it.
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("sms_body", text);
        // On API 19 and later it sends SENDTO with the sms: URI, aimed at the default SMS app when
        // one is set; earlier versions use VIEW with the MMS/SMS directory type.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction("android.intent.action.SENDTO");
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
            if (defaultSmsPackage != null) {
                intent.setPackage(defaultSmsPackage);
            }
        } else {
            intent.setAction("android.intent.action.VIEW");
            intent.setType("vnd.android-dir/mms-sms");
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // If the user chose never to be asked again, only system settings can grant the
        // permission, so a dialog offers to go there with code 123; otherwise a short denial toast
        // is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(com.talnevel.welriren.R.string.rationale_write_storage)).setTitle("温馨提示").setNegativeButton("取消").setPositiveButton("前往设置").setRequestCode(123).build().show();
            return;
        }
        Toast makeText = Toast.makeText(this, getString(com.talnevel.welriren.R.string.denied_storage), Toast.LENGTH_SHORT);
        makeText.show();
    }


    /**
     * Nothing to do here, because EasyPermissions re-runs the annotated save method on a grant.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
    }


    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Hands results to EasyPermissions, which dispatches them to the callbacks above and to
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(i, strArr, iArr, this);
    }

    @Override
    public View getCachedView(int i) {
        // On a miss, findViewById runs and its result is stored, including null, so an absent id
        // is looked up again on each call.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Empty holder with no fields or methods; the marker constructor only delegates to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
