/*
 * Renames a device file under command code {-63, 9}, sending the current name at index 0 and the
 * new name at index 1, each with maxLength 128.
 */
package com.newland.me.file;

import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 修改文件名称请求
 */
@TaskBinding(code = {-63, 9}, responseClass = FileRenameRequest.FileRenameResponse.class)
public class FileRenameRequest extends AbstractCommand {

    /**
     * 原文件名
     */
    @FieldBinding(description = "原文件名", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String originalName;

    /**
     * 新文件名
     */
    @FieldBinding(description = "新文件名", index = 1,maxLength = 128,
            serializer = StringSerializer.class)
    String newName;

    // Argument order matters: the first parameter is sent as the original name and the second as
    // the new name.
    public FileRenameRequest(String originalName,String newName) {
        super();
        this.originalName = originalName;
        this.newName=newName;
    }

    // The reply has no fields, so the outcome is read only from the SuccessResult status.
    @TaskMarker
    public static class FileRenameResponse extends SuccessResult {

    }
}
