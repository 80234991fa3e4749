/*
 * Runs the decoding loop: about every 20 ms it polls the shared queue for a sample block. While
 * not decoding, it asks PulseDecoder for a pulse start and switches to decoding when one is found.
 * While decoding, blocks pile up in tmpqueue until trailing pulses are seen or space runs low. The
 * collected samples are then decoded in the pulse mode that was found, and the result goes to the
 * controller's listener.
 */
package com.newland.audio;

import com.newland.audio.codec.impl.param.DecodeResult;

class DecodeRunnable implements Runnable{

	final DecodeController controller;
	
	DecodeRunnable(DecodeController controller){
		this.controller = controller;
	}
	
	public void run()
	{
		// A start found more than 200 samples into the block resets the write position into
		// tmpqueue.
		final int HEADER_SAMPLE_THRESHOLD = 200;

		PulseRange ret = new PulseRange();
		
		short [] tmpqueue = new short[55000];
		
		int tindex = 0;
		
		int lastRet = 0;
		
		// Also exits when the controller has started a newer thread and this one is no longer
		// current.
		while(controller.running && controller.thread == Thread.currentThread()){
			
			try {
				
				Thread.sleep(20);
				
				short buffer[] = controller.audioQueue.poll();
				
				if(buffer == null){
					continue;
				}
				
				// 未启动解码功能
				if(!controller.decoding){
											
								// ret is kept because its mode selects the decoder once the frame
								// is complete.
								ret = PulseDecoder.findPulseRange(buffer, 0, buffer.length);
								
								// 当前找到的起始索引
								int startIndex = ret.start;
								
								if(startIndex >= 0)
								{
									if(startIndex > HEADER_SAMPLE_THRESHOLD){
										
										tindex = 0;
									}
									
									controller.LOG.info("onDecoding");
									
									controller.decoding = true;
								
								} else if(lastRet < startIndex){
									
									lastRet = startIndex;
									
									tindex = 0;
									
								}else{
									
									if(startIndex >= -3 && lastRet < -50){
										
										tindex = 0;
										
										System.out.println("Perheps DATA");
									}
									
									if(startIndex >= -3){
										lastRet = 0;
									}
									
									// Every block that has no start leaves the write position at 0
									// and is not stored.
									tindex = 0;
									
									continue;
									
								}
				}
				
				// 解码时数据
				if(controller.decoding){
					
					// Appends at tindex, so a frame can span many blocks.
					System.arraycopy(buffer, 0, tmpqueue, tindex, buffer.length);
					tindex += buffer.length;
					
					int endIndex = PulseDecoder.checkTrailingPulses(buffer, 0, buffer.length);
					
					// decode before the next buffer would overflow tmpqueue
					if(endIndex > 0 || tindex > 52795){
						
						try{
							controller.LOG.debug( String.format("To decode %d samples\n",tindex));
							
							// 根据脉冲类型来解码
							DecodeResult result = PulseDecoder.decodeByMode(ret.mode, tmpqueue, tindex);
							
							if(result != null){
			
								int v = result.status;
								
								if(controller.listener != null){
									controller.listener.onResponse(result);
								}
							}

						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						// After a decode attempt, even a failed one, the loop goes back to looking
						// for a new pulse start.
						controller.decoding = false;
						
						tindex = 0;
			
					}
				}
	
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
}
