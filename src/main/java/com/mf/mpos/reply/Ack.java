/*
 * Reply holding only whether the device acknowledged the command.
 */
package com.mf.mpos.reply;

/**
 * acknowledgement reply
 *
 */
public class Ack extends ReplyBase {
    public boolean acked;
}
