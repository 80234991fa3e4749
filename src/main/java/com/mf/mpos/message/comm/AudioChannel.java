/*
 * Runs the channel contract over the headset audio jack. connect parses the parameter string into
 * a map and copies its settings into static fields of HeadsetAudioSender and AudioRecorder. It
 * then starts recording and runs the sender's power-on sequence. write hands byte slices to
 * HeadsetAudioSender.send, while read, available and clear drain AudioRecorder.decodedBytes. All
 * channel state sits in those static fields, so settings outlive a single connect and are shared
 * by every AudioChannel instance.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.audio.HeadsetAudioSender;
import com.mf.mpos.command.DeviceConfig;

import java.util.Map;

public class AudioChannel implements CommChannel {
    String TAG="CommAudio";
    /**
     * Sets flags[0]=1 and flags[1]=0, or both 1 for one specific device model. flags[2] keeps the
     * array default 0, and connect may later override the first two with dflag0 and dflag1.
     */
    private void initDefaultFlags(int [] flags)
    {
        String model=Build.MODEL;
        flags[0]=1;
        flags[1]=0;
        if("HUAWEI G750-T01".equals(model))
        {
            flags[0]= 1;
            flags[1]= 1;
        }
    }

    public static Map<String,String> parseParams(String params)
    {
        return DeviceConfig.parseParams(params);
    }

    @Override
    public boolean connect(String params)
    {
        // An already powered sender makes connect return true at once, skipping every parameter
        // below and leaving the recorder as it is.
        if(HeadsetAudioSender.isPowerOn()){
            Log.w(TAG,"connect    MfAudioTrack.isconnect()");
            return true;
        }
        Map<String,String> confs=parseParams(params);
        boolean enableCapture=false;
        if(confs.containsKey("audiosave")) {
            // Capture turns on only when audiosave is exactly "1". Any other value leaves it off
            // and leaves the file suffix unchanged.
            enableCapture=confs.get("audiosave").compareTo("1")==0?true:false;
            if (enableCapture) {
                // The integers parsed from the whole parameter string are joined with '-' into the
                // recording file suffix, so values 3, 10 and 7 give "3-10-7".
                int[] ma4g = DeviceConfig.parseIntValues(params);
                String filesuffix = "";
                for (int i = 0; i < ma4g.length; i++) {
                    if (i != 0)
                        filesuffix += "-";
                    filesuffix += ma4g[i];
                }
                AudioRecorder.fileSuffix = filesuffix;
            }
        }
        int bpsmode=0;
        if(confs.containsKey("setBpsBase")) {
            bpsmode=Integer.parseInt(confs.get("setBpsBase"));
            // Only 0 and 1 are accepted; anything else, such as 5 or -1, falls back to 0.
            // Integer.parseInt throws NumberFormatException on a non-numeric value here and in the
            // blocks below.
            if(bpsmode<0 || bpsmode>1)
            {
               bpsmode=0;
            }
        }
        // The preamble, postamble and volume keep their previous static values when their keys are
        // absent.
        if(confs.containsKey("sendleading")) {
            HeadsetAudioSender.preambleMs=Integer.parseInt(confs.get("sendleading"));
        }
        if(confs.containsKey("sendleading2")) {
            HeadsetAudioSender.postambleMs=Integer.parseInt(confs.get("sendleading2"));
        }
        if(confs.containsKey("nMaxVolume")) {
            HeadsetAudioSender.volumePercent=Integer.parseInt(confs.get("nMaxVolume"));
        }

        // Unlike the preamble and volume, an absent chunk size is reset to 0, so a value from an
        // earlier connect does not carry over. audioSource (1) and powerOnMode (0) are reset the
        // same way.
        if(confs.containsKey("nsendpacksize")){
            HeadsetAudioSender.maxChunkSize=Integer.parseInt(confs.get("nsendpacksize"));
        }else{
            HeadsetAudioSender.maxChunkSize=0;
        }

        int[] flags=new int[3];
        initDefaultFlags(flags);

        if(confs.containsKey("dflag0")) {
            flags[0]=Integer.parseInt(confs.get("dflag0"));
        }
        if(confs.containsKey("dflag1")) {
            flags[1]=Integer.parseInt(confs.get("dflag1"));
        }
        if(confs.containsKey("audioSource")) {
            AudioRecorder.audioSource = Integer.parseInt(confs.get("audioSource"));
        }else {
            AudioRecorder.audioSource = 1;
        }
        if(confs.containsKey("sendmode")) {
            HeadsetAudioSender.powerOnMode=Integer.parseInt(confs.get("sendmode"));
        }else {
            HeadsetAudioSender.powerOnMode=0;
        }
        // The flags and bps base are applied before recording starts, and power-on comes last. The
        // 100 ms pause comes before the power state is read as the result.
        AudioRecorder.setModeParams(flags);
        AudioRecorder.setBpsBase(bpsmode);
        AudioRecorder.startRecord(enableCapture, false);
        HeadsetAudioSender.powerOnSequence();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return HeadsetAudioSender.isPowerOn();
    }

    @Override
    public void disconnect() {
        AudioRecorder.stopRecord();
        // Clearing the static powerOn flag makes isConnected report false, and lets the next
        // connect run its full setup again.
        HeadsetAudioSender.powerOn = false;
    }

    @Override
    public int write(byte[] buffer,int start,int len) {
        AudioRecorder.hasDecoded=false;
        // The slice from start to start+len-1 is copied into its own array for send. len is
        // returned unconditionally, so the caller never sees a short write.
        byte []buf=new byte[len];
        for(int i=0;i<len;i++)
            buf[i]=buffer[start+i];
        HeadsetAudioSender.send(buf);
        return len;
    }

    @Override
    public int available() {
        return AudioRecorder.decodedBytes.size();
    }

    @Override
    public int read(byte[] buffer, int start,int len) {
        int i=0;
        // Stops after len bytes or as soon as the decoded queue is empty, and returns the count.
        // With nothing decoded the result is 0.
        for(i=0;i<len && !AudioRecorder.decodedBytes.isEmpty();i++)
        {
            byte readb=AudioRecorder.decodedBytes.poll().byteValue();
            buffer[start+i]=readb;
        }
        return i;
    }

    @Override
    public void init(Context appContext) {
        HeadsetAudioSender.initPlayer(appContext);
    }

    @Override
    public void release() {
        // Stops recording through disconnect before the headset receiver is released.
        disconnect();
        HeadsetAudioSender.releaseHeadsetReceiver();
    }

    @Override
    public boolean isConnected() {
        return HeadsetAudioSender.isPowerOn();
    }

    @Override
    public void clear() {
        // Reads and drops 1024-byte chunks until available reports 0. Bytes decoded while this
        // runs are drained too.
        while(available()>0) {
            byte[] tmp = new byte[1024];
            read(tmp, 0, tmp.length);
        }
    }
}
