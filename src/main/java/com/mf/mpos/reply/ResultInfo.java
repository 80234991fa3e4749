/*
 * Plain result holder; unlike the reply classes, it does not extend ReplyBase.
 */
package com.mf.mpos.reply;

/**
 * 一般结果的定义
 *
 */
public class ResultInfo {
    public boolean success;
    public String  text;
    public int code;
    public int recordState;
}
