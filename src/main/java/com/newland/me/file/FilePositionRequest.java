package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 获取文件位置请求
 */
@CommandEntity(code = {-63, 10}, responseClass = FilePositionRequest.FilePositionResponse.class)
public class FilePositionRequest extends AbstractCommand {
	
    /**
     * 文件句柄
     */
    @PacketField(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    // Queries the current read pointer for an open handle.
    public FilePositionRequest(int handle) {
        super();
        this.handle = handle;
    }


    @ResponseEntity
    public static class FilePositionResponse extends AbstractResponse {

        /**
         * 文件位置
         */
        @PacketField(description = "指针位置", index = 0,maxLength = 2,minLength=2,
                serializer = Int16Serializer.class)
        int position;

		/**
		 * The position is decoded from two bytes.
		 */
		public int getPosition() {
			return position;
		}
    }
}
