/*
 * Reads bytes from an open file under command code {-63, 3}. The request sends the handle and the
 * requested length, each as two bytes. The reply returns the bytes as data, with a field limit of
 * 1024. The length of the returned array is the count actually read.
 */
package com.newland.me.file;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 文件读取请求
 */
@TaskBinding(code = {-63, 3}, responseClass = FileReadRequest.FileReadResponse.class)
public class FileReadRequest extends AbstractCommand {

    /**
     * 文件句柄
     */
    @FieldBinding(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    /**
     * 读取长度
     */
    @FieldBinding(description = "读取长度", index = 1,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int length;

    public FileReadRequest(int handle,int length) {
        super();
        this.handle = handle;
        // Because length is a two-byte field, the requested count must fit in two bytes.
        this.length=length;
    }


    @TaskMarker
    public static class FileReadResponse extends SuccessResult {

        /**
         * 读取的数据
         */
        @FieldBinding(description = "读取的数据", index = 0,maxLength = 1024,
                serializer = ByteArraySerializer.class)
        byte[] data;

		/**
		 * Returns the decoded array itself, not a copy.
		 */
		public byte[] getData() {
			return data;
		}
    }
}
