/*
 * Sends a block of parameter data, up to 1024 bytes, as command 0x1D 0x06 and expects an empty
 * success response.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1D, 0x06}, responseClass = ParamsDataRequest.ParamsDataResponse.class)
public class ParamsDataRequest extends AbstractCommand {

    @FieldBinding(name = "参数数据", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] Params;

    public ParamsDataRequest(byte[] Params) {
        // The caller's array is kept without copying, so it should stay unchanged until the
        // command is sent.
        this.Params =Params;
    }

    @TaskMarker
    public static class ParamsDataResponse extends SuccessResult {

    }

}
