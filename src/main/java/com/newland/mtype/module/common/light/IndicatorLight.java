/*
 * Operates the lights named by getSupportedLight. Each call gives a lightConstant, a Color and a
 * blink count.
 */
package com.newland.mtype.module.common.light;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.lcd.Color;

/**
 * The indicator lights.
 */
public interface IndicatorLight extends Module {

    String[] getSupportedLight();

    void operateLight(String indicatorLightName, int lightConstant, Color color, int blinkCount);
}
