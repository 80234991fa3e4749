/*
 * Launches LaunchActivity under StandInApp with native graphics, the way a device would, and lets
 * the launch run until the fragment tagged "TAG" exists. It then draws the launch screen and that
 * dialog into one ARGB bitmap and writes it as a PNG. The dialog has to be drawn into the bitmap
 * by hand, because its window is not part of the activity's decor view.
 */
package com.talnevel.welriren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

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
        // the logo fades in for a second; then the version check asks the stand-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog fragment appears only after the version check's answer has come back and been
        // handled on the main looper.
        Ui.waitUntil("the version check", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        System.out.println("version check answered: the privacy dialog is shown");
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the activity's decor view, so the launch screen fills it
        // exactly.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // the privacy dialog has a window of its own, centred over the launch screen's, which it dims
        Window window = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().getWindow();
        View dialog = window.getDecorView();
        // Scales dimAmount (0 to 1) to an alpha from 0 to 255; a dim of 0.6, for example, gives a
        // black wash of alpha 153.
        canvas.drawColor(Color.argb((int) (255 * window.getAttributes().dimAmount), 0, 0, 0));
        // Centres the dialog: a 1080-pixel-wide screen with a 900-pixel-wide dialog moves the
        // canvas 90 pixels right, and the same is done for the height.
        canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        File out = new File("target/start/launch.png");
        // Creates target/start if it is not there yet, so the FileOutputStream can open the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("started " + activity.getClass().getName() + ", screenshot: " + out.getAbsolutePath());
    }
}
