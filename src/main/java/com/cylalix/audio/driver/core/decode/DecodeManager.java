/*
 * Runs a request/response exchange over audio. transCommand frames a command, optionally with a
 * rolling sendId and always with a CRC, turns it into PCM through WaveEncoder, plays it on the
 * transmit thread and then blocks in waitForResponse. Recorded blocks arrive through addSamples;
 * they are queued for the decode thread in sampleQueue and copied into sampleHistory for a later
 * amplitude-threshold retry. Decoded frames come back through receiveData or receiveResponse,
 * which fill recvBuffer and set decodeState. The caller and the worker threads coordinate through
 * the public decodeState and commandState integers, polled every 10 ms, with AudioUtils.startTime
 * as the timeout origin.
 */
package com.cylalix.audio.driver.core.decode;

import android.os.SystemClock;
import android.util.Log;

import com.cylalix.audio.driver.core.pcm.AudioUtils;
import com.cylalix.audio.driver.core.bridge.ReflectionBridge;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.FrameCodec;
import com.cylalix.audio.driver.core.util.Logger;

import java.lang.Thread.State;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Observable;

public class DecodeManager extends Observable {
   public int sendCount = 0;
   public int retryCount = 0;
   /**
    * Decode progress as read by waitForResponse: 0 is waiting, 1 means a frame passed the CRC
    * check (and the sendId check when enabled), 2 asks for an ack once the receiver stalls, -1
    * marks a read timeout, and -3 marks empty input.
    */
   public int decodeState = 0;
   /**
    * Command outcome as read by waitForResponse: 0 is still waiting and 1 copies the reply and
    * returns. 3 is failed and becomes -1 once the receiver stalls. 4 is just resent and goes back
    * to 0 once the receiver stalls. -1 and -3 end the wait with -3.
    */
   public int commandState = 0;
   public int pendingCount = 0;
   /**
    * Holds the last accepted frame; any frame copied in must be at most 2048 bytes long.
    */
   private byte[] recvBuffer = new byte[2048];
   public boolean decoderReady = true;
   /**
    * Static, so one rolling id is shared by all instances; it is incremented on every return from
    * waitForResponse and wraps from 127 to -128 as a byte.
    */
   private static byte sendId;
   public Object lock = new Object();
   private WaveEncoder waveEncoder = new WaveEncoder();
   public LinkedList sampleQueue = new LinkedList();
   /**
    * Copies of each block passed to addSamples since the last resetDecodeState; the timeout path
    * concatenates them under historyLock.
    */
   private LinkedList sampleHistory = new LinkedList();
   private TransmitThread transmitThread;
   private ReceiveThread receiveThread;
   private DecodeThread decodeThread;
   private int waveMode;
   private short[] commandWave;
   private byte[] commandBytes;
   private int sampleRate;
   public int timeoutCount;
   /**
    * Frame length minus its last two bytes, set by receiveData and receiveResponse;
    * waitForResponse subtracts the header offset from it again.
    */
   private int payloadLength;
   public boolean active;
   public Object historyLock;

   public DecodeManager(int sampleRate) {
      this.transmitThread = new TransmitThread(this);
      this.receiveThread = new ReceiveThread(this);
      this.decodeThread = null;
      this.commandWave = null;
      this.commandBytes = null;
      this.timeoutCount = 0;
      this.active = true;
      this.historyLock = new Object();
      Logger.error("DecodeManager", "create DM!" + this);
      this.sampleRate = sampleRate;
   }

   /**
    * Restarts the timeout clock so the readTimeout check measures from this resend, and clears
    * decodeState so a stale -1 does not trigger another timeout at once.
    */
   private void sendWaveform(short[] samples) {
      AudioUtils.startTime = SystemClock.elapsedRealtime();
      Log.d("DecodeManager", "addCmdTask SET setDecodeState 0");
      this.setDecodeState(0);
      this.transmitThread.play(samples);
   }

   private boolean isDecodeThreadTerminated() {
      return this.decodeThread == null || this.decodeThread.getState() == State.TERMINATED;
   }

   /**
    * Clears the sample history and Config.frameOffset so threshold retries for a new command use
    * only that command's capture.
    */
   private void resetDecodeState() {
      this.timeoutCount = 0;
      this.active = true;
      this.sampleHistory.clear();
      Config.frameOffset = 0;
   }

