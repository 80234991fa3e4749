package com.newland.me.file;

import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * 文件定位请求
 */
@CommandEntity(code = {-63, 5}, responseClass = FileSeekRequest.FileSeekResponse.class)
public class FileSeekRequest extends AbstractCommand {

    /**
     * 文件句柄
     */
    @PacketField(description = "文件句柄", index = 0,maxLength = 2,minLength=2,
            serializer = Int16Serializer.class)
    int handle;

    /**
     * 位移数
     */
    @PacketField(description="位移数",index=1,maxLength=2,minLength=2,
            serializer=Int16Serializer.class)
    int offset;

    /**
     * 偏移模式
     */
    @PacketField(description="偏移模式",index=2,maxLength=1,minLength=1,
            serializer=IntegerSerializer.class)
    int mode;

    // Sent in order: a two-byte handle, a two-byte offset, then a one-byte mode.
    public FileSeekRequest(int handle, int offset, int mode) {
        super();
        this.handle = handle;
        this.offset = offset;
        this.mode = mode;
    }


    @ResponseEntity
    public static class FileSeekResponse extends AbstractResponse {

    }
}
