/*
 * Builds the command that puts a titled QR code on the device screen and reads its one-byte
 * answer. The constructor encodes both texts as GBK, the annotations bound each field's length,
 * and the task binding ties the request to ShowQRCodeResponse.
 */
package com.newland.me.protocol.swiper;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.nio.charset.Charset;

/**
 * Shows a QR code with a title on the device's screen.
 */
@TaskBinding(code = {0x12, 0x05}, responseClass = ShowQRCodeRequest.ShowQRCodeResponse.class)
public class ShowQRCodeRequest extends AbstractCommand {

    @FieldBinding(name = "标题", index = 0, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] title;

    @FieldBinding(name = "二维码内容", index = 1, maxLength = 512, serializer = ByteArraySerializer.class)
    private byte[] contents;

    @FieldBinding(name = "蜂鸣", index = 2, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte beep;

    @FieldBinding(name = "超时时间", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;

    public ShowQRCodeRequest(String title, String contents, byte beep, int timeout) {
        // GBK takes one byte per ASCII character and two per Chinese character, so the 64-byte
        // title limit holds 64 ASCII or 32 Chinese characters; the same counting applies to the
        // 512-byte contents. Null texts stay null.
        this.title = title == null ? null : title.getBytes(Charset.forName("GBK"));
        this.contents = contents == null ? null : contents.getBytes(Charset.forName("GBK"));
        this.beep = beep;
        this.timeout = timeout;
    }

    /**
     * The device's answer code for the display.
     */
    @TaskMarker
    public static class ShowQRCodeResponse extends SuccessResult {

        @FieldBinding(name = "结果", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private Byte resultCode;

        public byte getResultCode() {
            return resultCode;
        }
    }
}
