/*
 * Base for device commands: each subclass decodes a raw reply into T through parseResponse, while
 * instances carry timeout, retry and flag settings plus the request bytes.
 */
package com.quavovik.shoushua.business.command;

import com.quavovik.shoushua.jiaohang.bean.ConfigBean;

public abstract class CmdBaseBean<T> {

    public boolean taskOver;
    public boolean taskBegin;
    public int timeOut;
    /**
     * 命令超时时间
     */
    public  int cmdTimeOut = ConfigBean.TIMEOUT_COMMON;

    /**
     * 命令重试次数
     */
    public int retryTimes = ConfigBean.TIMES_RETRY;
	
	public static  boolean isTaskExecuting;

	public static boolean isInitiative;
	public boolean goSecureChunnel=false;
	public boolean isPolling=false;
	/**
	 * Static, so one error code is shared by every command; the subclasses both write and read it.
	 */
	public static String ERROR_CODE;
	public byte[] requestPackage;


	
	public abstract T parseResponse(byte[] bytes);



 
}
