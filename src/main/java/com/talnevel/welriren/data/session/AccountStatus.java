/*
 * Account freeze states, each pairing a Chinese description with its two-digit code, 01 to 04.
 */
package com.talnevel.welriren.data.session;

public enum AccountStatus {
    NO("未被冻结", "01"),
    FREEZE("被冻结", "02"),
    UNFREEZING("解冻审核中", "03"),
    UNFREEZE_COMPLETE("解冻成功", "04");
    
    private String code;
    private String desc;

    AccountStatus(String desc, String code) {
        this.desc = desc;
        this.code = code;
    }
}
