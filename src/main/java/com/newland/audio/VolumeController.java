package com.newland.audio;

import android.media.AudioManager;

/* 音量控制 */
final class VolumeController{
	
	private AudioManager audioManager = null;
	
	private int streamType = AudioManager.STREAM_MUSIC;
	
	public VolumeController(AudioManager audioService,int streamType){
		audioManager = audioService;
		this.streamType = streamType;
		
	}
	
	/**
	 * Get max audio volume*/
	public int getMaxVolume(){
		
		return audioManager.getStreamMaxVolume(streamType);
	}
	
	/**
	 * Set audio device volume 
	 * @param volume expected volume
	 * @return previous volume*/
	public int setVolume(int volume)
	{
		int oldvolume = getVolume();
				
		um:
		{
			// No stream change is issued when the volume already matches.
			if(oldvolume == volume){
				break um;
			}
			
			// Flags 0 apply the change without showing the system volume UI.
			audioManager.setStreamVolume(
				streamType,
					volume ,
						0);
		}
		
		return oldvolume;
	}
	
	/**
	 * Get audio service volume*/
	public int getVolume(){
		return audioManager.getStreamVolume(streamType);
	}
	
	/**
	 * Mute audio device*/
	public int mute(){
		
		int currentVolume = getVolume();
		
		if(currentVolume != 0){
			
			audioManager.setStreamVolume(
					streamType ,
						0 ,
							0);
		}
		
		return currentVolume;
	}
	
	/**
	 * set audio device volume to max*/
	public int setToMax(){
		
		int max_volume = getMaxVolume();
		
		int current_volume = getVolume();
		
		if(current_volume != max_volume){
			
			audioManager.setStreamVolume(
					streamType ,
					max_volume ,
							0);
		}
		
		return current_volume;
	}
}
