/*
 * Serializable value holding an IP string, two integer settings named ams and rms, and an HTTPS
 * flag, with equality, hashing and toString over all four fields.
 */
package com.talnevel.welriren.data.display;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class DebugIpConfig implements Serializable {
    private String ip;
    private int ams;
    private int rms;
    private boolean useHttps;

    public DebugIpConfig(String ip, int ams, int rms, boolean useHttps) {
        this.ip = ip;
        this.ams = ams;
        this.rms = rms;
        this.useHttps = useHttps;
    }

    public String getIp() {
        return ip;
    }

    public int getAms() {
        return ams;
    }

    public int getRms() {
        return rms;
    }

    public boolean getUseHttps() {
        return useHttps;
    }

    /**
     * Intrinsics.areEqual lets two configs whose ip is null compare equal instead of throwing.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DebugIpConfig) {
                DebugIpConfig ipConfig = (DebugIpConfig) o;

                return (Intrinsics.areEqual(this.ip, ipConfig.ip))
                        && (this.ams == ipConfig.ams)
                        && (this.rms == ipConfig.rms)
                        && (this.useHttps == ipConfig.useHttps);
            }
            return false;
        }
        return true;
    }

    /**
     * Combines the fields with multiplier 31 and counts a null ip as 0. For example, ip null, ams
     * 1, rms 2 and useHttps true give ((0*31+1)*31+2)*31+1 = 1024.
     */
    public int hashCode() {
        String str = this.ip;
        int result = (str != null ? str.hashCode() : 0);
        result = (result * 31 + this.ams) * 31 + this.rms;
        boolean flag = this.useHttps;
        return result * 31 + (flag ? 1 : 0);
    }

    public String toString() {
      return "DebugIpConfig(ip=" + this.ip + ", ams=" + this.ams + ", rms=" + this.rms + ", useHttps=" + this.useHttps + ")";
    }
}
