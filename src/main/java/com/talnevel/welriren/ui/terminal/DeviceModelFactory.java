/*
 * Supplies a new POS device model each time it is invoked. The single shared instance is handed to
 * lazy, which calls it once per presenter.
 */
package com.talnevel.welriren.ui.terminal;

import com.talnevel.welriren.data.api.PosDeviceModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeviceModelFactory extends Lambda<PosDeviceModel> implements Function0<PosDeviceModel> {

    public static final DeviceModelFactory INSTANCE = new DeviceModelFactory();

    DeviceModelFactory() {
        super(0);
    }

    @Override
    public final PosDeviceModel invoke() {
        return new PosDeviceModel();
    }
}
