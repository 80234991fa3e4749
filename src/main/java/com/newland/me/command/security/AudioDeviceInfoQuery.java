/*
 * Sends a one-byte query parameter under command code F1 06. The reply is read through a class
 * that adds nothing to DeviceInfoQuery.DeviceInfoResponse, so both queries share one reply layout.
 */
package com.newland.me.command.security;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.security.DeviceInfoQuery;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * Asks the device for its information over the audio link; the reply has the fields of DeviceInfoQuery.
 */
@TaskBinding(code = {(byte) 0xF1, 0x06}, responseClass = AudioDeviceInfoQuery.AudioDeviceInfoResponse.class)
public class AudioDeviceInfoQuery extends AbstractCommand {

    // The binding allows exactly one byte (min and max length 1).
    @FieldBinding(name = "查询参数", index = 0, maxLength = 1, minLength = 1, serializer = ByteArraySerializer.class)
    private byte[] param;

    public AudioDeviceInfoQuery(byte[] param) {
        this.param = param;
    }

    /**
     * The reply, read like the reply to DeviceInfoQuery.
     */
    @TaskMarker
    public static class AudioDeviceInfoResponse extends DeviceInfoQuery.DeviceInfoResponse {
    }
}
