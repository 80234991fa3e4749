package com.newland.audio;

import com.newland.audio.codec.api.DecodeListener;

/* 数据解码 */
public final class DecodeController {

    static final Logger LOG = LoggerFactory.getLogger(DecodeController.class);

    volatile Thread thread = null;
    
    /**
     * running and decoding are read by the decode thread; running is volatile, so a stop is seen.
     * A decode thread keeps going only while it is the controller's thread, so one still busy after
     * stop's join ends once a new start has replaced it.
     */
    volatile boolean running = false;

    DecodeListener listener = null;

    SampleQueue audioQueue = null;
    
    boolean decoding = false;

    public DecodeController(DecodeListener listener, SampleQueue queue) {

        this.listener = listener;

        audioQueue = queue;
    }
    
    public void start(){
    	
    	// A second start while running is a no-op, so only one decode thread exists.
    	if(running){
    		return;
    	}
    	
    	thread = new Thread(new DecodeRunnable(this));
    	
    	running = true;
    	
    	decoding = false;
    	
    	thread.setPriority(Thread.MAX_PRIORITY);
    	
    	thread.start();
    }
    
    public void stop(){
    	
    	try{
    	
	    	if(running){
	    		running = false;
				// Waits at most 30 ms; the thread may still be inside a decode after stop returns.
				thread.join(30);
	    	}
			
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
}
