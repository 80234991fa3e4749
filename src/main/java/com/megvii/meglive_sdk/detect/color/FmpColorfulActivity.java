/*
 * Reuses the still detection unchanged except for the prompt text, which the parent reads once in
 * onCreate.
 */
package com.megvii.meglive_sdk.detect.color;

import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;

/**
 * Colour liveness: the still detection with the user asked to stay close to the screen.
 */
public class FmpColorfulActivity extends FmpLivenessActivity {

    @Override
    protected String prompt() {
        return "请靠近屏幕，保持不动";
    }
}
