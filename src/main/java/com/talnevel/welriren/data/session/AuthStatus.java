/*
 * Real-name authentication states, each pairing a Chinese description with its two-digit code, 00
 * to 03.
 */
package com.talnevel.welriren.data.session;

public enum AuthStatus {
    NO_AUTH("尚未实名认证", "00"),
    AUTH_REVIEW("实名认证审核中", "01"),
    AUTH_SUCCESS("实名认证已通过", "02"),
    AUTH_FAIL("实名认证未通过", "03");
    
    private String code;
    private String desc;

    AuthStatus(String desc, String code) {
        this.desc = desc;
        this.code = code;
    }
}
