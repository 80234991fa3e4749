/*
 * The application class for tests. Before WelriRenApplication.onCreate runs, it unregisters
 * leftover activities and fragments from the default EventBus and points the app's debug host and
 * push setting at servers started on this machine. It then finishes what Robolectric leaves
 * undone: it creates PicassoProvider and answers binds to UenUDPService. The platform and push
 * servers are static and started lazily, so every test in the JVM shares the same two servers.
 */
package com.talnevel.welriren.testing;

import com.talnevel.welriren.global.WelriRenApplication;

import android.app.Activity;
import android.content.ComponentName;
import android.support.v4.app.Fragment;

import com.squareup.picasso.PicassoProvider;
import com.talnevel.welriren.service.ddpush.UenUDPService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import de.greenrobot.event.EventBus;

import standin.platform.DebugHost;
import standin.platform.PlatformServer;
import standin.push.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a test starts it: the platform stand-in runs on this machine and the app's debug-host
 * setting points at it before WelriRenApplication.onCreate reads it.
 */
public class StandInApp extends WelriRenApplication {
    /**
     * Static, so they outlive each test's application instance; tests reach the platform's Store
     * through platform() between requests.
     */
    private static PlatformServer platform;
    private static PushServer push;

    /** The one stand-in of this test JVM (it keeps what the requests of every test stored). */
    public static synchronized PlatformServer platform() {
        // Started on first use and then reused; the method is synchronized, so callers on any
        // thread get the same server.
        if (platform == null) {
            try {
                platform = PlatformServer.start();
            } catch (IOException e) {
                // Wraps a failed start, so callers need not declare IOException.
                throw new IllegalStateException(e);
            }
        }
        return platform;
    }

    /** The push server stand-in of this test JVM. */
    public static synchronized PushServer push() {
        if (push == null) {
            try {
                push = PushServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return push;
    }

    @Override
    public void onCreate() {
        // Robolectric leaves the screens of earlier tests undestroyed: they would still hear this
        // test's events and send requests whose answers come into it
        EventBus bus = EventBus.getDefault();
        synchronized (bus) {
            // Reads EventBus's private subscriber map by reflection and copies its keys before
            // unregistering, since unregister changes that map during the loop. Only activities
            // and fragments are dropped; other subscribers stay registered.
            for (Object subscriber : new ArrayList<>(ReflectionHelpers.<Map<Object, ?>>getField(bus, "typesBySubscriber").keySet())) {
                if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                    bus.unregister(subscriber);
                }
            }
        }
        PlatformServer server = platform();
        try {
            // Must come before super.onCreate, which reads the debug-host setting that point
            // writes.
            DebugHost.point(this, server.host(), server.port());
            push().point(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // What Android does and Robolectric leaves to the test: the manifest's content providers
        // start with the app, and binding the push service reaches the service itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Binding UenUDPService hands back the binder of a newly created instance, so the app's
        // bind is answered.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, UenUDPService.class),
                Robolectric.buildService(UenUDPService.class).create().get().onBind(null));
    }
}
