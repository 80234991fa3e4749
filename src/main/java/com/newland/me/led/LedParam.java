/*
 * Builds command 0x1D 0x02, which makes an indicator light blink, with the blink count, light
 * color and blink interval sent in the order of their field indices. It expects a reply with no
 * fields of its own.
 */
package com.newland.me.led;

import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.Int16Serializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * 闪灯指令集的封装！
 */
@TaskBinding(code = {(byte) 0x1D,0x02},
             responseClass = LedParam.LedParamSpec.class)
public class LedParam extends AbstractCommand {

    // Occupies one byte on the wire.
    @FieldBinding(name = "闪烁次数",
                  index = 0,
                  maxLength = 1,
                  fixedLength = 1,
                  serializer = IntegerSerializer.class)
    int blinkCount;
    @FieldBinding(name = "指示灯颜色",
                  index = 1,
                  maxLength = 1,
                  fixedLength = 1,
                  serializer = ByteSerializer.class)
    Color color;

    // Two bytes on the wire, set from the constructor's blinkTime argument.
    @FieldBinding(name = "闪烁时间间隔",
                  index = 2,
                  maxLength = 2,
                  fixedLength = 2,
                  serializer = Int16Serializer.class)
    int blinkInterval;

    public LedParam(int blinkCount, Color color, int blinkTime) {
        this.blinkCount = blinkCount;
        this.color = color;
        this.blinkInterval = blinkTime;
    }

    // Success marker only; it adds no fields beyond SuccessResult.
    @TaskMarker
    public static class LedParamSpec extends SuccessResult {

    }
}
