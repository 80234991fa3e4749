/*
 * Reply carrying one byte value alongside the shared result code.
 */
package com.mf.mpos.reply;

/**
 * 一个byte值的结果
 *
 */
public class ByteReply extends ReplyBase {
    public byte value;
}
