package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 文件关闭请求
 */
@CommandEntity(code = {-63, 2}, responseClass = FileCloseRequest.FileCloseResponse.class)
public class FileCloseRequest extends AbstractCommand {

    /**
     * 文件句柄
     */
    @PacketField(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    // Builds a close command for a handle returned by FileOpenRequest; the handle is encoded as
    // exactly two bytes by Int16Serializer.
    public FileCloseRequest(int handle) {
        super();
        this.handle = handle;
    }


    // The device replies with no payload fields, so success or failure is carried only by the
    // AbstractResponse status.
    @ResponseEntity
    public static class FileCloseResponse extends AbstractResponse {

    }
}
