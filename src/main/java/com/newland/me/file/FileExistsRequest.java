package com.newland.me.file;

import com.newland.me.codec.BooleanSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 检查文件是否存在请求
 */
@CommandEntity(code = {-63, 8}, responseClass = FileExistsRequest.FileExistsResponse.class)
public class FileExistsRequest extends AbstractCommand {


    /**
     * 文件名称
     */
    @PacketField(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    // Asks the device whether the named file exists; the name is limited to 128 bytes.
    public FileExistsRequest(String fileName) {
        super();
        this.fileName = fileName;
    }

    @ResponseEntity
    public static class FileExistsResponse extends AbstractResponse {

        /**
         * 文件是否存在
         */
        @PacketField(description = "文件存在标志", index = 0,maxLength = 1,
                serializer = BooleanSerializer.class)
        boolean exists;
		/**
		 * Returns the one-byte flag decoded by BooleanSerializer; it stays false unless the
		 * decoder sets it.
		 */
		public boolean getExists() {
			return exists;
		}

    }
}
