package com.cylalix.audio.driver.core.D;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.pcm.AudioUtils;
import com.cylalix.audio.driver.core.decode.DecodeManager;
import com.cylalix.audio.driver.core.decode.WaveEncoder;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.FrameCodec;
import com.cylalix.audio.driver.core.util.Logger;

/**
 * Core API class for Dovila audio communication SDK.
 * This class manages the lifecycle and operation of the audio device,
 * including initialization, configuration, and command transmission.
 */
public class DovilaApi {

    /** Current device status: -9: not initialized, 1: ready, -4: released or failed */
    private static int status = -9;

    private static boolean debugEnabled = false;

    /** Current sample rate in Hz */
    private static int sampleRate = 44100;

    /** Device initialization flag - true if SDK has been initialized */
    private static boolean initialized;

    /** Audio decoder manager instance */
    private static DecodeManager device;

    /** Current baudrate mode */
    private static int mode = 0;

    /**
     * Initialize the audio device.
     * Sets up the audio recording system and prepares it for use.
     */
    public static void initAudio() {

        Logger.debug("DovilaApi", " call initAudio()");
        if (initialized) {
            Logger.debug("DovilaApi", "Do initSDK!");
            AudioUtils.initAll();
            status = 1;
        }


    }

    /**
     * Release audio device resources.
     * Stops recording and cleans up all audio resources.
     */
    public static void uninitAudio() {
        Logger.debug("DovilaApi", " call uninitAudio()");
        // Does nothing before a successful initSdk; status then stays at its current value.
        if (initialized) {
            Logger.debug("DovilaApi", "Do uninitSDK!");
            AudioUtils.releaseAll();
            device.retryCount = 0;
            // Backdates the start time by one read timeout so the next timing check treats the
            // timeout as already passed.
            AudioUtils.startTime = SystemClock.elapsedRealtime() - (long) Config.readTimeout;
            status = -4;
        }


    }


    /**
     * Initialize the SDK with specified parameters.
     *
     * @param baudrate Communication baudrate mode
     * @param sampRate Sample rate in Hz
     */
    public static void initSdk(int baudrate, int sampRate) {
        Logger.debug("DovilaApi", " call initSDK(" + baudrate + "," + sampRate + ") ");
        try {
            // Waits 100 ms before every call, including when already initialized; an interrupt is
            // printed and ignored.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!initialized) {
            mode = baudrate;
            // Runs before sampleRate and the decoder are set, so the sync and silence lengths use
            // the new mode.
            applyLengths(mode);
            sampleRate = sampRate;

            if (device == null) {
                device = new DecodeManager(sampleRate);
            }
            // initialized stays false unless the decoder returns 1, so a failed start can be
            // retried by calling again.
            status = device.startDecoder(baudrate, sampleRate);
            if (status == 1) {
                initialized = true;
            }
            Logger.debug("DovilaApi", "init:" + initialized);

        } else {
            // Once initialized, only the differing settings are changed in place rather than
            // restarting the decoder.
            if (mode != baudrate) {
                changeBaudrate(baudrate);
            }
            if (sampleRate != sampRate) {
                changeSampleRate(sampRate);
            }
        }

    }


    /**
     * Validate baudrate and sample rate combinations.
     *
     * @param sampRate Sample rate in Hz
     * @param baudrate Communication baudrate: 0x00 or 0x03
     * @return true if the configuration is valid
     */
    private static boolean isValidConfig(int sampRate, int baudrate) {

        // baudrate: 0x00 or 0x03
        if (baudrate != 0x00 && baudrate != 0x03) {
            return false;
        }
        // sample rate: 44100, 22050 or 11025
        if (sampRate != 44100 && sampRate != 22050 && sampRate != 11025) {
            return false;
        }
        // baudrate 0x03 requires 44100
        if ((sampRate == 44100) || (baudrate != 0x3)) {
            return true;
        }
        return false;

    }

    /**
     * Get minimum available amplitude threshold.
     *
     * @return Current minimum amplitude threshold value
     */
    public static int getMinAvailableAmplitude() {
        // The amplitude threshold is stored in the same Config field as the connect timeout, so
        // the two share one value.
        return Config.connectTimeout;
    }

