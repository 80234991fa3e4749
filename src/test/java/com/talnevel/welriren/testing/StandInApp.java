package com.talnevel.welriren.testing;

import com.squareup.picasso.PicassoProvider;
import com.talnevel.welriren.global.WelriRenApplication;

import org.robolectric.Robolectric;

import java.io.IOException;

import standin.platform.DebugHost;
import standin.platform.PlatformServer;

/**
 * The app as a test starts it: the platform stand-in runs on this machine and the app's debug-host
 * setting points at it before WelriRenApplication.onCreate reads it.
 */
public class StandInApp extends WelriRenApplication {
    private static PlatformServer platform;

    /** The one stand-in of this test JVM (it keeps what the requests of every test stored). */
    public static synchronized PlatformServer platform() {
        if (platform == null) {
            try {
                platform = PlatformServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return platform;
    }

    @Override
    public void onCreate() {
        PlatformServer server = platform();
        try {
            DebugHost.point(this, server.host(), server.port());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Android starts the manifest's content providers before the application; Robolectric doesn't
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }
}
