/*
 * Settings for one input request: the input type, a timeout and a pan value, kept in plain fields.
 */
package com.newland.depend.entity;

/**
 * 输入信息
 *
 */
public class InputInfoEntity {
	public static final int INPUT_TYPE_AMOUNT = 0x00;  //金额
	public static final int INPUT_TYPE_KEYBOARD = 0x01;//带0~9键
	public static final int INPUT_TYPE_NO_KEYBOARD = 0x02;//不带0~9键
	
    /**
     * Defaults to 0, which equals INPUT_TYPE_AMOUNT, when setInputType is never called.
     */
    private int inputType;  
    private int timeout;    //输入超时时间
    private String pan;
    
	public int getInputType() {
		return inputType;
	}
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
}
