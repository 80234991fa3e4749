/*
 * Thirteen payment-type constants, each built with a display name.
 */
package com.talnevel.welriren.data.response;

public enum PayTypeEnum {
    NOCARD(""),
    JSD("") ,
    ALIPAY("") ,
    WEIXIN(""),
    QQ(""),
    YINLIAN(""),
    JD(""),
    BAIDU(""),
    QUCIKPASS("") ,
    OTHER(""),
    UnionPayCode("") ,
    SWIPECARD(""),
    SCANCODE("") ;

    private String name;

    private PayTypeEnum(String name) {
        this.name = name;
    }

    /**
     * Every constant passes the same empty string, so this value cannot tell constants apart;
     * name() or the constant itself can.
     */
    public String getName() {
        return name;
    }
}
