/*
 * Builds a buzzer request from four integers and keeps each one as a two-byte array. The
 * FieldBinding indexes 0 to 3 fix the order of the four fields, and each field has a fixed length
 * of two bytes. The reply type, PollingCommandDescriptor, adds nothing to SuccessResult.
 */
package com.newland.me.command.buzzer;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {29,
        1}, responseClass = BuzzerCallCommand.PollingCommandDescriptor.class)
public class BuzzerCallCommand extends AbstractCommand {
    
    // Each field has minLength and maxLength of 2, so the serializer always gets exactly two
    // bytes; the constructor guarantees this by converting every argument to a two-byte array.
    @FieldBinding(name = "蜂鸣次数", index = 0, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
    byte[] pollCount;
    @FieldBinding(name = "蜂鸣频率", index = 1, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
    byte[] pollFrequency;
    @FieldBinding(name = "每次蜂鸣时间", index = 2, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
    byte[] pollTime;
    @FieldBinding(name = "两次蜂鸣时间间隔", index = 3, maxLength = 2, minLength = 2, serializer = ByteArraySerializer.class)
    byte[] pollInterval;
    
    /**
     * 蜂鸣器调用
     * @param pollCount 蜂鸣次数
     * @param pollFrequency 蜂鸣频率
     * @param pollTime 每次蜂鸣时间
     * @param pollInterval 两次蜂鸣时间间隔
     */
    public BuzzerCallCommand(int pollCount, int pollFrequency, int pollTime,
            int pollInterval) {
        // intToBytes with length 2 makes the integer fill the fixed two-byte width, and the
        // boolean flag sets the byte layout inside ISOUtils; only values from 0 to 65535 can be
        // held in two bytes.
        this.pollCount = ISOUtils.intToBytes(pollCount, 2, true);
        this.pollFrequency = ISOUtils.intToBytes(pollFrequency, 2, true);
        this.pollTime = ISOUtils.intToBytes(pollTime, 2, true);
        this.pollInterval = ISOUtils.intToBytes(pollInterval, 2, true);
    }
    
    /**
     * 蜂鸣设置返回实例
     */
    @TaskMarker
    public static class PollingCommandDescriptor extends
            SuccessResult {
        
    }
}
