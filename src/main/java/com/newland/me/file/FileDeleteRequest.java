package com.newland.me.file;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 删除文件请求
 */
@TaskBinding(code = {-63, 7}, responseClass = FileDeleteRequest.FileDeleteResponse.class)
public class FileDeleteRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @FieldBinding(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    // The file name is encoded with StringSerializer and may not exceed 128 bytes on the wire.
    public FileDeleteRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    // The delete reply carries no payload; only the SuccessResult status says whether the file
    // was removed.
    @TaskMarker
    public static class FileDeleteResponse extends SuccessResult {

    }
}
