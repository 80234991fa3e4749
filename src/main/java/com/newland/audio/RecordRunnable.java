/*
 * Wraps AudioRecorder.recordLoop as a Runnable for the thread that start creates.
 */
package com.newland.audio;

class RecordRunnable implements Runnable{

	final AudioRecorder recorder;
	
	RecordRunnable(AudioRecorder recorder){
		this.recorder = recorder;
	}
	
	public void run()
	{
		recorder.recordLoop();
	}

}
