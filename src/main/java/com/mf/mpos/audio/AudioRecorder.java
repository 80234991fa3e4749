/*
 * Captures 16-bit mono PCM, either from the microphone or from a saved raw sample file, on a
 * background thread. Each chunk goes to the native decoder, whose output bytes are appended to
 * decodedBytes. Chunks can also be queued in pcmQueue or kept for saving to a file. startRecord
 * and stopRecord coordinate with the thread through the shared static status: 0 is idle or
 * starting, 1 is running and 2 is finished. Mode and rate settings must be set before startRecord,
 * because the decoder is initialised when the thread starts.
 */
package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.util.HexUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handle audio recording, decoding, and playback.
 *
 */
public class AudioRecorder {
    /**
     * Appended after the timestamp and a dash in the name of the file written by saveToFile.
     */
    public static String fileSuffix;
		
	private static boolean isRecording;

    private static int sampleRate = 44100;
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // The format of PCM :16-BIT
    
    /**
     * Bytes the native decoder produced, in the order decodePcm received them, across all chunks
     * of a session.
     */
    public static ConcurrentLinkedQueue<Byte> decodedBytes = new ConcurrentLinkedQueue<Byte>();

    /**
     * Filled only when saving is enabled; saveToFile concatenates these chunks in order.
     */
    private static ArrayList<short[]> recordedChunks = new ArrayList<short[]>();

    /**
     * Holds a copy of each chunk when queueing is enabled; if more than 100 chunks pile up, the
     * whole queue is dropped.
     */
    public static ConcurrentLinkedQueue<short[]> pcmQueue = new ConcurrentLinkedQueue<short[]>();

    private static boolean queueEnabled = false;

    private static boolean saveEnabled = false;
    
    private static RecordThread recordThread;
    
    /**
     * Handshake with the record thread: the thread sets 1 once capture begins and 2 on exit, and
     * stopRecord resets it to 0.
     */
    private static int status = 0;

    /**
     * Counts samples, not bytes; startRecord does not reset it, so it accumulates over sessions.
     */
    public static int totalRead = 0;
    public static int totalWritten = 0;
    public static int overflowCount = 0;
    public static int errorCount = 0;
    public static int retryCount = 0;
    public static String lastInfo = "";
    private static int bpsBase = 1;// 初始解码所用的波特率

    /**
     * Element 0 is a one-based mode number; getDecodeMode subtracts 1, so the default gives native
     * mode 0. setModeParams stores the caller's array itself, so the playback override also writes
     * into that array.
     */
    private static int[] modeParams = {1,0};

    public static void setModeParams(int[] modeParams) {
		AudioRecorder.modeParams = modeParams;
	}

	public static void setBpsBase(int bpsBase) {
		AudioRecorder.bpsBase = bpsBase;
		Log.w("mf.audio.record", "setBpsBase " + bpsBase);
	}

	public static int getRecordState() {
		return status;
	}

	public static int getBpsBase() {
		return bpsBase;
	}

	public static boolean hasDecoded = false;
	
	static String playbackFile = null;
    public static int audioSource = MediaRecorder.AudioSource.MIC; // The sound source, here the microphone

    private static class RecordThread extends Thread {

        /**
         * Ten times the platform minimum. The same count sizes the short read buffer, and playback
         * reads twice that many bytes per pass.
         */
        int bufferRecordSize = AudioRecord.getMinBufferSize(AudioRecorder.sampleRate,
            AudioRecorder.channelConfig, AudioRecorder.audioFormat) * 10;  //The size of the record buffer
        
        public RecordThread() {
			super();
		}
        
        /**
         * Retries while the recorder stays uninitialised. trycnt runs 9 down to 1 with a new
         * instance each time, so there are at most nine retries 500 ms apart; the last instance is
         * returned even if still uninitialised.
         */
        AudioRecord createAudioRecord(){
        	AudioRecord recordingObj = new AudioRecord(audioSource, AudioRecorder.sampleRate,
                    AudioRecorder.channelConfig, AudioRecorder.audioFormat, bufferRecordSize);
        	Log.i("mf.audio.record","mAudioRecord.getState() "+recordingObj.getState());
        	int trycnt = 10;
        	while (recordingObj.getState() == AudioRecord.STATE_UNINITIALIZED && trycnt > 0) {
    			trycnt--;
    			if (trycnt > 0) {
                    recordingObj.release();
                    // Delay 500ms
                    HexUtil.sleepMillis(500);
                    Log.e("mf.audio.record","new AudioRecord  trycount="+trycnt);
                    recordingObj = new AudioRecord(audioSource, AudioRecorder.sampleRate, AudioRecorder.channelConfig, AudioRecorder.audioFormat,
                            bufferRecordSize);
                }
        	}
        	return recordingObj;
        }
        
