/*
 * Moves the pointer of an open file under command code {-63, 5}. The request sends the handle and
 * offset as two-byte fields and the mode as one byte, in that index order. The reply carries no
 * fields. FileDirectorImpl.setPos sends its position as the offset with mode 1.
 */
package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 文件定位请求
 */
@TaskBinding(code = {-63, 5}, responseClass = FileSeekRequest.FileSeekResponse.class)
public class FileSeekRequest extends AbstractCommand {

    /**
     * 文件句柄
     */
    @FieldBinding(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    /**
     * 位移数
     */
    @FieldBinding(description="位移数",index=1,maxLength=2,minLength=2,
            serializer=Int16Serializer.class)
    int offset;

    /**
     * 偏移模式
     */
    @FieldBinding(description="偏移模式",index=2,maxLength=1,minLength=1,
            serializer=IntegerSerializer.class)
    int mode;

    // The offset is packed into two bytes and the mode into one, so both must fit their fields.
    public FileSeekRequest(int handle, int offset, int mode) {
        super();
        this.handle = handle;
        this.offset = offset;
        this.mode = mode;
    }


    @TaskMarker
    public static class FileSeekResponse extends SuccessResult {

    }
}