    /**
     * Transmit command to the device and receive response.
     *
     * @param cmd Command bytes to send
     * @param cmdLen Length of command
     * @param resBuf Buffer to store response
     * @return Length of response received, or negative error code
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
        Logger.debug("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        // Always validates with baudrate 0, so the check here really tests only the sample rate;
        // the device is still driven with the stored mode and a 3000 ms timeout.
        return transCommandWithBaud(cmd, cmdLen, resBuf, 0, 3000l);
    }

    private static synchronized int transCommandWithBaud(byte[] cmd, int cmdLen, byte[] resBuf, int baudrate, long n2) {
        Logger.debug("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");

        if (isReady()) {
            // Failing validation returns -5; not being ready returns the current status, such as
            // -9 or -4.
            if (isValidConfig(sampleRate, baudrate)) {
                Logger.debug("DovilaApi", "send->" + FrameCodec.toHexString(cmd, cmd.length));
                int res = device.transCommand(cmd, cmdLen, resBuf, mode, 3000);
                Logger.debug("DovilaApi", "receive->" + FrameCodec.toHexString(resBuf, res));
                return res;
            } else {
                return -5;
            }
        } else {
            return status;
        }

    }

    private static void applyLengths(int mode) {
        Logger.debug("DovilaApi", " call setEncodePreLength(" + mode + ") ");
        // Reapplies the current preamble and postamble cycles so the derived sync and silence
        // lengths follow the current mode.
        setPreLength(WaveEncoder.preambleCycles);
        setEndLength(WaveEncoder.postambleCycles);
    }

    /**
     * Sets the capture flag.
     *
     * @param n2 flag value
     */
    public static void setCaptureFlag(boolean n2) {
        Config.enabledFlag = n2;
    }

    //判断设备是否获取成功
    private static boolean isReady() {
        if (status == 1) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * 设置是否使用Prefix协议。
     *
     * @param on true-使用；false-不使用
     */
    public static void setCmdPrefix(boolean on) {
        Logger.debug("DovilaApi", " call setCmdPrefix(" + on + ") ");
        Config.enableFilter = on;
    }

    public static void setOutputEnabled(boolean on) {
        Config.logEnabled = on;

    }

    public static synchronized boolean changeSampleRate(int sampleRate) {
        Logger.debug("DovilaApi", " call changeSampleRate(" + sampleRate + ")");
        // Releases audio first and sets status to -4, so a failed rate change leaves the device
        // not ready until audio is initialized again.
        uninitAudio();
        if (device != null) {
            // The new rate is stored before the decoder call, so it stays recorded even when the
            // change fails.
            DovilaApi.sampleRate = sampleRate;
            int flag = device.changeSampleRate(mode, DovilaApi.sampleRate);
            if (flag == 1) {
                status = 1;
                return true;
            } else {
                status = -4;
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Set minimum amplitude threshold for audio signal detection.
     *
     * @param n Minimum amplitude threshold
     */
    public static void setMinAvailableAmplitude(int n) {
        Logger.debug("DovilaApi", " call setMinAvailableAmplitude(" + n + ") ");
        Config.connectTimeout = n;
    }

    public static void setFileSaveMode(int modeCurrent) {
        Logger.debug("DovilaApi", " call setFileSaveMode(" + modeCurrent + ")");
        Config.modeCurrent = modeCurrent;
    }

    /**
     * Set preamble length for encoding.
     *
     * @param n Preamble length
     */
    public static void setPreLength(int n) {
        Logger.debug("DovilaApi", " call setPreLength(" + n + ") ");
        WaveEncoder.preambleCycles = n;
        if (mode == 0) {
            // Sync length scales with the mode. Example: n = 100 gives 184 cycles in mode 0 and
            // 735 in mode 3; other modes leave it unchanged.
            WaveEncoder.syncCycles = 184 * n / 100;
        } else if (mode == 3) {
            WaveEncoder.syncCycles = 735 * n / 100;
        }

    }

    /**
     * Set postamble length for encoding.
     *
     * @param n Postamble length
     */
    public static void setEndLength(int n) {
        Logger.debug("DovilaApi", " call setEndLength(" + n + ") ");
        WaveEncoder.postambleCycles = n;
        if (mode == 0) {
            // Same scaling as the preamble: n = 50 gives 92 in mode 0 and 367 in mode 3.
            WaveEncoder.silenceCycles = 184 * n / 100;
        } else if (mode == 3) {
            WaveEncoder.silenceCycles = 735 * n / 100;
        }
    }

    /**
     * Change communication baudrate during operation.
     *
     * @param baudrate New baudrate mode
     */
    public static synchronized boolean changeBaudrate(int baudrate) {
        Logger.debug("DovilaApi", " call changeBaudrate(" + baudrate + ")");
        if (device != null) {
            boolean flag = device.changeBaudrate(baudrate, sampleRate);
            if (flag) {
                // mode and the derived lengths are updated only when the decoder accepts the new
                // baudrate.
                mode = baudrate;
                applyLengths(mode);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void setTimeOut(int timeout) {
        Logger.debug("DovilaApi", " call setTimeOut(" + timeout + ")");
        Config.readTimeout = timeout;
    }


}
