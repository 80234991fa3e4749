/*
 * Queries the size of a named file under command code {-63, 6}. The name goes out with maxLength
 * 128, and the reply's eight-byte field, read by Int64Serializer, is stored in an int.
 * FileDirectorImpl.length sends this request and returns getLength.
 */
package com.newland.me.file;

import com.newland.me.codec.Int64Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 获取文件长度请求
 */
@TaskBinding(code = {-63, 6}, responseClass = FileLengthRequest.FileLengthResponse.class)
public class FileLengthRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @FieldBinding(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    public FileLengthRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    @TaskMarker
    public static class FileLengthResponse extends SuccessResult {

        /**
         * 文件长度
         */
        @FieldBinding(description = "文件长度", index = 0,maxLength = 8,minLength=8,
                serializer = Int64Serializer.class)
        int length;

		/**
		 * Returns the decoded size, or zero if no reply has been decoded.
		 */
		public int getLength() {
			return length;
		}

    }
}