   private boolean isReceiveWaiting() {
      return this.receiveThread.getState() == State.WAITING;
   }

   /**
    * True when the receive thread reports status -1 while parked in WAITING; this gates the moves
    * out of commandState 3 and 4 and the ack for decodeState 2.
    */
   private boolean isReceiveStalled() {
      return this.receiveThread.getStatus() == -1 && this.receiveThread.getState() == State.WAITING;
   }

   /**
    * Runs on a bad CRC or a sendId mismatch. While retries remain it spends one and sets
    * decodeState 2 so that waitForResponse sends an ack. At 0 it marks the command failed with
    * commandState 3.
    */
   private void retryCommand() {
      this.reinitAudio();
      if (this.retryCount > 0) {
         Logger.error("DecodeManager", " 剩余重发次数:" + this.retryCount);
         --this.retryCount;
         this.setDecodeState(2);
      } else {
         this.setCommandState(3);
         this.setDecodeState(0);
         Logger.error("DecodeManager", "通讯失败");
      }

   }

   /**
    * Restarts audio I/O under AudioUtils.recordLock only when retryCount equals 3. Each caller
    * decrements the count right after calling this, so starting from 5 the restart happens as the
    * count passes 3.
    */
   private void reinitAudio() {
      if (this.retryCount == 3) {
         synchronized(AudioUtils.recordLock) {
            Logger.error("DecodeManager", "重启音频.....");

            try {
               AudioUtils.releaseAll();
               Logger.error("DecodeManager", "卸载完毕.....");
               Thread.sleep(10L);
               Logger.error("DecodeManager", "准备启动.....");
               AudioUtils.initAll();
               Logger.error("DecodeManager", "启动完毕.....");
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

   }

   // Polls the command and decode states until a response arrives or the command fails.
   private int waitForResponse(byte[] response, int offset) {
      while(true) {
         if (this.commandState != 0) {
            if (this.commandState == -3) {
               ++sendId;
               return -3;
            }

            if (this.commandState == 1) {
               // Example: a 10-byte frame gives payloadLength 8. With enableFilter the offset is
               // 2, so 6 bytes are copied from recvBuffer[2] into response and 6 is returned.
               this.payloadLength -= offset;
               System.arraycopy(this.recvBuffer, offset, response, 0, this.payloadLength);
               ++sendId;
               return this.payloadLength;
            }

            if (this.commandState == -1) {
               // Drops samples the decoder has not consumed yet, and hands the receive thread
               // result -1 if it is idle, before the call ends with -3.
               this.decodeThread.pendingSamples.clear();
               if (this.isReceiveWaiting()) {
                  this.decodeThread.setResult(-1);
                  Logger.error("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
               }

               ++sendId;
               return -3;
            }

            // States 3 and 4 are not final; they only move on once the receive thread has stalled,
            // and the loop then reads them again.
            if (this.commandState == 3) {
               if (this.isReceiveStalled()) {
                  this.setCommandState(-1);
               }
            } else if (this.commandState == 4 && this.isReceiveStalled()) {
               this.setCommandState(0);
            }
         } else {
            // The clock only runs while commandState is 0, counted from AudioUtils.startTime,
            // which each send, resend and ack resets.
            if (SystemClock.elapsedRealtime() - AudioUtils.startTime > Config.readTimeout) {
               this.setDecodeState(-1);
            }

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         if (this.decodeState == -1) {
            // With enableFilter, a timeout first spends a retry by replaying the cached
            // commandWave and setting commandState 4; sendWaveform clears decodeState, so this
            // branch waits for the next timeout.
            if (Config.enableFilter && this.retryCount > 0) {
               this.reinitAudio();
               Logger.error("DecodeManager", "通信超时   剩余重发次数:" + this.retryCount);
               --this.retryCount;
               this.sendWaveform(this.commandWave);
               this.setCommandState(4);
               continue;
            }

            Logger.debug("DecodeManager", "in TIMEOUT PATH:" + this.timeoutCount);
            if (Config.enabledFlag) {
               // Retry decoding the recorded samples with increasing amplitude thresholds.
               synchronized(this.historyLock) {
                  Log.d("DecodeManager", "振幅数据整理开始:" + SystemClock.elapsedRealtime());
                  long startTime = SystemClock.elapsedRealtime();
                  // Flattens all recorded blocks in arrival order into one array, so each
                  // threshold attempt decodes the whole capture.
                  ArrayList<Short> tempResult = new ArrayList<>();

                  int i;
                  for(i = 0; i < this.sampleHistory.size(); ++i) {
                     short[] sampleVo = (short[])this.sampleHistory.get(i);

                     for(int j = 0; j < sampleVo.length; ++j) {
                        tempResult.add(sampleVo[j]);
                     }
                  }

                  short[] result = new short[tempResult.size()];

                  for(i = 0; i < result.length; ++i) {
                     result[i] = tempResult.get(i);
                  }

                  FrameCodec.smooth(result, 0, result.length);
                  Log.d("DecodeManager", "振幅数据整理耗时:" + (SystemClock.elapsedRealtime() - startTime));
                  int interval = Config.frameSize;
                  // Example: frameOffset 5000 and frameSize 1000 give 5 attempts, at thresholds 0,
                  // 1000, 2000, 3000 and 4000. A frameOffset below frameSize gives none, and
                  // frameSize must be nonzero.
                  int attempts = Config.frameOffset / Config.frameSize / 1;
                  Log.d("DecodeManager", "波形最大振幅:" + Config.frameOffset + " 振幅解码尝试次数:" + attempts);

                  for(i = 0; i < attempts; ++i) {
                     // Each attempt refreshes AudioUtils.startTime, so a later readTimeout counts
                     // from after the retries. The retry loop itself is bounded by silenceTimeout,
                     // measured from the local startTime taken before flattening.
                     AudioUtils.startTime = SystemClock.elapsedRealtime();
                     if (SystemClock.elapsedRealtime() - startTime > Config.silenceTimeout) {
                        Log.d("DecodeManager", "振幅解码时间结束");
                        break;
                     }

                     DecodeCallable decodeCallable = null;
                     // waveMode selects the short- or long-preamble decoder, matching modes 3 and
                     // 0, the two that WaveEncoder can encode.
                     if (this.waveMode == 3) {
                        decodeCallable = new ShortPreambleDecodeCallable(this);
                        Logger.debug("DecodeManager", ">>>>>>>>>>>>>>>>>创建14700振幅解码<<<<<<<<<<<<<<<<<");
                     } else if (this.waveMode == 0) {
                        decodeCallable = new LongPreambleDecodeCallable(this);
                        Logger.debug("DecodeManager", ">>>>>>>>>>>>>>>>>创建3675振幅解码<<<<<<<<<<<<<<<<<");
                     }

                     Logger.debug("DecodeManager", ">>>>>>>>>>>>>>>>>尝试振幅 " + i * interval + "<<<<<<<<<<<<<<<<<");
                     // A fresh clone per attempt keeps the smoothed array as the same input for
                     // every threshold.
                     decodeCallable.samples = result.clone();
                     Logger.debug("DecodeManager", ">>>>>>>>>>>>>>>>>尝试振幅 拷贝结束<<<<<<<<<<<<<<<<<");
                     // The threshold for this attempt is published through the global
                     // Config.connectTimeout, the value logged on success.
                     Config.connectTimeout = i * interval;
                     if (((Integer)decodeCallable.call()).intValue() == DecodeCallable.STATE_DONE_OK) {
                        Log.e("DecodeManager", "callable decode success and minAMP=" + Config.connectTimeout);
                        Log.d("DecodeManager", "after callable ending:" + this.decodeState);
                        break;
                     }
                  }
               }
            }

            Log.d("DecodeManager", "after callable end:" + this.decodeState);
            // If no attempt reached decodeState 1, the command is marked failed. The loop then
            // waits for the receiver to stall before commandState becomes -1 and the call returns
            // -3.
            if (this.decodeState != 1) {
               this.setCommandState(3);
               Log.d("DecodeManager", "TIMEOUT  SET setDecodeState 0");
               this.setDecodeState(0);
               Logger.error("DecodeManager", "通讯超时");
            }
         } else if (this.decodeState == 2 && this.isReceiveStalled()) {
            this.setDecodeState(0);
            this.sendAck();
         }
      }
   }

   /**
    * Swaps the decode thread. Every 100 ms it pushes a 300-sample zero block into sampleQueue and
    * notifies waiters until the current decoder has terminated, then builds one for the new mode
    * and rate. Returns false if the factory rejects the pair or if 3 s pass first; in that timeout
    * case decoderReady stays false.
    */
   public boolean changeBaudrate(int waveMode, int sampleRate) {
      decoderReady = false;
      long beginTime = SystemClock.elapsedRealtime();
      short[] baudate = new short[300];

      while(true) {
         synchronized(this.sampleQueue) {
            this.sampleQueue.add(baudate);
            this.sampleQueue.notify();
         }

         if (this.isDecodeThreadTerminated()) {
            decoderReady = true;
            DecodeThread nDecodeThread = DecodeFactory.createDecoder(sampleRate, waveMode, this.sampleQueue, this);
            if (nDecodeThread != null) {
               this.waveMode = waveMode;
               this.decodeThread = nDecodeThread;
               this.decodeThread.start();
               return true;
            }

            Logger.debug("DecodeManager", "不支持当前波特率和采样率组合!");
            return false;
         }

         if (SystemClock.elapsedRealtime() - beginTime > 3000L) {
            break;
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      Logger.debug("DecodeManager", "waiting to long to changeBaudrate!");
      return false;
   }

   public int getDecodeState() {
      return this.decodeState;
   }

   /**
    * Prepares audio, starts the transmit, receive and decode threads, then waits on this object
    * for up to three 10 ms slices. A slice is skipped when its thread is already in the expected
    * state. Threads can start only once, so call this once per instance. Returns the prepare
    * result, or -4 if interrupted.
    */
   public int startDecoder(int waveMode, int sampleRate) {
      int result = AudioUtils.prepare(sampleRate);
      this.waveMode = waveMode;
      this.transmitThread.start();
      this.transmitThread.prepareTrack();
      this.receiveThread.start();
      this.decodeThread = DecodeFactory.createDecoder(sampleRate, waveMode, this.sampleQueue, this);
      if (this.decodeThread != null) {
         this.decodeThread.start();
      } else {
         Logger.debug("DecodeManager", "不支持当前波特率和采样率组合!");
      }
      synchronized(this) {
         try {
            if (this.transmitThread.getState() != State.TIMED_WAITING) {
               this.wait(10L);
            }

            if (this.receiveThread.getState() != State.BLOCKED) {
               this.wait(10L);
            }

            if (this.receiveThread.getState() != State.BLOCKED) {
               this.wait(10L);
            }
         } catch (InterruptedException e) {
            result = -4;
            e.printStackTrace();
         }

         return result;
      }
   }

   /**
    * Always returns 0 and reports through decodeState instead. An accepted frame is copied to
    * recvBuffer, and payloadLength excludes its last two bytes.
    */
   public synchronized int receiveData(byte[] data, int len) {
      if (data != null && len > 0) {
         Logger.debug("DecodeManager", "接收到数据: length = " + len + ",data = " + FrameCodec.toHexString(data, len));
         if (FrameCodec.verifyCrc(data, len)) {
            if (Config.enableFilter && !FrameCodec.matchesType(sendId, data)) {
               Logger.debug("DecodeManager", "sendId check false");
               this.retryCommand();
               return 0;
            } else {
               this.setDecodeState(1);
               System.arraycopy(data, 0, this.recvBuffer, 0, len);
               this.payloadLength = len - 2;
               return 0;
            }
         } else {
            Logger.debug("DecodeManager", "crc check false");
            this.retryCommand();
            return 0;
         }
      } else {
         Logger.debug("DecodeManager", "outBuf is null");
         this.setDecodeState(-3);
         return 0;
      }
   }

   public void setDecodeState(int decodeState) {
      Logger.debug("DecodeManager", "set  decodeState:" + decodeState);
      this.decodeState = decodeState;
   }

   /**
    * The caller must hold the sampleQueue monitor, or notify() throws
    * IllegalMonitorStateException; the history keeps its own clone.
    */
   public void addSamples(short[] samples) {
      this.sampleHistory.add(samples.clone());
      this.sampleQueue.add(samples);
      this.sampleQueue.notify();
   }

   public synchronized int getCommandState() {
      return this.commandState;
   }

   /**
    * Blocks until waitForResponse returns the reply length, or -3 on failure, after resetting
    * per-command state and allowing 5 retries. With enableFilter the frame carries the current
    * sendId and the reply is read from byte 2. rate reaches WaveEncoder.getSamplesPerBit as the
    * mode, so only 0 or 3 yield a waveform.
    */
   public int transCommand(byte[] command, int length, byte[] response, int rate, int initFlag) {
      this.resetDecodeState();
      this.sendCount = 0;
      this.setCommandState(0);
      Log.d("DecodeManager", "transCommand SET setDecodeState 0");
      this.setDecodeState(0);
      this.retryCount = 5;
      byte[] target = null;
      int position = 0;
      byte[] buffer;
      if (Config.enableFilter) {
         buffer = FrameCodec.wrapFrame(command, length, sendId);
         position = 2;
         target = buffer;
      } else {
         target = new byte[length];
         System.arraycopy(command, 0, target, 0, length);
      }

      buffer = FrameCodec.appendCrc(target, target.length);
      Logger.debug("DecodeManager", "sendCommand:" + FrameCodec.toHexString(buffer, buffer.length));
      this.commandBytes = buffer;
      this.commandWave = this.waveEncoder.encodeCommand(buffer, this.sampleRate, rate);
      Logger.debug("DecodeManager", " transcommand : resetTime");
      AudioUtils.startTime = SystemClock.elapsedRealtime();
      ReflectionBridge.createInstance(length, rate);
      this.transmitThread.play(this.commandWave);
      return this.waitForResponse(response, position);
   }

   public void setCommandState(int commandState) {
      this.commandState = commandState;
   }

   /**
    * Only a prepare result of 1 triggers re-initialising the track and recorder, storing the rate,
    * pausing 100 ms and swapping the decoder, with -4 if that swap fails; any other prepare result
    * is returned unchanged.
    */
   public int changeSampleRate(int waveMode, int sampleRate) {
      int result = AudioUtils.prepare(sampleRate);
      if (result == 1) {
         if (this.transmitThread != null) {
            this.transmitThread.prepareTrack();
         }

         if (this.receiveThread != null && this.receiveThread.getRecorder() != null) {
            this.receiveThread.getRecorder().initRecorder();
         }

         this.sampleRate = sampleRate;

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         if (this.changeBaudrate(waveMode, sampleRate)) {
            Logger.debug("DecodeManager", "切换采样率成功!");
         } else {
            Logger.debug("DecodeManager", "切换采样率失败!");
            result = -4;
         }
      } else {
         Logger.debug("DecodeManager", "切换采样率失败!");
      }

      return result;
   }

   /**
    * Plays the ack waveform for the current mode and rate and restarts the timeout clock from it.
    */
   public void sendAck() {
      if (this.waveEncoder != null) {
         short[] wave = this.waveEncoder.encodeAck(this.waveMode, this.sampleRate);
         AudioUtils.startTime = SystemClock.elapsedRealtime();
         this.transmitThread.play(wave);
      }

   }

   /**
    * Runs the CRC check like receiveData, but without the sendId test or retries, and reports
    * through its return value. It returns the payload length, -1 on a CRC failure with recvBuffer
    * zeroed, or -3 for null or empty input.
    */
   public synchronized int receiveResponse(byte[] outBuf, int len) {
      if (outBuf != null && len > 0) {
         Logger.debug("DecodeManager", "接收到数据: length = " + len + ",data = " + FrameCodec.toHexString(outBuf, len));
         if (FrameCodec.verifyCrc(outBuf, len)) {
            this.setDecodeState(1);
            System.arraycopy(outBuf, 0, this.recvBuffer, 0, len);
            this.payloadLength = len - 2;
            return this.payloadLength;
         } else {
            Logger.debug("DecodeManager", "crc check false");
            Arrays.fill(this.recvBuffer, (byte)0);
            this.payloadLength = 0;
            return -1;
         }
      } else {
         Logger.debug("DecodeManager", "outBuf is null");
         this.setDecodeState(-3);
         return -3;
      }
   }
}
