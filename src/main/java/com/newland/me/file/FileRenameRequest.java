package com.newland.me.file;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 修改文件名称请求
 */
@CommandEntity(code = {-63, 9}, responseClass = FileRenameRequest.FileRenameResponse.class)
public class FileRenameRequest extends AbstractCommand {

    /**
     * 原文件名
     */
    @PacketField(description = "原文件名", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String originalName;

    /**
     * 新文件名
     */
    @PacketField(description = "新文件名", index = 1,maxLength = 128,
            serializer = StringSerializer.class)
    String newName;

    // Both names are sent in order, original first and new second, each up to 128 bytes.
    public FileRenameRequest(String originalName,String newName) {
        super();
        this.originalName = originalName;
        this.newName=newName;
    }

    // The rename reply has no payload; only the status reports the outcome.
    @ResponseEntity
    public static class FileRenameResponse extends AbstractResponse {

    }
}
