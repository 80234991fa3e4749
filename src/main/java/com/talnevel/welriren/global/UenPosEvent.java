/*
 * Carries an event as a status code, an optional message and an optional payload, with value-style
 * equality and hashing over all three fields.
 */
package com.talnevel.welriren.global;

public final class UenPosEvent {
    private final int status;
    private final String msg;
    private final Object data;

    public final int getStatus() {
        return this.status;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final Object getData() {
        return this.data;
    }

    public UenPosEvent(int status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public UenPosEvent(int status, String msg, Object data, int mask, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        // Bit 2 of mask replaces msg with null and bit 4 replaces data with null; mask 6 keeps
        // only the status, and mask 0 keeps every argument.
        this(status, (mask & 2) != 0 ? (String)null : msg, (mask & 4) != 0 ? null : data);
    }

    @Override
    public String toString() {
        return "UenPosEvent(status=" + this.status + ", msg=" + this.msg + ", data=" + this.data + ")";
    }

    @Override
    public int hashCode() {
        int result = this.status;
        String message = this.msg;
        result = result * 31 + (message != null ? message.hashCode() : 0);
        Object value = this.data;
        // Null fields add 0, so status 1 with no message and no data hashes to (1*31+0)*31+0 =
        // 961.
        result = result * 31 + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof UenPosEvent) {
                UenPosEvent event = (UenPosEvent)other;
                if (this.status == event.status && kotlin.jvm.internal.Intrinsics.areEqual(this.msg, event.msg) && kotlin.jvm.internal.Intrinsics.areEqual(this.data, event.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
