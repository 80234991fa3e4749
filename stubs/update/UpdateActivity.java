/*
 * Stand-in for the unserved in-app update library: the update dialog. "立即更新" downloads the
 * package to the configured path and reports whether a package arrived; the cancel button (absent
 * on a forced update) tells the app the user declined.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final b_2 update = b_2.current();
        if (update == null) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(update.title)
                .setMessage(update.content)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(update);
                        finish();
                    }
                });
        if (!update.uiConfig.force) {
            builder.setNegativeButton(update.cancelButton.text != null ? update.cancelButton.text : "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (update.onCancel != null) {
                                update.onCancel.cancel();
                            }
                            finish();
                        }
                    });
        }
        builder.show();
    }

    private static void download(final b_2 update) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File file = new File(update.uiConfig.savePath, update.uiConfig.apkName + ".apk");
                    try (InputStream in = new URL(update.apkUrl).openStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    ok = file.length() > 0;
                } catch (Exception ignored) {
                    ok = false;
                }
                final boolean valid = ok;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (update.onChecked != null) {
                            update.onChecked.aU(valid);
                        }
                    }
                });
            }
        }).start();
    }
}
