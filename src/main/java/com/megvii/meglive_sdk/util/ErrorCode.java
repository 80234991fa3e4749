/*
 * Each constant pairs a numeric code with a message. Codes are not unique: network error, liveness
 * failure and user cancel all share 6000, so only the constant or message tells them apart.
 */
package com.megvii.meglive_sdk.util;

/**
 * Result codes and messages the SDK reports to its callbacks; 1000 is success.
 */
public enum ErrorCode {
    LIVENESS_FINISH(1000, "SUCCESS"),
    /**
     * The %s is a format placeholder for the name of the bad parameter.
     */
    ILLEGAL_PARAMETER(4100, "ILLEGAL_PARAMETER:%s"),
    MOBILE_PHONE_NOT_SUPPORT(4200, "MOBILE_PHONE_NOT_SUPPORT"),
    REQUEST_FREQUENTLY(4300, "REQUEST_FREQUENTLY"),
    LIVENESS_UNKNOWN_ERROR(5000, "INTERNAL_ERROR"),
    NETWORK_ERROR(6000, "NETWORK_ERROR"),
    LIVENESS_FAILURE(6000, "LIVENESS_FAILURE"),
    USER_CANCEL(6000, "USER_CANCEL"),
    LIVENESS_TIME_OUT(9000, "LIVENESS_TIME_OUT");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
