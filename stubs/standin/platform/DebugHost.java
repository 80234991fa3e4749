/*
 * Stand-in for the payment platform: writes the app's debug-host setting (the "debug_host" entry
 * of its disk cache, read by WelriRenApplication at start) so that the app sends every request to
 * this machine's stand-in. Call it before the application's onCreate.
 */
package standin.platform;

import android.content.Context;

import com.talnevel.utilslib.common.Md5Util;
import com.talnevel.welriren.data.display.DebugIpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class DebugHost {
    private DebugHost() {
    }

    public static void point(Context context, String host, int port) throws IOException {
        write(context, "debug_host", host, port);
    }

    /** Writes a host setting of the app (an entry of its disk cache, such as "debug_push") pointing at host:port. */
    public static void write(Context context, String key, String host, int port) throws IOException {
        File dir = new File(context.getCacheDir(), "UCache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        // DiskCache names an entry by the MD5 hex of its key and reads a plain serialized object.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, Md5Util.md5String(key))))) {
            out.writeObject(new DebugIpConfig(host, port, port, false));
        }
    }
}
