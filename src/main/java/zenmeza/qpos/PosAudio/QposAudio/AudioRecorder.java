/*
 * Captures microphone audio and feeds it to the shared Codec. startRecorder sizes and creates an
 * AudioRecord, then starts a RecordThread that reads blocks in a loop and passes each one to
 * codec.dataIn. stopRecorder only clears the isRecording flag; the thread sees it after its
 * current read, then stops and releases the recorder itself.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;

final class AudioRecorder {

    private boolean isRecording = false;
    private int recBufSize;
    private AudioRecord audioRecord;
    private Codec codec;

    public AudioRecorder(Codec mCodec) {
        L.e(" creating Recorder");
        codec = mCodec;
    }

    class RecordThread extends Thread {

        private AudioRecord audioRecord;
        private int recBufSize;

        public RecordThread(AudioRecord audioRecord, int recBufSize) {
            L.e(" creating Recorder worker");
            this.audioRecord = audioRecord;
            this.recBufSize = recBufSize;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }

        @Override
        public void run() {

            try {
                byte[] buffer = new byte[recBufSize];
                audioRecord.startRecording();

                while (isRecording) {
                    int bufferReadResult = audioRecord.read(buffer, 0,
                            recBufSize);
                    // Only the bytes actually read are copied, into a new array of exactly that
                    // length, so the codec never sees stale data from an earlier block and each
                    // call gets its own array.
                    if (bufferReadResult > 0) {
                        byte[] tmpBuf = new byte[bufferReadResult];
                        System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
                        codec.dataIn(tmpBuf);
                    }
                }

                audioRecord.stop();
                audioRecord.release();
                L.e("Recorder worker stopped");
            } catch (Throwable t) {
                // recording errors are ignored
            }
        }
    }

    public void startRecorder(int sampleRate, int channel, int encoding) {
        recBufSize = AudioRecord.getMinBufferSize(sampleRate,
                channel, encoding); // 计算最小缓冲区

        L.e("recBufSize=" + Integer.toString(recBufSize));

        isRecording = true; //设置录音标志为真

        // Any smaller result, including a negative error code from getMinBufferSize, is raised to
        // 4096 bytes; the record buffer is ten times that, for example 40960 bytes.
        if (recBufSize < 4096) {
            recBufSize = 4096;
        }

		/* 创建AudioRecord对象 */
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleRate, channel,
                encoding, recBufSize * 10);

        new RecordThread(audioRecord, recBufSize).start();
    }

    public void stopRecorder() {
        isRecording = false;
    }
}
