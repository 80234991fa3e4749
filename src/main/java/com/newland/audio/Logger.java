package com.newland.audio;

/**Logger access*/
public interface Logger {

	/**
	 * Error log */
	public void error(String msg);
	
	/**
	 * Info log */
    public void info(String msg);
    
    /**
     * Is enabled this log */
    public boolean isEnabled();
    
    /**
     * Debug log */
    public void debug(String msg);
}
