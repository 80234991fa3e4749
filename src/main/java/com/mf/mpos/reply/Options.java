package com.mf.mpos.reply;

/**
 * A reply carrying a single on/off flag.
 *
 */
public class Options extends ReplyBase {
    /**
     * 是否开启
     */
    public boolean enabled;
}
