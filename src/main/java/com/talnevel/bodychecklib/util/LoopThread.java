package com.talnevel.bodychecklib.util;

public class LoopThread extends Thread {

	/**
	 * This flag is volatile, so a stop request made from another thread is seen by the loop.
	 */
	private volatile boolean stopRequested = false;
	
	public LoopThread() {
		super();
	}
	
	/**
	 * Initializes starting parameters and launches the thread.
	 * 
	 * @return Always `true`.
	 */
	public boolean startLoop() {
		this.stopRequested = false;
		// Thread.start throws if the thread was already started, so startLoop works only once per
		// instance.
		this.start();
		return true;
	}
	
	public void requestStop() {
		this.stopRequested = true;
	}
	
	public boolean isStopRequested() {
		return stopRequested;
	}

	protected void pause(int ms) {
		try {
			// On interrupt the sleep ends early, and the interrupt flag stays cleared once the
			// exception is caught.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停线程指定的毫秒数
	 * 
	 * @param ms 暂停时间(毫秒)，为long类型
	 */
	protected void pauseLong(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	
}
