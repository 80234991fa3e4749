/*
 * Runs a modem link over the headset jack at 44100 Hz, mono, 16-bit PCM, using a Codec shared by
 * an AudioRecorder and an AudioPlayer. Start brings both up once with the music volume raised, and
 * later calls only reset the decoder. Stop shuts both down and restores the volume saved by
 * setListener. write encodes a frame and queues it for playback, and read pulls a decoded message,
 * discarding one that equals the last frame written as echo.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.StatusCode;
import zenmeza.qpos.Controller.DataUtil;
import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.PosAudio.POSAudio;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

public class QPOSAudio extends POSAudio {
    private final int frequency = 44100; //采样率
    private final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    protected AudioRecorder recorder;
    protected AudioPlayer player;
    protected Codec codec;
    private Context mContext;
    private StringBuilder wrote = new StringBuilder();// 最近一次写入的数据，用于识别回声
    private AudioManager audioManager;
    private int mCurrentVolume;
    /**
     * Guards Start and Stop so the recorder and player are created once per run and torn down
     * once.
     */
    private boolean isStart = false;

    public QPOSAudio() {

        L.e("creating VoiceModem");

        codec = new Codec();
        recorder = new AudioRecorder(codec);
        player = new AudioPlayer();

    }

    @Override
    public boolean setListener(Context context, Event event) {
        super.setListener(context, event);
        if (context == null) {
            return false;
        }
        mContext = context;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return true;
    }


    @Override
    public void CancelListener() {
        audioManager = null;
        mContext = null;
        super.CancelListener();
    }

    /**
     * 返回8195表示已开始，8196表示耳机未插入
     */
    @Override
    protected int Start() {
        int ret;
        // Without a context no headset receiver is registered, so the link starts regardless of
        // plug state.
        if ((mContext == null) || isPlugin) {
            if (!isStart) {
                isStart = true;
                turnUpVolume(8);
                // Fresh recorder and player objects are built on each start, so a run can still
                // begin after Destroy has set them to null.
                recorder = new AudioRecorder(codec);
                player = new AudioPlayer();
                startRecorder();
                startPlayer();
                sleep_ms(300);
            } else {
                // When the link is already running, only the codec is reset, so write calling
                // Start before every frame does not restart the audio.
                codec.reset();
            }
            ret = StatusCode.STATE_CONNECTED;
        } else {
            ret = StatusCode.STATE_DISCONNECT;
        }
        return ret;
    }

    private final void turnUpVolume(int percent) {
        if (audioManager != null) {
            int iMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer arithmetic: with a maximum of 15 and percent 8, the volume becomes 15 * 8 /
            // 10 = 12.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iMaxVolume * percent / 10, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    private void startRecorder() {
        recorder.startRecorder(frequency, channelConfiguration,
                audioEncoding);
    }

    private void startPlayer() {

        float max_volume = 0.70f;

        player.start(frequency, channelConfiguration,
                audioEncoding, max_volume);
    }

    @Override
    public void Reset() {
        codec.reset();
    }

    @Override
    public void Stop() {
        if (isStart) {
            isStart = false;
            recorder.stopRecorder();
            player.stop();

            // restore the stream volume saved in setListener
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_PLAY_SOUND);
            }
            // Waits longer for one device model before returning; every other model waits 500 ms.
            if (Build.MODEL.equals("LNV-Lenovo A790e")) {
                sleep_ms(3500);
            } else {
                sleep_ms(500);
            }

        }
    }

    @Override
    public void Close() {
        Stop();
    }

    @Override
    public void Destroy() {
        super.Destroy();
        player = null;
        recorder = null;
    }

    @Override
    public void setDebugMode(int mode) {
        codec.setDebugMode(mode);
    }

    /**
     * offset, len and cleanTxd are ignored; the whole buf is encoded and 0 is returned, or STATE_DISCONNECT
     * when the link is not running.
     */
    @Override
    public int write(byte[] buf, int offset, int len, boolean cleanTxd) {

        // Makes sure the link is running; if the headset is not plugged in Start does nothing,
        // and nothing is sent while the link is not running.
        Start();
        if (!isStart) {
            return StatusCode.STATE_DISCONNECT;
        }

        // The written bytes, kept as a default-charset string, are what read compares against to
        // detect echo.
        wrote.setLength(0);

        wrote.append(new String(buf));

        byte[] buffer;

        buffer = codec.encode(buf);

        // The decoder is reset both before and after queueing playback; play only posts the buffer
        // to the player thread, so write returns before the audio has finished playing.
        codec.reset();

        L.e("开始发送数据");

        player.play(buffer);

        codec.reset();

        return 0;
    }

    @Override
    public byte[] read() {
        byte[] temp = codec.readMessage();

        // Converted the same way as in write, so equal bytes give equal strings for the echo
        // check.
        String read = new String(temp);

        String readHEX;

        String RecvData = "";

        if (temp.length > 0) {
            // A reply equal to what was just written is taken as echo and the decoder is cleared,
            // and an empty array is returned to the caller.
            if (read.equals(wrote.toString())) {
                codec.reset();
                temp = new byte[0];
                L.e("Echo Ignored");
            } else {
                // Replies that are not echo are logged as hex, both to the log file through Lw and
                // to the debug log.
                readHEX = DataUtil.byteArray2Hex(temp);
                RecvData = "READ：" + readHEX;
                Lw.WriteLog(mContext, RecvData);
                L.e("READ:" + readHEX);
            }
        }

        return temp;
    }
}
