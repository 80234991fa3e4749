package com.mf.mpos.audio;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AudioFiles {
		
    private static String fallbackDir;
    /**
     * wav文件头结构
     */
	public static void writeWavHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate) {
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff);// 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W';// WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// FMT Chunk
		header[12] = 'f'; // 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';// 过渡字节
		// 数据大小
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		// 编码方式 1为PCM编码格式
		header[20] = 1; // format = 1
		header[21] = 0;
		// 通道数
		header[22] = (byte) channels;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
		header[32] = (byte) (2 * 16 / 8); // block align
		header[33] = 0;
		// 每个样本的数据位数
		header[34] = 16; // bits per sample
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		// The data chunk size is the number of PCM bytes that follow the header.
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		try {
			out.write(header, 0, 44);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public static void saveWaveFile(String fileName,byte[] rawPCM,int sampleRate) {
    	// Empty input writes no file.
    	if(rawPCM.length == 0)
    		return;
    	// Saves raw PCM with no WAV header under a .xnv name; AudioRecorder playback reads these
    	// files back as bare samples.
    	fileName += ".xnv";

    	FileOutputStream wavOt;
		try {
			wavOt = new FileOutputStream(fileName, false);
    		 int nLen = rawPCM.length;
    		 nLen = rawPCM.length;
    		 Log.w("MfAudioMisc", "saveWaveFile:" + fileName + " " + rawPCM.length);
    		 wavOt.write(rawPCM);
    		 wavOt.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}     
    }	

    /**
     * Generate and return a full path for a file
     *
     * @return full path
     */
    public static String buildFilePath(String path, String filename) {
        String filePath;
        String storageState = Environment.getExternalStorageState();

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().toString();
        } else {
            filePath = fallbackDir;
        }

        if (path.length() > 0) {
            filePath += File.separator + path;
        }

        File folder = new File(filePath);

        // mkdir creates only the last directory level; a failure is only logged and the path is
        // still returned.
        if (!folder.exists() && !folder.mkdir()) {
            Log.v("MfAudioMisc", "file.mkdir error " + filePath);
        }

        return filePath + File.separator + filename;
    }

    /**
     * Return a timestamp formatted with "pattern".
     *
     * @param pattern Date and time formatting pattern.
     * @return Formatted timestamp
     */
    public static String formatTimestamp(String pattern) {
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        return sf.format(new Date(calendar.getTimeInMillis()));
    }

    /**
     * Copy one byte buffer into another.
     *
     * @param dest Destination buffer
     * @param destPos Destination offset
     * @param src Source buffer
     * @param srcPos Source offset
     * @param len Number of bytes to copy, limited to what both buffers allow
     * @return The number of bytes actually copied.
     */
    public static int copyBytes(byte[] dest, int destPos, byte[] src, int srcPos, int len) {
        try {
            if (len > (dest.length - destPos)) {
                len = dest.length - destPos;
            }

            if (len > (src.length - srcPos)) {
                len = src.length - srcPos;
            }

            for (int i = 0; i < len; i++) {
                dest[i + destPos] = src[i + srcPos];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return len;
    }

    /**
     * Create a byte buffer from a portion of another buffer.
     *
     * @param src Source buffer
     * @param srcPos Source offset
     * @param len Number of bytes to copy
     * @return A new buffer of len bytes holding the copied data.
     */
    public static byte[] sliceBytes(byte[] src, int srcPos, int len) {
        // The result always has len bytes; any part the source cannot fill stays zero.
        byte[] dest = new byte[len];
        copyBytes(dest, 0, src, srcPos, len);
        return dest;
    }

    /**
     * Convert some array of bytes to a string.
     *
     * @param buf Buffer containing text
     * @param pos location in buf to start copy
     * @param len Number of bytes to copy
     * @param encoding Encoding used to convert bytes
     * @return String representation of the bytes
     */
    public static String bytesToString(byte[] buf, int pos, int len, String encoding) {
        // Zero or negative lengths return "" without touching buf.
        if (len <= 0) return "";

        byte[] dst = sliceBytes(buf, pos, len);

        try {
            return new String(dst, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Convert a NULL terminated string (C-type 8-bit encoded string) in a byte array to a java encoded string
     */
    public static String nullTerminatedToString(byte[] buff) {
    	int pos = 0;
    	while (pos < buff.length){
    		if(buff[pos] == '\0')
    			break;
    		pos++;
    	}
        
        if (pos >= buff.length){
        	pos = buff.length;
        }
        return bytesToString(buff, 0, pos, "UTF8");
    }    
}
