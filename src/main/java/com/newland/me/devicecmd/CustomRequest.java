/*
 * Wraps an arbitrary byte payload of up to 1024 bytes in command 0x1D 0x0A, and reads the device's
 * reply bytes into the response under the same index and length limit.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {0x1D, 0x0A}, responseClass = CustomRequest.CustomResponse.class)
public class CustomRequest extends AbstractCommand {

    @FieldBinding(name = "请求的任意内容", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
    private byte[] requestContent;

    public CustomRequest(byte[] requestContent) {
        // The array is stored as given, not copied, so changes the caller makes before encoding
        // reach the sent payload.
        this.requestContent = requestContent;
    }

    @TaskMarker
    public static class CustomResponse extends SuccessResult {
        @FieldBinding(name = "回响内容", index = 0, maxLength = 1024, serializer = ByteArraySerializer.class)
        private byte[] requestContent;

        public void setRequestContent(byte[] requestContent) {
            this.requestContent = requestContent;
        }

        public byte[] getRequestContent() {
            return requestContent;
        }
    }
}
