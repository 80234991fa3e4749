package com.newland.mtypex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.newland.audio.util.Checksum;
import com.newland.mtypex.ble.gatt.BleGattCallback;
import com.newland.mtypex.ble.gatt.CharacteristicListener;
import com.newland.mtypex.conn.DeviceConnection;
import com.newland.mtypex.executor.DeviceExecutor;
import com.newland.mtypex.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A BLE link: frames go out on the write characteristic in chunks of CHUNK bytes and come back as
 * notifications of the read characteristic, joined into whole frames (0xA5, flags and length in
 * 12 bits, payload, checksum, 0x5A). A frame with a wrong checksum or end byte is reported to the
 * reader as damaged.
 */
class BleConnection implements DeviceConnection, CharacteristicListener {

    static final int CHUNK = 20;
    private static final long WRITE_TIMEOUT_MS = 3000;
    private static final byte[] DAMAGED = new byte[0];

    private final BleGattCallback gattCallback;
    private final BluetoothGatt gatt;
    private final UUID readUuid;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final Semaphore written = new Semaphore(0);
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean writeOk;

    BleConnection(TaskExecutor taskExecutor, BleGattCallback gattCallback, BluetoothGatt gatt, BleConnParams params) {
        this.gattCallback = gattCallback;
        this.gatt = gatt;
        this.readUuid = params.getReadCharacteristicUuid();
        this.writeCharacteristic = params.getBluetoothGattCharacteristic(gatt, false);
        gattCallback.setListener(this);
        if (taskExecutor instanceof DeviceExecutor) {
            ((DeviceExecutor) taskExecutor).bind(this);
        }
    }

    @Override
    public void write(byte[] frame) throws IOException {
        synchronized (writeCharacteristic) {
            writeChunks(frame);
        }
    }

    private void writeChunks(byte[] frame) throws IOException {
        for (int at = 0; at < frame.length; at += CHUNK) {
            writeCharacteristic.setValue(Arrays.copyOfRange(frame, at, Math.min(frame.length, at + CHUNK)));
            written.drainPermits();
            writeOk = false;
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                throw new IOException("ble write refused");
            }
            try {
                if (!written.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS) || !writeOk) {
                    throw new IOException("ble write failed");
                }
            } catch (InterruptedException e) {
                throw new IOException("ble write interrupted", e);
            }
        }
    }

    @Override
    public byte[] read(long timeoutMillis) throws IOException {
        try {
            byte[] frame = frames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (frame == DAMAGED) {
                throw new IOException("bad frame checksum");
            }
            return frame;
        } catch (InterruptedException e) {
            throw new IOException("ble read interrupted", e);
        }
    }

    @Override
    public boolean isConnected() {
        return gattCallback.isConnected();
    }

    @Override
    public void close() {
        gattCallback.setListener(null);
        gatt.disconnect();
        gatt.close();
    }

    @Override
    public void onWriteResult(UUID uuid, boolean status) {
        writeOk = status;
        written.release();
    }

    @Override
    public void onValueChanged(UUID uuid, byte[] data) {
        if (!readUuid.equals(uuid) || data == null) {
            return;
        }
        synchronized (pending) {
            collect(data);
        }
    }

    private void collect(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int start = 0;
        while (true) {
            while (start < buf.length && buf[start] != (byte) 0xA5) {
                start++;
            }
            if (buf.length - start < 3) {
                break;
            }
            int total = (((buf[start + 1] & 0x0F) << 8) | (buf[start + 2] & 0xFF)) + 5;
            if (buf.length - start < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, start + total);
            start += total;
            boolean intact = frame[total - 1] == 0x5A && Checksum.calculate(frame, 1, total - 2) == frame[total - 2];
            frames.offer(intact ? frame : DAMAGED);
        }
        pending.reset();
        pending.write(buf, start, buf.length - start);
    }
}
