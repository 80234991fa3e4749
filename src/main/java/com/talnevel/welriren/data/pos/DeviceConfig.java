/*
 * Immutable holder for a device identifier and three key strings, compared by value over all four
 * fields. The constructor is the only place they are set. equals, hashCode and toString each read
 * every field, so a new field must be added to all three.
 */
package com.talnevel.welriren.data.pos;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceConfig {
    private final String deviceId;
    private final String desKey;
    private final String pinKey;
    private final String macKey;

    public DeviceConfig(String deviceId, String desKey, String pinKey, String macKey) {
        this.deviceId = deviceId;
        this.desKey = desKey;
        this.pinKey = pinKey;
        this.macKey = macKey;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDesKey() {
        return this.desKey;
    }

    public final String getPinKey() {
        return this.pinKey;
    }

    public final String getMacKey() {
        return this.macKey;
    }

    /**
     * Returns true at once for the same reference. Otherwise other must be a DeviceConfig whose
     * four fields each match, and Intrinsics.areEqual treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof DeviceConfig) {
                DeviceConfig config = (DeviceConfig)other;
                if(Intrinsics.areEqual(this.deviceId, config.deviceId) && Intrinsics.areEqual(this.desKey, config.desKey) && Intrinsics.areEqual(this.pinKey, config.pinKey) && Intrinsics.areEqual(this.macKey, config.macKey)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the four hashes as ((id*31 + des)*31 + pin)*31 + mac, and int overflow wraps. A null
     * field adds 0, so a config with all four fields null hashes to 0, which agrees with equals.
     */
    public int hashCode() {
        String id = this.deviceId;
        int result = (id != null?id.hashCode():0) * 31;
        String value = this.desKey;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.pinKey;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.macKey;
        return result + (value != null?value.hashCode():0);
    }

    public String toString() {
        return "PosWorkKey(deviceId=" + this.deviceId + ", desKey=" + this.desKey + ", pinKey=" + this.pinKey + ", macKey=" + this.macKey + ")";
    }
}
