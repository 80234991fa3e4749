/*
 * Plays encoded audio on a background handler thread. start builds a streaming AudioTrack on the
 * music stream and a HandlerThread with a handler on its looper; play posts a byte array as a
 * message, and the handler writes it to the track. stop quits the looper, waits for the thread and
 * releases the track. play needs start to have run first, because the handler is created there.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import zenmeza.qpos.Record.L;

final class AudioPlayer {
    private int playBufSize;
    private AudioTrack audioTrack;

    private PlayThread worker;

    private Handler mHandler;

    public AudioPlayer() {
        L.e(" creating Player");
    }

    public void play(byte[] bytes) {
        Message msg = new Message();
        msg.obj = bytes;
        mHandler.sendMessage(msg);

        L.e("Sent data to worker ");
    }

    /**
     * start worker and audio track
     */
    public void start(int sampleRate, int channel, int encoding, float volume) {
        // if already started
        stop();

        // Twice the platform minimum, and the track itself gets ten times this: a minimum of 4096
        // bytes gives 8192 here and an 81920-byte track buffer.
        playBufSize = AudioTrack.getMinBufferSize(sampleRate, channel, encoding) * 2;

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channel, encoding, playBufSize * 10, AudioTrack.MODE_STREAM);

        worker = new PlayThread();
        worker.start();
        mHandler = new PlayHandler(worker.getLooper());
    }

    public void stop() {
        if (audioTrack != null) {
            // Quitting the looper drops messages not yet handled, and the join ensures the worker
            // no longer touches the track before it is released.
            worker.getLooper().quit();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioTrack.release();
            audioTrack = null;
            L.e("Player worker is being stopped");
        }
    }

    class PlayThread extends HandlerThread {

        public PlayThread() {
            super("voice play thread");
            L.e(" creating Player worker");
        }

        @Override
        public void run() {
            super.run();
        }
    }

    class PlayHandler extends Handler {

        public PlayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Each message is played on its own: the track is started, the blocking stream write
            // pushes the whole array, and then the track is stopped.
            byte[] data = (byte[]) msg.obj;


            audioTrack.play();

            audioTrack.write(data, 0, data.length);

            audioTrack.stop();

            L.e(data.length + " bytes sent to device");
        }
    }
}
