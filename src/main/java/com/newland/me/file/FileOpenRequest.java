package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 文件打开请求
 */
@CommandEntity(code = {-63, 1}, responseClass = FileOpenRequest.FileOpenResponse.class)
public class FileOpenRequest extends AbstractCommand {

    /**
     * 文件名称
     */
    @PacketField(description = "文件名称", index = 0,maxLength = 128,
            serializer = StringSerializer.class)
    String fileName;

    /**
     * 打开模式
     */
    @PacketField(description="打开模式",index=1,maxLength=1,minLength=1,
            serializer= IntegerSerializer.class)
    int openMode;

    // The file name, up to 128 bytes, is sent first, then openMode as a single byte.
    public FileOpenRequest(String fileName,int openMode) {
        super();
        this.fileName = fileName;
        this.openMode=openMode;
    }


    @ResponseEntity
    public static class FileOpenResponse extends AbstractResponse {

        /**
         * 文件句柄
         */
        @PacketField(description = "文件句柄", index = 0,maxLength = 1,
                serializer = Int16Serializer.class)
        int handle;

		/**
		 * The returned handle is the value later close, read, seek and position commands send back
		 * to the device.
		 */
		public int getHandle() {
			return handle;
		}
    }
}
