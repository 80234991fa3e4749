/*
 * Asks the device whether a named file exists, under command code {-63, 8}. The request carries
 * the name at index 0 with maxLength 128, and the reply decodes a one-byte flag through
 * BooleanSerializer into exists.
 */
package com.newland.me.file;

import com.newland.me.codec.BooleanSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 检查文件是否存在请求
 */
@TaskBinding(code = {-63, 8}, responseClass = FileExistsRequest.FileExistsResponse.class)
public class FileExistsRequest extends AbstractCommand {


    /**
     * 文件名称
     */
    @FieldBinding(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    public FileExistsRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    @TaskMarker
    public static class FileExistsResponse extends SuccessResult {

        /**
         * 文件是否存在
         */
        @FieldBinding(description = "文件存在标志", index = 0,maxLength = 1,
                serializer = BooleanSerializer.class)
        boolean exists;
		/**
		 * Holds the decoded flag, or false if no reply has been decoded into this object.
		 */
		public boolean getExists() {
			return exists;
		}

    }
}
