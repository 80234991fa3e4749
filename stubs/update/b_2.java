/*
 * Stand-in for the unserved in-app update library: collects what to offer and shows it in
 * update.UpdateActivity, a dialog that offers the download (saved under the configured path) or,
 * unless the update is forced, lets the user decline it.
 */
package update;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public final class b_2 {
    private static b_2 instance;

    String apkUrl;
    String title;
    String content;
    f.b_2 uiConfig = new f.b_2();
    f.a_2 cancelButton = new f.a_2();
    e.c_2 onCancel;
    e.a_2 onChecked;

    private b_2() {
    }

    public static synchronized b_2 UK() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    static synchronized b_2 current() {
        return instance;
    }

    /** Drops the pending update and its listeners. */
    public static synchronized void UJ() {
        instance = null;
    }

    public b_2 mv(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public b_2 k(String title) {
        this.title = title;
        return this;
    }

    public b_2 l(String content) {
        this.content = content;
        return this;
    }

    public b_2 b(f.b_2 uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public b_2 b(f.a_2 cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public b_2 a(e.c_2 onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    public b_2 a(e.a_2 onChecked) {
        this.onChecked = onChecked;
        return this;
    }

    public void update() {
        Context context = currentApplication();
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
