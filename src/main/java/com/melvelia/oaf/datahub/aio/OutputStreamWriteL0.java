/*
 * Sends bytes to the device by writing them to the OutputStream given on SPP init. write() pushes
 * the stored frame synchronously and at once posts L0WriteDone or L0WriteFail, which drives
 * WriteL1's completion or retry. clearKey, clearSN and resetMpos each write a fixed frame from a
 * new thread and post the same two events, so a registered WriteL1 reacts to them as well.
 */
package com.melvelia.oaf.datahub.aio;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWriteL0 implements WriteL0 {
    /**
     * Kept from setData and resent unchanged each time WriteL1 retries, since a retry calls
     * write() without calling setData again.
     */
    private byte[] data;
    private OutputStream out;

    public void setOut(OutputStream out) {
        this.out = out;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean write() {
        try {
            LogUtils.debug("acme-->send data:" + ByteUtils.byteArray2HexString(data));
            // Only IOException is caught; a null stream or null frame throws out of write()
            // without posting any event.
            out.write(data);
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
            return true;
        } catch (IOException e) {
            LogUtils.error("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }
        return false;
    }

    public void clearKey() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed frame written directly to the stream, bypassing WriteL1's timeout and
                    // retries.
                    byte dataBytes[] = {0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x05, 0x00, 0x01, 0x05, (byte) 0xFB, 0x40};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                    out.write(dataBytes);
                    // Unlike the GATT writer, success is posted as L0WriteDone, which a registered
                    // WriteL1 takes as completion of its current write.
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern as clearKey, with another fixed frame.
     */
    public void clearSN() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte dataBytes[] = {0x4C, 0x4B, 0x00, 0x04, 0x2F, 0x1D, (byte) 0xFF, 0x00, 0x03, (byte) 0xCA};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                    out.write(dataBytes);
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void resetMpos(final byte[] readData) {
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(readData));
        // readData needs at least two bytes; only a leading pair matching CMD_MANAGE_CLOSEDEVICE
        // sends the frame, and any other input only logs.
        if (readData[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && readData[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        byte dataBytes[] = {0x4C, 0x4B, 0x00, 0x05, 0x2F, (byte) 0xD1, (byte) 0xA0, 0x07, 0x07, 0x03, 0x58};
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(dataBytes));
                        out.write(dataBytes);
                        EventBus.getDefault().post(new EventWrite.L0WriteDone());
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
