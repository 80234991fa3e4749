/*
 * Holds one static cancel flag that ConnectCallable reads between its first and second connection
 * attempts.
 */
package com.cylalix.bluetooth2;

public class CancelFlag {
	private static boolean cancelled = false;
	
	public static boolean isCancelled(){
		return cancelled;
	}
	
	public static void setCancelled(boolean cancelled_){
		cancelled = cancelled_;
	}
}
