/*
 * Sends bytes to the device over one BLE GATT characteristic. The normal path is setData then
 * write, driven by WriteL1: write reports only failure, as an L0WriteFail event that feeds
 * WriteL1's retry count. The clearKey, clearSN and resetMpos commands skip that layer; each writes
 * a fixed frame from a new thread and posts L2WriteDone on success, or L0WriteFail on a false
 * return or an exception. The gatt, the characteristic and the machine type must all be set, as
 * DatahubInit does on BLE init, before anything is sent.
 */
package com.melvelia.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

public class BluetoothGattWriteL0 implements WriteL0 {
    /**
     * Shared by every send path, each of which sets its value just before writing.
     */
    private BluetoothGattCharacteristic mWriteChara;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Machine type from the BLE init event; 1 is the value DatahubInit uses to start auth.
     */
    private int connectedMachine;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void setData(byte[] data) {
        // Only stores the bytes on the characteristic; nothing is sent until write() runs.
        mWriteChara.setValue(data);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean write() {
        if (connectedMachine != 1)
            mWriteChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);// machine 1 keeps the characteristic's current write type
        // A true result means Android accepted the write request, not that the device received it,
        // and this method posts no event on success.
        boolean doneWritingToBluetoothGatt = mBluetoothGatt.writeCharacteristic(mWriteChara);
        if (!doneWritingToBluetoothGatt) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return doneWritingToBluetoothGatt;
    }

    public void setIsD101Connect(int connectedMachine) {
        LogUtils.debug("connect to machine is : {}", connectedMachine);
        this.connectedMachine = connectedMachine;
    }

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    public void setWriteChara(BluetoothGattCharacteristic mWriteChara) {
        this.mWriteChara = mWriteChara;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearKey() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed frame written as is, bypassing WriteL1 and WriteL2 and so their
                    // timeout and retries.
                    byte dataBytes[] = {0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x05, 0x00, 0x01, 0x05, (byte) 0xFB, 0x40};
                    mWriteChara.setValue(dataBytes);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                    boolean doneWritingToBluetoothGatt = mBluetoothGatt.writeCharacteristic(mWriteChara);
                    if (!doneWritingToBluetoothGatt) {
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    } else {
                        // Success is posted as L2WriteDone rather than L0WriteDone, so WriteL1's
                        // completion handler does not fire for this write.
                        EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    // Any exception, including one from a gatt or characteristic not yet set,
                    // becomes L0WriteFail instead of silently ending the thread.
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearSN() {
        // Same pattern as clearKey, with a different fixed frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte dataBytes[] = {0x4C, 0x4B, 0x00, 0x04, 0x2F, 0x1D, (byte) 0xFF, 0x00, 0x03, (byte) 0xCA};
                    mWriteChara.setValue(dataBytes);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                    boolean doneWritingToBluetoothGatt = mBluetoothGatt.writeCharacteristic(mWriteChara);
                    if (!doneWritingToBluetoothGatt) {
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    } else {
                        EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetMpos(final byte[] readData) {
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(readData));
        // readData needs at least two bytes; if its first two do not match CMD_MANAGE_CLOSEDEVICE,
        // the call only logs and sends nothing.
        if (readData[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && readData[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte dataBytes[] = {0x4C, 0x4B, 0x00, 0x05, 0x2F, (byte) 0xD1, (byte) 0xA0, 0x01, 0x01, 0x03, 0x58};
                        mWriteChara.setValue(dataBytes);
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                        boolean doneWritingToBluetoothGatt = mBluetoothGatt.writeCharacteristic(mWriteChara);
                        if (!doneWritingToBluetoothGatt) {
                            EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        } else {
                            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                        }
                    } catch (Exception e) {
                        LogUtils.error("write data fail");
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
