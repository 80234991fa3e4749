package com.mf.mpos.reply;

import com.mf.mpos.command.PosEnums;

/**
 * the base class of all replies
 *
 */
public class ReplyBase {
    /**
     * Result code of the command; set from the packet status before any fields are parsed.
     */
    public PosEnums.ResultCode header; // result code of a command

}
