package com.newland.audio;

/**
* Get a log instance*/
public class LoggerFactory {

	/**
	 * Logger tagged with the class name*/
	public final static Logger getLogger(Class<?> clazz){
		return getLogger(clazz.getName());
	}
	
	/**
	 * Logger tagged with the class name*/
	public final static Logger getLogger(Class<?> clazz,boolean isdebug){
		return getLogger(clazz.getName(),isdebug);
	}
	
	/**
	 * Loggers made from a bare tag pass isdebug as true.
	 */
	public final static Logger getLogger(String tag){
		return getLogger(tag,true);
	}
	
	/**
	 * Get logs instance 
	 * @param tag log tag
	 * @param isdebug is debug tag
	 * @return a logs instance*/
	public final static Logger getLogger(String tag,boolean isdebug){
		// A new instance is created on every call; nothing is cached.
		return new LogImpl(tag,isdebug);
	}
}
