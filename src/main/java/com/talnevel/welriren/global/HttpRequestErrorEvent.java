/*
 * Wraps an HTTP failure as an integer kind plus any payload object; equality and hashing cover
 * both, while only the kind has a getter.
 */
package com.talnevel.welriren.global;

public final class HttpRequestErrorEvent {
    private final int what;
    private final Object obj;

    public final int getWhat() {
        return this.what;
    }

    public HttpRequestErrorEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "HttpRequestErrorEvent(what=" + this.what + ", obj=" + this.obj + ")";
    }

    @Override
    public int hashCode() {
        int result = this.what;
        Object value = this.obj;
        // A null payload adds 0, so what 2 with no payload hashes to 2*31+0 = 62; equal events
        // always share the same hash.
        result = result * 31 + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HttpRequestErrorEvent) {
                HttpRequestErrorEvent event = (HttpRequestErrorEvent)other;
                // Payloads are compared with equals, so two events match only if their kinds and
                // payloads both do.
                if (this.what == event.what && kotlin.jvm.internal.Intrinsics.areEqual(this.obj, event.obj)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
