/*
 * Holds the send and receive audio settings and builds the decoder, encoder and stream threads
 * from them. Each constructor copies its values in from a CommSession through applySetting, so the
 * initial values of the copied fields are always replaced. syncLength, frameRepeat and handler are
 * the exception: applySetting does not touch them. Each create method hands this object to the
 * part it builds, so change settings before calling them.
 */
package com.teltalor.het.setting;

import android.os.Handler;

import com.teltalor.het.decode.Decoder;
import com.teltalor.het.decode.SquareDecode;
import com.teltalor.het.encoder.LeaderEncoder;
import com.teltalor.het.encoder.SignalEncoder;
import com.teltalor.het.encoder.SineEncoder;
import com.teltalor.het.stream.DecodeThread;
import com.teltalor.het.stream.PlayThread;

public class AudioParams {
    /** 当前使用的波形 */
    protected int wave = 1;
    /** 信道的传输速率 */
    protected int sendBaudrate = 3675;
    /** 发送频率 */
    protected int sendSampleRate = 44100;
    /** 发送音量 */
    protected float sendVolume = 1.0f;
    /** 接收波特率 */
    protected int recvBaudrate = 3675;
    /** 接收频率 */
    protected int recvSampleRate = 44100;
    /** 当前输出电压 */
    protected int voltage = 3300;

    /**
     * Not set by applySetting, so it keeps this value unless a subclass changes it.
     */
    protected int syncLength = 2;
    /** 帧重复发送次数 */
    protected int frameRepeat = 4;
    /** 每帧数据长度 */
    protected int frameLength = 256;
    
    /**
     * Stored as a plain int. The value comes from the session and is not checked here.
     */
    protected int audioSource = 1;//驱动端定义MediaRecorder.AudioSource.MIC

    /** 当前事件Handler */
    protected Handler handler = null;
    
    public AudioParams() {
        // A null session makes applySetting use a fresh CommSession, so defaults come from there.
        // For example, voltage becomes 1500, not 3300.
        applySetting(null);
    }

    public AudioParams(CommSession comSetting) {
        applySetting(comSetting);
    }
    
    public int getSendSampleRate() {
		return sendSampleRate;
	}

	public int getRecvSampleRate() {
		return recvSampleRate;
	}

    public int getFrameRepeat() {
        return frameRepeat;
    }

    public int getSyncLength() {
        return syncLength;
    }

    public int getRecvBaudrate() {
        return recvBaudrate;
    }
    
    public int getAudioSource() {
		return audioSource;
	}

	public int getSendBaudrate() {
		return sendBaudrate;
	}

	public int getWave() {
		return wave;
	}

	public float getSendVolume() {
		return sendVolume;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getFrameLength() {
		return frameLength;
	}

	public Handler getHandler() {
		return handler;
	}

    public void setSendSampleRate(int sendSampleRate) {
		this.sendSampleRate = sendSampleRate;
	}

	public void setRecvSampleRate(int recvSampleRate) {
		this.recvSampleRate = recvSampleRate;
	}

	public void setRecvBaudrate(int recvBaudrate) {
		this.recvBaudrate = recvBaudrate;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public void setSendBaudrate(int sendBaudrate) {
		this.sendBaudrate = sendBaudrate;
	}

	public void setWave(int wave) {
		this.wave = wave;
	}

	public void setSendVolume(float sendVolume) {
		this.sendVolume = sendVolume;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public void setFrameLength(int frameLength) {
		this.frameLength = frameLength;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Decoder createDecoder()
    {
        // Always returns a new SquareDecode, whatever the wave setting.
        return new SquareDecode();
    }

    public SignalEncoder createSender()
    {
        // Any non-zero wave selects LeaderEncoder. With the default wave of 1, that is the encoder
        // chosen.
        if (getWave() != 0)
        {
            return new LeaderEncoder(this);

        }
        else
        {
            return new SineEncoder(this);
        }
    }

    public PlayThread createConnector()
    {
        return new PlayThread(this);
    }

    public DecodeThread createTransport()
    {
        return new DecodeThread(this);
    }

    
    
    /**
     * 用给定的参数初始化本设置，参数为 null 时使用默认参数
     */
    public void applySetting(CommSession comSetting)
    {
    	if (comSetting == null)
    	{
            // Only the local reference is replaced, so the caller's argument is never changed.
            comSetting = new CommSession();
        }
    	
    	// The check runs before any setter, so a rejected session leaves every field as it was. A
    	// length of 63 throws, while 64 is accepted.
    	if ( comSetting.getFrameLength() < 64 )
    	{
    		throw new IllegalArgumentException("CSetting : initSetting argument param's framelength is too small,"
    				+ "it should be larger than 64");
    	}
    	
    	// The session's short values for baud, voltage and frame length widen to int here.
    	setSendBaudrate(comSetting.getSendBaud());
    	setRecvBaudrate(comSetting.getRecvBaud());
    	setSendVolume(comSetting.getSendVolume());
    	setWave(comSetting.getWave());
    	setVoltage(comSetting.getVoltage());
    	setFrameLength(comSetting.getFrameLength());
    	setAudioSource(comSetting.getAudioSource());
    	
    	setSendSampleRate(comSetting.getPlaySampleFrequency());
    	setRecvSampleRate(comSetting.getRecordSampleFrequency());
    }

    @Override
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
		sb.append(" setting: ");
		sb.append("wave = ");
		sb.append(wave);
		sb.append("; sendBaudrate = ");
		sb.append(sendBaudrate);
		sb.append("; sendVolume = ");
		sb.append(sendVolume);
		sb.append("; recvBaudrate = ");
		sb.append(recvBaudrate);
		sb.append("; ");
		sb.append(";");
		sb.append(" voltage = ");
		sb.append(voltage);
		sb.append(";");
		sb.append(" AudioSource = ");
		sb.append(audioSource);
		sb.append(";");
		sb.append(" FrameLength = ");
		sb.append(frameLength);
		sb.append(";");
		sb.append(" sendSampleRate = ");
		sb.append(sendSampleRate);
		sb.append(";");
		sb.append(" recvSampleRate = ");
		sb.append(recvSampleRate);
		
    	
    	// Prefixes the default Object form, class name and hash, to the field list.
    	return super.toString() + sb.toString();
    }
}
