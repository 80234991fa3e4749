package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 文件关闭请求
 */
@TaskBinding(code = {-63, 2}, responseClass = FileCloseRequest.FileCloseResponse.class)
public class FileCloseRequest extends AbstractCommand {

    /**
     * 文件句柄
     */
    @FieldBinding(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    // Builds a close command for a handle returned by FileOpenRequest; the handle is encoded as
    // exactly two bytes by Int16Serializer.
    public FileCloseRequest(int handle) {
        super();
        this.handle = handle;
    }


    // The device replies with no payload fields, so success or failure is carried only by the
    // SuccessResult status.
    @TaskMarker
    public static class FileCloseResponse extends SuccessResult {

    }
}
