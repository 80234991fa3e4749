/*
 * Builds a WheelView from an attribute set that gives wheelRotationX as "30". The test has no
 * assertion: it passes as long as the constructor reads that attribute without throwing.
 */
package com.talnevel.welriren.widget.wheel;

import android.util.AttributeSet;

import com.talnevel.welriren.R;
import com.talnevel.welriren.testing.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class WheelViewTest {

    @Test
    public void aLayoutThatSetsTheRotationBuildsTheWheel() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.wheelRotationX, "30").build();
        new WheelView(RuntimeEnvironment.getApplication(), attrs, 0);
    }
}
