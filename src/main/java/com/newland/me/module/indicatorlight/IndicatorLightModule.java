/*
 * Exposes the device's indicator light as a module. Each light operation is packed into one
 * LedParam command and handed to the send method inherited from AbstractModule. The module reports
 * the common indicator light type but calls itself non-standard.
 */
package com.newland.me.module.indicatorlight;

import com.newland.me.led.LedParam;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.light.IndicatorLight;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

public class IndicatorLightModule extends AbstractModule implements
        IndicatorLight {

    public IndicatorLightModule(AbstractDevice dev) {
        super(dev);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_INDICATOR_LIGHT;
    }

    @Override
    public String[] getSupportedLight() {
        throw new UnsupportedOperationException("not suppported this method yet!");
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public void operateLight(String indicatorLightName, int lightConstant,
                             Color color, int blinkCount) {
        // The light constant, color and blink count go together in one LedParam, and any reply
        // from send is ignored.
        send(new LedParam(lightConstant, color, blinkCount));
    }
}
