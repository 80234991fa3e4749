/*
 * Reply pairing a confirmation result with a payload and its length.
 */
package com.mf.mpos.reply;

import com.mf.mpos.command.PosEnums;

/**
 * 带确认结果和数据的应答包
 *
 */
public class ExtraData extends ReplyBase {
    public int length;
    public PosEnums.ConfirmResult cardInfo;
    public byte[] payload;
}
