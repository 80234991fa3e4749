/*
 * Sounds the buzzer through one blocking command and reports itself as the standard buzzer module
 * with no extended type name.
 */
package com.newland.me.module.buzzer;

import com.newland.me.command.buzzer.BuzzerCallCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.buzzer.Buzzer;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.concurrent.TimeUnit;

public class BuzzerModule extends AbstractModule implements Buzzer {

    public BuzzerModule(AbstractDevice deviceProvider) {
        super(deviceProvider);
    }

    @Override
    public void call(int loop, int freq, int onMs, int offMs) {
        // The wait covers all beep cycles plus 3000 ms, so 3 loops of 200 ms on and 100 ms off
        // wait (200+100)*3+3000 = 3900 ms.
        executeWithTimeout(new BuzzerCallCommand(loop, freq, onMs, offMs), (onMs + offMs) * loop + 3000,
                TimeUnit.MILLISECONDS);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_BUZZER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }
}
