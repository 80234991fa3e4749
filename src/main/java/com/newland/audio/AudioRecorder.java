/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz on a background thread that start
 * creates and that runs until stop clears the volatile running flag. Each block of 2205 samples is
 * smoothed twice by a 1-2-1 filter, with two samples carried over from the block before, and is
 * enqueued on the SampleQueue given to the constructor. That queue is shared with the consumer.
 * When logging is enabled and a storage directory is known, the smoothed samples can also be
 * appended to a timestamped file.
 */
package com.newland.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.format.Time;

import com.newland.core.util.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class AudioRecorder{
	
	private static final Logger LOG = LoggerFactory.getLogger(AudioRecorder.class,false);
	  
	private Thread thread = null;
	
	private volatile boolean running = false;
	
	private String recordDir = "";
	
	private AudioRecord audioRecord = null;
	
	private SampleQueue audioQueue = null;
	
	public AudioRecorder(Context context,SampleQueue queue){
		
		if(context != null){
						
			recordDir = DeviceInfo.getStorageDir(context);
		}
		
		audioQueue = queue;
	}
	
	// 3-tap smoothing filter, applied in place
	private static void applyFilter (short[] buffer, int filtercode) {
		int t0, t1, t2, i, n = buffer.length;
		switch (filtercode) {
			case 3:
				
				for (i = 2; i < n; i++) {
					t0 = buffer[i - 2];
					t1 = buffer[i - 1];
					t2 = buffer[i];
					
					buffer[i - 1] = (short)((t0 + (t1 << 1) + t2) / 4);
				}
			break;
		}
	}
	
	final void recordLoop(){
		
		if(!running){
			return;
		}
		
		FileOutputStream fos = null;
		
		if(LOG.isEnabled() && !"".equals(recordDir)){
			
			Time time = new Time();
			time.setToNow();
			// Time.month is zero-based, hence the +1. If the file can't be opened, fos stays null
			// and nothing is dumped.
			String tmpName = Build.MODEL + "_" + 
						Build.VERSION.RELEASE +
						"_"+ 
						String.format("%04d-%02d-%02d_%02d-%02d-%02d", 
							 time.year,
							 time.month+1,
							 time.monthDay,
							 time.hour,
							 time.minute,
							 time.second) + "_"
							 
							 + "recordAudio.log";
			
			File file = DeviceInfo.getFile(recordDir, tmpName);
			
			try {
				fos = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
					e.printStackTrace();
			}		
		}

        try {
			
			// getMinBufferSize gives a size in bytes. It is raised to at least 8820 (44100/5) and
			// then doubled, so a minimum of 3584 becomes 17640 bytes.
			int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			
			if (bufferSize < 44100 / 5) {
				bufferSize = 44100 / 5;
			}
			
			bufferSize = bufferSize << 1;

			// Releases any recorder left from an earlier run before a new one is created.
			if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED){
				audioRecord.release();
			}
		
			audioRecord =  new AudioRecord(
					MediaRecorder.AudioSource.MIC,
						44100,
							AudioFormat.CHANNEL_IN_MONO,
								  AudioFormat.ENCODING_PCM_16BIT,
									bufferSize);
			
			final int wait_times = 5;
			
            
			// Checks the state up to 5 times with 50 ms between checks, about 250 ms in all,
			// before giving up.
			for(int count = 0;count < wait_times;count++){
				
				 if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
					 break;
				 }
				 
				 try{
					 Thread.sleep(50);
				 }catch(Exception e){}
			}
			
            if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
            	audioRecord.startRecording();
            }else{
            	LOG.error("AudioRecord init error!");
            	
            	if(audioRecord != null){
        			
            		try{
        				if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
        					audioRecord.stop();	
        				}
            		}catch(Exception e){
        				LOG.error("unexcept recorder status!");
        				e.printStackTrace();
        			}
        			
            		audioRecord.release();
        		}
        			
        		audioRecord = null;
        			
        		if(fos != null){
        			try {
        				fos.close();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        		
        		return;
            }
         

            // 2205 samples is 50 ms of audio at 44100 Hz. filterBuffer has 4 extra slots so that
            // the 2 carried samples fit in front of a full block.
            short[] buffer = new short[44100 / 20];
            int errors = 0;
            short[] oldbuffer = new short[4];
            short[] filterBuffer = new short[buffer.length + 4];
            
			while (running) {
				
				Thread.sleep(5);

				int readcount = audioRecord.read(buffer, 0, buffer.length);

				if (readcount > 0) {
					
					// Putting the previous block's two tail samples first keeps the filter
					// continuous across block edges.
					System.arraycopy(oldbuffer, 0, filterBuffer, 0, 2);
					System.arraycopy(buffer, 0, filterBuffer, 2, buffer.length);

					applyFilter(filterBuffer, 3);
					applyFilter(filterBuffer, 3);
					
					short[] outbuffer = new short[buffer.length];
					
					// Output is filterBuffer[1..2205]. Indices 2205 and 2206, the last two
					// filtered new samples, become the carry for the next block.
					System.arraycopy(filterBuffer, 1, outbuffer, 0, outbuffer.length);
					
					System.arraycopy(filterBuffer, outbuffer.length, oldbuffer, 0, 2);
						
						// Past 50 blocks, about 2.5 s of audio, the whole backlog is dropped
						// rather than left to grow.
						if(audioQueue.size() > 50){
							LOG.info("Incoming Queue full!, Clear It!\n");
							
							audioQueue.clear();
						}
						
						audioQueue.enqueue(outbuffer);
					
					errors = 0;

					try {
						if (LOG.isEnabled() && !"".equals(recordDir) && fos != null) {

							// Each sample is written as two bytes in little-endian order, low byte
							// first.
							byte[] out = new byte[outbuffer.length << 1];
							for (int i = 0; i < outbuffer.length; i++) {
								out[i << 1] = (byte) (outbuffer[i] & 0xFF);
								out[(i << 1) + 1] = (byte) (outbuffer[i] >>> 8);
							}

							fos.write(out);
							fos.flush();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						try {

							if (fos != null) {
								fos.close();
								fos = null;
							}

						} catch (Exception e) {
						}
					}
				} else {
					// Counts non-positive reads in a row and is reset by any good read. The error
					// is logged once more than 5 failures come in a row. continue skips the 10 ms
					// sleep.
					errors++;
					if (errors > 5) {
						LOG.error("AudioRecord error!");
					}
					continue;
				}
				
				Thread.sleep(10);
			}

		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		}finally{
	
			// Whether the loop ends or throws, the recorder is stopped and released and the file
			// is closed.
			if(audioRecord != null){
				
				try{
					if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
						audioRecord.stop();	
					}
				}catch(Exception e){
					LOG.error("unexcept recorder status!");
					e.printStackTrace();
				}
				
				audioRecord.release();
			}
				
			audioRecord = null;
				
			if(fos != null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
	public boolean isRunning(){
		return running;
	}
	
	/**
	 * The lock and running check make repeated calls start only one recording thread.
	 */
	public void start(){
		
		synchronized(AudioRecorder.this){
			if(isRunning()){
				return;
			}
			
			running = true;
				
			thread = new Thread(new RecordRunnable(AudioRecorder.this));
			
			thread.setPriority(Thread.NORM_PRIORITY);
			
			thread.start();
		}
	}
	
	/**
	 * Waits at most 1 s for the loop to end. If start was never called, thread is null and the
	 * exception that follows is swallowed by the empty catch.
	 */
	public void stop(){
		
		synchronized(AudioRecorder.this){
			if(running){
				running = false;
			}
				
			try{
				if(thread.isAlive()){
						
					thread.join(1000 );
				}
			}catch(Exception ex){
					
			}
		}
	}

}