		@SuppressWarnings("deprecation")
		@Override
        public void run() {
        	
        	try {
        		status = 0;
        		// Playback forces mode number 3 (native mode 2) and base rate 1 before the decoder
        		// is set up.
        		if (playbackFile != null){
                    // Decoding mode 3 when playing back from a recorded .xnv file
                    modeParams[0] = 3;
                    bpsBase = 1;
        		}
            	// Must run before the loop, since every decode_mode_proc call relies on this
            	// initialisation.
            	decodeModeInit();

        		short bufferReadResult[] = new short[bufferRecordSize];
        		
        		FileInputStream wavIn = null;
        		AudioRecord audioRecord = null;
        		if (playbackFile == null) {
	        		try {
						audioRecord = createAudioRecord();
						audioRecord.startRecording();//Start record
					} catch (Exception e) {
						e.printStackTrace();
					}
        		} else {
        			// Playback reads from the same "audio" folder that saveToFile writes into.
        			String wavFilePath = AudioFiles.buildFilePath("audio", playbackFile);
					wavIn = new FileInputStream(wavFilePath);
				}
        		// Releases startRecord's wait for status 1.
        		status = 1;

				while (isRecording) {
					int readSamples;
					if (playbackFile == null) {
						// Recorded data will be saved in bufferReadResult
						readSamples = audioRecord.read(bufferReadResult, 0, bufferRecordSize);
					} else {
						// Each pair of bytes is one little-endian sample, e.g. 0x34,0x12 gives
						// 0x1234; the byte count is then halved to a sample count.
						byte[] tmpbuf = new byte[bufferRecordSize*2];
						readSamples = wavIn.read(tmpbuf, 0, tmpbuf.length);
						if (readSamples == -1)
							break;
						for (int i = 0; i < readSamples; i += 2) {
							short signed = (short) (((tmpbuf[i + 1] << 8) | (tmpbuf[i + 0] & 0xff)));
							bufferReadResult[i/2] = signed;
						}
						readSamples /= 2;
					}
	                if (readSamples > 0) {
	                	// A fresh copy is made because bufferReadResult is overwritten by the next
	                	// read, while the list, queue and decoder keep this array.
	                	short[] reportData = new short[readSamples];
                    	System.arraycopy(bufferReadResult, 0, reportData, 0, readSamples);
	                	totalRead += readSamples;
	                    if (saveEnabled) {
	                        // To dump out to a readable file, if needed...
		                    recordedChunks.add(reportData);
	                    }

	                    if(queueEnabled) {
	                        pcmQueue.add(reportData);
	                        if(pcmQueue.size() > 100)
	                            pcmQueue.clear();
	                    }

	                    // Decoding runs synchronously on the record thread, so slow decoding
	                    // delays the next read.
	                    AudioRecorder.onPcmData(reportData);
	                  
	                }				
				}

        		if (playbackFile == null) {
        			try {
		        		// stop() is followed by polling every 100 ms until the recorder reports
		        		// stopped, and only then is it released.
		        		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
		        			audioRecord.stop();
							while (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
								Log.w("mf.audio.record", " wait ! AudioRecord.RECORDSTATE_STOPPED ");
								HexUtil.sleepMillis(100);
							}
		        		} else{
		        			Log.w("mf.audio.record","stop mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
			    		}
		        		audioRecord.release();//Free audioRecord resources
		    		} catch (Exception e) {
						e.printStackTrace();
					}
        		} else {
        			wavIn.close();
        		}
			} catch (Throwable t) {
				Log.e("mf.audio.record",t.toString());
			} 
        	status = 2;
    	}
    }
	
