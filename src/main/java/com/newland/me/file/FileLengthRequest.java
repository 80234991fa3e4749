package com.newland.me.file;

import com.newland.me.codec.Int64Serializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 获取文件长度请求
 */
@CommandEntity(code = {-63, 6}, responseClass = FileLengthRequest.FileLengthResponse.class)
public class FileLengthRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @PacketField(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    // Length is queried by file name, not by handle, so the file need not be open.
    public FileLengthRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    @ResponseEntity
    public static class FileLengthResponse extends AbstractResponse {

        /**
         * 文件长度
         */
        @PacketField(description = "文件长度", index = 0,maxLength = 8,minLength=8,
                serializer = Int64Serializer.class)
        int length;

		/**
		 * The device sends eight bytes, but the value is held in an int, so it only fits when the
		 * length is within int range.
		 */
		public int getLength() {
			return length;
		}

    }
}
