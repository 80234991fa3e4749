package com.melvelia.oaf.device;

import com.melvelia.common.ParseRespondCode;

/**
 * Battery state: a state byte (charging or not) and the level in percent.
 */
public class BatteryInfo extends Status {

    private int state;
    private double level;

    public BatteryInfo(byte[] respondCode, byte[] data) {
        super(ParseRespondCode.isRespondSuccess(respondCode) && data != null && data.length >= 2 ? OK : ERROR);
        if (hasSuccess()) {
            state = data[0];
            level = data[1] & 0xFF;
        }
    }

    public int getState() {
        return state;
    }

    public double getLevel() {
        return level;
    }
}
