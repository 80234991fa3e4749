/*
 * Records PCM audio into a WAV file. createFile() makes any missing directories and writes a
 * 44-byte RIFF header from the device's record parameters, with a data size of zero. While
 * recording is on, writeData() appends bytes at the end of the file, and WavHeader then patches
 * the RIFF and data sizes. setRecording(false) closes the file after a last size update, so
 * createFile() must be called again before recording resumes. The input and output streams each
 * own one instance and pass it PCM.
 */
package com.ixvitix.audio.stream;

import com.b.a.audio.AudioDevice2;
import com.b.a.fsk.AudioParams;
import com.b.a.log.ByteUtils2;
import com.b.a.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileWriter {

	// for logging
	private static Logger log = Logger.getInstance(WavFileWriter.class);
	private AudioDevice2 device = null;
	private Boolean recording = false;
	private String filePath = null;
	private String fileName = null;
	private WavHeader header = null;
	
	public WavFileWriter(AudioDevice2 device) {
		log.debug("FskStreamImp is initing.....");
		this.device = device;
	}
	
	/**
	 * Throws IOException if the target file already exists; any file still open from an earlier
	 * call is closed first, with its sizes updated.
	 */
	public final void createFile(String filePath,String fileName) throws IOException{
		try {
			AudioParams c = device.getRecordConfig();
			this.header = new WavHeader(c);
			
  			File file = new File(filePath);
  			if(!file.exists()){
  				//创建目录
  				String[] filelist = filePath.split("/");
  				StringBuffer fis = new StringBuffer();
  				for(int i=0;i<filelist.length;i++){
  					fis.append("/");
  					fis.append(filelist[i]);
  					File fi = new File(fis.toString());
  					if(!fi.exists()){
  						fi.mkdir();
  					}
  				}
  			}
  		
  			// write the 44 byte WAVE RIFF header
  		      String fpath= filePath + File.separator + fileName;     
  		      
  		      // Field sizes 4+4+4+4+4+2+2+4+4+2+2+4+4 add up to exactly 44. riffSize starts at 36,
  		      // which is 44 minus 8 for an empty data chunk, and the data size at offset 40 is
  		      // written as 0.
  		      byte[] newHeader = new byte[44];
  		      byte[] temp = null;
  		      int posIdx = 0;
  		      
  		      temp = header.riffTag.getBytes();
  	  		System.arraycopy(temp, 0, newHeader, posIdx, temp.length);
               posIdx += temp.length;
               temp = ByteUtils2.intToBytes(header.riffSize);
               System.arraycopy(temp, 0, newHeader, posIdx, 4);
               posIdx += 4;
               temp = header.waveTag.getBytes();
               System.arraycopy(temp, 0, newHeader, posIdx, temp.length);
               posIdx += temp.length;
               temp = header.fmtTag.getBytes();
               System.arraycopy(temp, 0, newHeader, posIdx, temp.length);
               posIdx += temp.length;
               temp = ByteUtils2.intToBytes(header.fmtSize);
               System.arraycopy(temp, 0, newHeader, posIdx, 4);
               posIdx += 4;
               temp = ByteUtils2.shortToBytes(header.audioFormat);
               System.arraycopy(temp, 0, newHeader, posIdx, 2);
               posIdx += 2;
               temp = ByteUtils2.shortToBytes(header.channels);
               System.arraycopy(temp, 0, newHeader, posIdx, 2);
               posIdx += 2;
               temp = ByteUtils2.intToBytes(header.sampleRate);
               System.arraycopy(temp, 0, newHeader, posIdx, 4);
               posIdx += 4;
               temp = ByteUtils2.intToBytes(header.byteRate);
               System.arraycopy(temp, 0, newHeader, posIdx, 4);
               posIdx += 4;
               temp = ByteUtils2.shortToBytes(header.blockAlign);
               System.arraycopy(temp, 0, newHeader, posIdx, 2);
               posIdx += 2;
               temp = ByteUtils2.shortToBytes(header.bitsPerSample);
               System.arraycopy(temp, 0, newHeader, posIdx, 2);
               posIdx += 2;
               temp = header.dataTag.getBytes();
               System.arraycopy(temp, 0, newHeader, posIdx, temp.length);
               posIdx += temp.length;
               temp = ByteUtils2.intToBytes(0);
               System.arraycopy(temp, 0, newHeader, posIdx, 4);
               
               File fl = new File(fpath);
               if(fl.exists()){
               	throw new Exception("file is exists");
               }
               
               if (this.header.file != null)
               {
           		this.header.closeFile();
               }
               // Mode "rw" creates the file; the header goes at offset 0, so later data starts at
               // byte 44.
               this.header.file = new RandomAccessFile(fpath, "rw");
                   		
             	this.header.file.write(newHeader);
             	log.debug("" + fileName);
             
  		   }catch(Exception e){
  		   	String errmsg = e.getMessage();
  		   	throw new IOException(errmsg);
  		   }
		// Path and name are stored only on success, and setRecording() returns false until both
		// are set.
		this.filePath = filePath;
		this.fileName = fileName;
	  }
	
	/**
	 * Example: 1000 PCM bytes after the header make the file 1044 bytes long, so the RIFF size
	 * becomes 1036 and the data size 1000. Write errors are printed and swallowed.
	 */
	public final void writeData(final byte[] buffer, int length) {
		if ((header != null) && (recording)) {
			WavHeader header = this.header;
			if (header.file != null) {
				try {
					// append the data and update the sizes in the header
					header.file.seek(header.file.length());
					header.file.write(buffer, 0, length);
					header.updateSizes();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
  }
	
	public final boolean isRecording() {
		synchronized (this.recording) {
			return this.recording;
		}
	}

	public final boolean setRecording(boolean isRecording) {
		if ((this.filePath == null) || (this.fileName == null))
			return false;
		synchronized (this.recording) {
			this.recording = isRecording;
		}
		// Turning recording off closes the file and clears its handle, so later writeData() calls
		// write nothing.
		if ((!isRecording) && (this.header != null)) {
			this.header.closeFile();
		}
		return true;
	}
}
