package com.b.a.fsk;

public final class TimeoutThread extends Thread {

	private StreamBuffer owner = null;
	
	public TimeoutThread(StreamBuffer owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		int timeoutMillis = 100;
		// Polls every 100 ms; once the countdown reaches zero it keeps going negative, so the
		// counter is reset on every later tick.
		while(owner.running) {
			// count down the remaining time
			synchronized(this.owner.count) {
				if ((this.owner.count = this.owner.count - timeoutMillis) <= 0) {
					// time is up: reset the read counter
					final ReadCounter whichCounter = this.owner.counter;
					whichCounter.count = 0;
				}
			}
			// sleep until next timeout check
			try{Thread.sleep(timeoutMillis);}catch(Exception e){}
		}
	}
}
