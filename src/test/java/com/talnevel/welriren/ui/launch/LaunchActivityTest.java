package com.talnevel.welriren.ui.launch;

import android.view.View;
import android.widget.ImageView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.global.WelriRenApplication;
import com.talnevel.welriren.testing.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LaunchActivityTest {

    @Test
    public void theAppStartsAndTheLaunchScreenShowsItsLogo() {
        assertNotNull("WelriRenApplication.onCreate ran", WelriRenApplication.getAppContext());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView logo = activity.findViewById(R.id.ivLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
    }
}
