/*
 * Opens a device file under command code {-63, 1}, sending the name at index 0 and a one-byte open
 * mode at index 1. FileDirectorImpl keeps the handle from the reply and passes it to the close,
 * read, seek and position requests, each of which encodes it as a two-byte field.
 */
package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 文件打开请求
 */
@TaskBinding(code = {-63, 1}, responseClass = FileOpenRequest.FileOpenResponse.class)
public class FileOpenRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @FieldBinding(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    /**
     * 打开模式
     */
    @FieldBinding(description="打开模式",index=1,maxLength=1,minLength=1,
            serializer= IntegerSerializer.class)
    int openMode;

    // The open mode goes out in a single byte, so it must fit that field.
    public FileOpenRequest(String fileName,int openMode) {
        super();
        this.fileName = fileName;
        this.openMode=openMode;
    }


    @TaskMarker
    public static class FileOpenResponse extends SuccessResult {

        /**
         * 文件句柄
         */
        @FieldBinding(description = "文件句柄", index = 0,maxLength = 1,
                serializer = Int16Serializer.class)
        int handle;

		/**
		 * Returns the handle assigned by the device; FileDirectorImpl stores it in place of its
		 * initial -1.
		 */
		public int getHandle() {
			return handle;
		}
    }
}
