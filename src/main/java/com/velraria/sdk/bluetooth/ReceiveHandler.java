/*
 * Dispatches messages for a BluetoothConnection, updating the owner's fields directly and
 * reporting through its callback. Code 6 applies a connection state, 7 marks a disconnect, 2001
 * reports a successful connection and resets reassembly, and 250 carries a hex string of received
 * bytes. Incoming frames consist of a 109 header byte, a two-byte big-endian payload length, the
 * payload and a checksum byte, so a frame with n payload bytes is n+4 long. Chunks are joined in
 * owner.buffer while owner.receiving is set, and a complete or rejected frame clears both.
 */
package com.velraria.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import com.b.a.log.ByteUtils2;

/**
 * 消息通知处理
 *
 */
final class ReceiveHandler extends Handler {
    /**
     * The handler reads and replaces owner fields such as buffer, receiving and pendingData
     * directly.
     */
    private BluetoothConnection owner;

    private ReceiveHandler(BluetoothConnection bluetoothConnection) {
        this.owner = bluetoothConnection;
    }

    /**
     * The byte argument is not read; this constructor only delegates.
     */
    ReceiveHandler(BluetoothConnection bluetoothConnection, byte unused) {
        this(bluetoothConnection);
    }

    @Override
    public final void handleMessage(Message message) {
        this.owner.logger.debug("收到消息通知 handleMessage " + message.what);
        switch (message.what) {
            case 4:
                this.owner.device = (BluetoothDevice) message.obj;
                this.owner.device.getName();
                return;
            case 5:
                return;
            case 6:
                // The state arrives as the REQUEST_COMMAND_STATE boolean in the message data.
                // False also raises error -2, and the owner is marked ready in both cases.
                this.owner.setConnectionState(message.getData().getBoolean("REQUEST_COMMAND_STATE"));
                this.owner.logger.debug("连接状态:" + message.getData().getBoolean("REQUEST_COMMAND_STATE"));
                if (!message.getData().getBoolean("REQUEST_COMMAND_STATE")) {
                    this.owner.callback.onError(-2, "Bluetooth disconnected");
                }
                BluetoothConnection.setReady(this.owner, true);
                return;
            case 7:
                this.owner.logger.debug("蓝牙连接断开 dreamer2");
                // A disconnect reports error -2 and clears the receiving and connected flags,
                // leaving buffer as it is.
                this.owner.callback.onError(-2, "蓝牙连接断开");
                BluetoothConnection.setReceiving(this.owner, false);
                BluetoothConnection.setConnected(this.owner, false);
                return;
            // Codes 1, 3 and 5 are accepted and ignored.
            case 1:
            case 3:
                return;
            case 250:
                if (message.obj != null) {
                    String hex = (String) message.obj;
                    this.owner.logger.debug("长度" + message.arg1 + " 数据:" + hex);
                    // message.obj holds the chunk as a hex string; arg1 is only logged.
                    byte[] chunk = ByteUtils2.hexToBytes(hex);
                    byte[] payload;
                    int dataLength;
                    // A frame is already in progress, so the new chunk is appended after the
                    // stored bytes and the header is checked again on the joined data.
                    if (this.owner.receiving) {
                        byte[] merged = new byte[(chunk.length + this.owner.buffer.length)];
                        System.arraycopy(this.owner.buffer, 0, merged, 0, this.owner.buffer.length);
                        System.arraycopy(chunk, 0, merged, this.owner.buffer.length, chunk.length);
                        this.owner.buffer = new byte[merged.length];
                        System.arraycopy(merged, 0, this.owner.buffer, 0, merged.length);
                        if (this.owner.buffer[0] == (byte) 109) {
                            // The merged data may still be shorter than 3 bytes, so the length is
                            // not read until the header is complete.
                            if (this.owner.buffer.length < 3) {
                                this.owner.logger.debug("数据长度不够,继续等待");
                                return;
                            }
                            // Bytes 1 and 2 form the payload length, high byte first: 0 and 2 give
                            // 2, so the complete frame must be 6 bytes.
                            dataLength = (ByteUtils2.toUnsigned(this.owner.buffer[1]) << 8) + ByteUtils2.toUnsigned(this.owner.buffer[2]);
                            this.owner.logger.debug("重新计算长度 " + dataLength);
                            this.owner.logger.debug("Dreamer，acceptData.length = " + this.owner.buffer.length);
                            this.owner.logger.debug("Dreamer，acceptDataSumLen + 4 = " + (dataLength + 4));
                        } else {
                            this.owner.logger.debug("Dreamer，连续接收数据过程中");
                            this.owner.logger.debug("Dreamer，包头出错，丢弃数据");
                            this.owner.callback.onError(-1, "包头出错，丢弃数据");
                            this.owner.buffer = null;
                            this.owner.receiving = false;
                            BluetoothConnection.setReceiving(this.owner, false);
                            dataLength = 0;
                        }
                        // Exactly length+4 bytes means the frame is complete and its checksum can
                        // be checked. Fewer means keep waiting. More means the length field and
                        // the data disagree, and the frame is dropped.
                        if (dataLength + 4 == this.owner.buffer.length) {
                            // The checksum covers every byte before the last and is compared with
                            // the last byte after narrowing to a byte.
                            if (((byte) BluetoothConnection.computeChecksum(this.owner, this.owner.buffer, 0, this.owner.buffer.length - 1)) == this.owner.buffer[this.owner.buffer.length - 1]) {
                                // The payload is the bytes between the 3-byte header and the
                                // checksum; it goes to onDataReceived, and a copy is kept in
                                // pendingData.
                                payload = new byte[(this.owner.buffer.length - 4)];
                                System.arraycopy(this.owner.buffer, 3, payload, 0, payload.length);
                                this.owner.callback.onDataReceived(payload);
                                this.owner.pendingData = new byte[payload.length];
                                System.arraycopy(payload, 0, this.owner.pendingData, 0, payload.length);
                                this.owner.buffer = null;
                                BluetoothConnection.setReceiving(this.owner, false);
                                this.owner.receiving = false;
                                return;
                            }
                            this.owner.logger.debug("数据校验出错");
                            this.owner.callback.onError(-1, "数据校验失败");
                            this.owner.receiving = false;
                            this.owner.buffer = null;
                            BluetoothConnection.setReceiving(this.owner, false);
                            return;
                        } else if (dataLength + 4 > this.owner.buffer.length) {
                            // The frame stays open, and the next chunk is appended to it.
                            this.owner.logger.debug("继续接收");
                            this.owner.receiving = true;
                            return;
                        } else {
                            this.owner.logger.debug("Dreamer，连续接收数据过程中");
                            this.owner.logger.debug("Dreamer，数据长度错误");
                            this.owner.logger.debug("Dreamer，数据长度错误acceptData.length = " + this.owner.buffer.length);
                            this.owner.logger.debug("Dreamer，数据长度错误acceptDataSumLen + 4 = " + (dataLength + 4));
                            this.owner.callback.onError(-1, "数据长度错误");
                            this.owner.buffer = null;
                            this.owner.receiving = false;
                            BluetoothConnection.setReceiving(this.owner, false);
                            return;
                        }
                    } else {
                        // No frame is in progress, so this chunk starts a new one and must begin
                        // with the 109 header byte.
                        this.owner.buffer = new byte[chunk.length];
                        System.arraycopy(chunk, 0, this.owner.buffer, 0, chunk.length);
                        if (this.owner.buffer[0] == (byte) 109) {
                            // With fewer than 3 bytes the length is unknown, so control falls
                            // through to waiting for more data.
                            if (this.owner.buffer.length >= 3) {
                                dataLength = (ByteUtils2.toUnsigned(this.owner.buffer[1]) << 8) + ByteUtils2.toUnsigned(this.owner.buffer[2]);
                                this.owner.logger.debug("收到数据长度" + this.owner.buffer.length);
                                this.owner.logger.debug("数据总长度" + dataLength);
                                // Example: with header 109, 0, 2, a 4-byte chunk is two bytes
                                // short and waits, while a 7-byte chunk is a length error.
                                if (this.owner.buffer.length == dataLength + 4) {
                                    if (((byte) BluetoothConnection.computeChecksum(this.owner, this.owner.buffer, 0, this.owner.buffer.length - 1)) == this.owner.buffer[this.owner.buffer.length - 1]) {
                                        payload = new byte[(this.owner.buffer.length - 4)];
                                        System.arraycopy(this.owner.buffer, 3, payload, 0, payload.length);
                                        this.owner.callback.onDataReceived(payload);
                                        this.owner.pendingData = new byte[payload.length];
                                        System.arraycopy(payload, 0, this.owner.pendingData, 0, payload.length);
                                        this.owner.buffer = null;
                                        BluetoothConnection.setReceiving(this.owner, false);
                                        this.owner.receiving = false;
                                        return;
                                    }
                                    this.owner.logger.debug("数据校验出错");
                                    this.owner.callback.onError(-1, "数据校验失败");
                                    this.owner.receiving = false;
                                    this.owner.buffer = null;
                                    BluetoothConnection.setReceiving(this.owner, false);
                                    return;
                                } else if (this.owner.buffer.length >= dataLength + 4) {
                                    this.owner.logger.debug("Dreamer，数据长度错误");
                                    this.owner.logger.debug("Dreamer，数据长度错误acceptData.length = " + this.owner.buffer.length);
                                    this.owner.logger.debug("Dreamer，数据长度错误acceptDataSumLen + 4 = " + (dataLength + 4));
                                    this.owner.callback.onError(-1, "数据长度错误");
                                    this.owner.buffer = null;
                                    this.owner.receiving = false;
                                    BluetoothConnection.setReceiving(this.owner, false);
                                    return;
                                }
                            }
                            this.owner.logger.debug("数据长度不够,继续等待");
                            this.owner.receiving = true;
                            return;
                        }
                        this.owner.logger.debug("Dreamer，包头出错，丢弃数据");
                        this.owner.callback.onError(-1, "包头出错，丢弃数据");
                        this.owner.buffer = null;
                        this.owner.receiving = false;
                        BluetoothConnection.setReceiving(this.owner, false);
                        return;
                    }
                }
                return;
            case 2001:
                // A successful connection is reported through onError with code 0, and any partial
                // frame is discarded.
                this.owner.callback.onError(0, "蓝牙连接成功");
                this.owner.logger.debug("Dreamer,蓝牙连接成功");
                this.owner.buffer = null;
                this.owner.receiving = false;
                return;
            default:
        }
    }
}
