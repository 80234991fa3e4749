/*
 * Reuses the whole still detection unchanged and only replaces the instruction shown at the top of
 * the screen.
 */
package com.megvii.meglive_sdk.detect.action;

import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;

/**
 * Action liveness: the still detection with the user asked to blink while holding still.
 */
public class ActionLivenessActivity extends FmpLivenessActivity {

    @Override
    protected String prompt() {
        return "请正对屏幕，眨眨眼";
    }
}
