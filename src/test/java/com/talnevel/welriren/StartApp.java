package com.talnevel.welriren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.ui.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app the way Android does (the application, then the
 * launcher activity) with the platform stand-in on this machine, and saves what the launch screen
 * shows to target/start/launch.png. Not part of the suite (run it by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("platform stand-in at http://" + StandInApp.platform().host() + ":" + StandInApp.platform().port());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.ivLogo).setAlpha(1f);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/launch.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("started " + activity.getClass().getName() + ", screenshot: " + out.getAbsolutePath());
    }
}