	 /**
	  * Waits up to 10 s (100 × 100 ms) for a previous session to return to status 0, then applies
	  * the flags. It starts a new thread and waits up to another 10 s for status 1. It returns
	  * after either timeout without reporting it.
	  */
	 public static void startRecord(boolean save,boolean thread) {
		 Log.i("mf.audio.record","startRecord "); //$NON-NLS-1$
		 int waittime = 100;
		 while(status != 0 && waittime > 0){
				HexUtil.sleepMillis(100);
				waittime--;
				Log.e("mf.audio.record","startRecord wait status "+status); //$NON-NLS-1$ //$NON-NLS-2$
			}

		 AudioRecorder.saveEnabled = save;
		 AudioRecorder.queueEnabled = thread;
		 isRecording = true;
		 hasDecoded = false;
		 recordedChunks.clear();
		 
		 AudioRecorder.onRecordStart();
		 AudioRecorder.onRecordStop();
         // Asks the native library for its version into 64 bytes and logs it up to the first zero
         // byte.
         byte[] ver = new byte[64];
         NativeAudioDecode.lib_ver(ver);
         Log.w("mf.audio.record", "lib ver:" + AudioFiles.nullTerminatedToString(ver));

		 status = 0;
		 
        recordThread = new RecordThread();
        recordThread.start();
        
    	waittime = 100;
		while(status != 1 && waittime > 0){
			HexUtil.sleepMillis(100);
			waittime--;
			Log.i("mf.audio.record","startRecord wait status2 "+status); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
    /**
     * Waits up to 30 s (100 × 300 ms) for the thread to reach status 2 before saving. Status is
     * then reset to 0 so the next startRecord does not block.
     */
    public static void stopRecord() {
		if (!isRecording)
			return;
		isRecording = false;
		
		int waittime = 100;
		while(status != 2 && waittime > 0){
			HexUtil.sleepMillis(300);
			waittime--;
			Log.i("mf.audio.record","stopRecord wait status "+status); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (saveEnabled) {
			saveToFile();
			recordedChunks.clear();
		}
		status = 0;
	}
	
	
	public static void onRecordStart()
	{
	}
	public static void onRecordStop()
	{
	}

    public static void decodeModeInit(){
    	Log.w("mf.audio.record","decode_mode_init "+getDecodeMode()+" "+bpsBase);
        NativeAudioDecode.decode_mode_init(getDecodeMode(), bpsBase);
	}
	
	/**
	 * The native call fills byBin with decoded bytes and sets pnBin[0] to how many are valid.
	 */
	public static int decode_mode_proc(short[] samples,int samples_len, byte[] byBin, int[] pnBin){
        return NativeAudioDecode.decode_mode_proc(getDecodeMode(), samples, samples_len, byBin, pnBin);
	}
	static int getDecodeMode(){
        return modeParams[0] - 1;
	}
	
    public static void onPcmData(short[] data) {
        decodePcm(data);
    }

	/**
	 * Each chunk gets a fresh 4096-byte output buffer. A return of 1 sets hasDecoded, which only
	 * startRecord clears.
	 */
	private static void decodePcm(short[] data){
		byte[] byBin = new byte[4096];
		int [] pnBin = new int[] {0};
		
		int ret = decode_mode_proc(data, data.length,byBin,pnBin);
		if (ret == 1) {
        	hasDecoded = true;
        }
		if(pnBin[0] > 0){
			for (int j = 0; j < pnBin[0]; j++)
				decodedBytes.add(byBin[j]);
			Log.d("mf.audio.record","recv data1:"+pnBin[0]);
		}
	}

    /**
     * Flattens the kept chunks into little-endian bytes, e.g. sample -2 (0xFFFE) becomes FE FF.
     * The name is built from a timestamp and fileSuffix under the "audio" folder, and saveWaveFile
     * writes the bytes with no header.
     */
    private static void saveToFile() {
        int chunkCount = recordedChunks.size();
        int totalSampleCount = 0;
        for (int i = 0; i < chunkCount; i++)
        	totalSampleCount += recordedChunks.get(i).length;

        // Saving as short array...
        byte[] rawPCM = new byte[totalSampleCount*2];

        // Logs if the chunk list changed between sizing the buffer and copying into it.
        if (chunkCount != recordedChunks.size()) {
            Log.w("mf.audio.record","save error"); //$NON-NLS-1$
        }

        int pcmByteIndex = 0;
        for(int i=0;i<chunkCount;i++){
        	short[] samples = recordedChunks.get(i);
        	for (int k = 0; k < samples.length; k++) {
        		rawPCM[pcmByteIndex+1] = (byte) ((samples[k] >> 8) & 0xff);
        		rawPCM[pcmByteIndex  ] = (byte)  (samples[k]       & 0xff);
        		pcmByteIndex+=2;
        	}
        }
        AudioFiles.saveWaveFile(AudioFiles.buildFilePath("audio",
                AudioFiles.formatTimestamp("yyyyMMddHHmmss") + "-" + AudioRecorder.fileSuffix), rawPCM, sampleRate); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
