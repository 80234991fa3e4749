/*
 * Buzzer module whose single call takes a loop count, a frequency and on and off times.
 */
package com.newland.mtype.module.common.buzzer;

import com.newland.mtype.Module;

/**
 * The buzzer of a device.
 */
public interface Buzzer extends Module {

    void call(int loop, int freq, int onMs, int offMs);
}
