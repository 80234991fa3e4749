/*
 * The result of SecurityModule authentication and key generation calls: a ResultCode, the data and
 * an optional check value. The two-argument constructor passes null for checkValue, so callers
 * must check getCheckValue for null before using it. All three values are fixed once built.
 */
package com.newland.mtype.module.common.security;

/**
 * The answer to an authentication, its data and, for generated keys, their check value.
 */
public class AuthenticationResult {

    /** Answer codes, in the order of the device's codes 00, 02, 41, 43, 45, 47. */
    public enum ResultCode {
        SUCCESS, FAILED, KEY_ERROR, DATA_ERROR, LENGTH_ERROR, MODE_ERROR
    }

    private final ResultCode resultCode;
    private final byte[] resultData;
    private final byte[] checkValue;

    public AuthenticationResult(ResultCode resultCode, byte[] resultData) {
        this(resultCode, resultData, null);
    }

    public AuthenticationResult(ResultCode resultCode, byte[] resultData, byte[] checkValue) {
        this.resultCode = resultCode;
        this.resultData = resultData;
        this.checkValue = checkValue;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public byte[] getResultData() {
        return resultData;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }
}
