/*
 * Reads the pointer position of an open file under command code {-63, 10}. The request carries
 * only the two-byte handle taken from FileOpenResponse, and the reply's two-byte position is
 * exposed through getPosition. FileDirectorImpl.getPos is the shown caller.
 */
package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 获取文件位置请求
 */
@TaskBinding(code = {-63, 10}, responseClass = FilePositionRequest.FilePositionResponse.class)
public class FilePositionRequest extends AbstractCommand {
	
    /**
     * 文件句柄
     */
    @FieldBinding(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    public FilePositionRequest(int handle) {
        super();
        this.handle = handle;
    }


    @TaskMarker
    public static class FilePositionResponse extends SuccessResult {

        /**
         * 文件位置
         */
        @FieldBinding(description = "指针位置", index = 0,maxLength = 2,minLength=2,
                serializer = Int16Serializer.class)
        int position;

		/**
		 * Returns the value decoded from the reply's two-byte field.
		 */
		public int getPosition() {
			return position;
		}
    }
}
