/*
 * Logger backed by android.util.Log with a fixed tag. error and info always write. debug and
 * isEnabled depend on enabled, which the constructor sets to false whatever argument is passed.
 */
package com.newland.audio;

import android.util.Log;

class LogImpl implements Logger {

	private String tag;
	private boolean enabled;
	
	LogImpl(String tag,boolean enabled){
		this.tag = tag;
		this.enabled = false;
	}
	
	public void error(String msg) {
		Log.e(tag, msg);
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void error(String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public void info(String msg, Throwable e) {
		Log.i(tag, msg, e);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}
	
	public void debug(String msg){
		if(enabled){
			Log.d(tag, msg);
		}
	}

}
