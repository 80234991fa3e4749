/*
 * Provides one shared reader built on a command table for model TY_71142. Both are created lazily
 * on the first getInstance call, and the context from that first call is the one kept.
 */
package com.cylalix.tymposapi;

import android.content.Context;

import com.cylalix.device.command.CommandFactory;
import com.cylalix.device.command.CommandTable;
import com.cylalix.device.command.DeviceModel;
import com.cylalix.device.config.PinCardReader;

public class DeviceManager extends PinCardReader {
    private static DeviceManager instance;
    private static CommandTable sdk;

    public DeviceManager(CommandTable sdk, Context context) {
        super(sdk, context);
    }

    public static DeviceManager getInstance(Context context) {
        if (sdk == null) {
            sdk = CommandFactory.createCommandTable(DeviceModel.TY_71142);
        }
        if (instance == null) {
            instance = new DeviceManager(sdk, context);
        }
        return instance;
    }

    /**
     * Uses the shared command table, so getInstance must have run first.
     */
    public boolean checkDevice(Object device) {
        return sdk.setCommandFormat(device);
    }
}
