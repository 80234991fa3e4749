/*
 * Queries device status with a request that has no fields. The reply is read in index order into
 * battery bytes, a charge status and a USB status.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.BatteryChargeStatusSerializer;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.DeviceUsbStatusSerializer;
import com.newland.mtype.BatteryChargeStatus;
import com.newland.mtype.DeviceUsbStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1D, 0x0C}, responseClass = DeviceStatus.DeviceStatusResponse.class)
public class DeviceStatus extends AbstractCommand {

    @TaskMarker
    public static class DeviceStatusResponse extends SuccessResult {

        /**
         * Exactly two bytes, kept raw; the getter returns this same array and never turns it into
         * a level.
         */
        @FieldBinding(name = "电池电量", index = 0, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
        private byte[] electricBattery;
        /**
         * Index 1 follows the two battery bytes, and with the USB byte at index 2 the reply fields
         * total four bytes.
         */
        @FieldBinding(name = "充电状态", index = 1, maxLength = 1, minLength = 1, serializer = BatteryChargeStatusSerializer.class)
        private BatteryChargeStatus chargeStatus;
        @FieldBinding(name = "USB插入状态", index = 2, maxLength = 1, minLength = 1, serializer = DeviceUsbStatusSerializer.class)
        private DeviceUsbStatus usbStatus;

        public byte[] getElectricBattery() {
            return electricBattery;
        }

        public BatteryChargeStatus getChargeStatus() {
            return chargeStatus;
        }

        public DeviceUsbStatus getUsbStatus() {
            return usbStatus;
        }
    }

}
