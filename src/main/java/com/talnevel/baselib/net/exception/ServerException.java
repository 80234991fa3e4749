/*
 * Carries the platform's refusal code and message. Its getMessage() equals msg, and ApiError.from
 * turns it into SERVER_ERROR.
 */
package com.talnevel.baselib.net.exception;

/**
 * A reply the platform answered with an RSPCOD other than "00"; code and msg are RSPCOD and RSPMSG.
 */
public class ServerException extends RuntimeException {
    private final String code;
    private final String msg;

    public ServerException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
