/*
 * Pairs an integer code with a message as a value object; equality and hashing both use the code
 * and the message, but only the message has a getter.
 */
package com.talnevel.welriren.global;

public final class CommonError {
    private final int code;
    private final String msg;

    public final String getMsg() {
        return this.msg;
    }

    public CommonError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CommonError(code=" + this.code + ", msg=" + this.msg + ")";
    }

    @Override
    public int hashCode() {
        int result = this.code;
        String message = this.msg;
        // Mixes the code with the message hash, counting a null message as 0; code 1 with a null
        // message gives 1*31+0 = 31.
        result = result * 31 + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommonError) {
                CommonError error = (CommonError)other;
                if (this.code == error.code && kotlin.jvm.internal.Intrinsics.areEqual(this.msg, error.msg)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
