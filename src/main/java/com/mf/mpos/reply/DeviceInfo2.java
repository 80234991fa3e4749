/*
 * Device information reply with serial, versions and key load type; model starts as MP60.
 */
package com.mf.mpos.reply;

import com.mf.mpos.command.PosEnums;

/**
 * device information reply
 *
 */
public class DeviceInfo2 extends ReplyBase {
    public byte kind;
    public String sn;
    public String firmware;
    public String hardware;
    public String model = "MP60";
    public String bootVersion;
    public PosEnums.KeyLoadType type;
}
