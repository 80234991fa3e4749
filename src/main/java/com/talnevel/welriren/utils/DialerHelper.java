/*
 * Starts phone calls through system intents: dial opens the dialer, and callPhone places the call
 * itself, which needs CALL_PHONE. When that permission is missing, callPhone only asks for it and
 * returns, so no call is placed on that pass. Both trim the number and prefix it with the tel:
 * scheme. number must not be null, since trim runs on it.
 */
package com.talnevel.welriren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Phone calls to customer service: the dialer with the number filled in, or a direct call once the
 * call permission is granted (it is asked for with the given request code first).
 */
public final class DialerHelper {
    public static final DialerHelper instance = new DialerHelper();

    private DialerHelper() {
    }

    /** Opens the dialer with the number; the user places the call. */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        // A context that is not an activity has no task to start the dialer in, so
        // FLAG_ACTIVITY_NEW_TASK gives it one. An activity starts the dialer in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Calls the number, asking for the call permission first when it is not granted. */
    public static void callPhone(Activity activity, String number, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            // The answer to the permission request arrives in the activity's
            // onRequestPermissionsResult with requestCode; this call ends without calling.
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim())));
    }
}
