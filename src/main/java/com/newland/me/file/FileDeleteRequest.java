package com.newland.me.file;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 删除文件请求
 */
@CommandEntity(code = {-63, 7}, responseClass = FileDeleteRequest.FileDeleteResponse.class)
public class FileDeleteRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @PacketField(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    // The file name is encoded with StringSerializer and may not exceed 128 bytes on the wire.
    public FileDeleteRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    // The delete reply carries no payload; only the AbstractResponse status says whether the file
    // was removed.
    @ResponseEntity
    public static class FileDeleteResponse extends AbstractResponse {

    }
}
