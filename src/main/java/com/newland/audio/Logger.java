package com.newland.audio;

/**Logger access*/
public interface Logger {

	/**
	 * Error log */
	public void error(String msg);

	public void error(String msg, Throwable e);
	
	/**
	 * Info log */
    public void info(String msg);

    public void info(String msg, Throwable e);
    
    /**
     * Is enabled this log */
    public boolean isEnabled();
    
    /**
     * Debug log */
    public void debug(String msg);
}
