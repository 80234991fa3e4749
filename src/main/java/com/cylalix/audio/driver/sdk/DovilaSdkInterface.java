/*
 * Wraps the static DovilaApi core behind one facade. Loading the class runs the static block,
 * which turns logging on and then runs the one-time core setup at mode 3 and 44100 Hz, including
 * the core's 100 ms sleep. transCommand checks the caller's buffers, then sends the command over
 * and over, joining chained response frames into res until a frame says no data remains. The
 * setters pass values through to the core's shared Config and WaveEncoder fields and report false
 * only when the core call throws.
 */
package com.cylalix.audio.driver.sdk;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Simplified interface for Dovila audio SDK operations.
 *
 * <p>This class provides a high-level API for audio device communication,
 * wrapping the underlying DovilaApi with additional convenience methods
 * and automatic initialization.</p>
 */
public class DovilaSdkInterface {

    /** Single-thread executor */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    protected static boolean ready;

    /** Set once initSdk() has run */
    private static boolean initialized;

    private static boolean captureEnabled;

    /** Current sample mode (baudrate configuration) */
    private static int sampleMode = 3; // Default mode

    /** Current sample rate */
    private static int sampleRate = 44100; // Default sample rate in Hz

    private static boolean prefixEnabled = true;

    private static boolean outputEnabled = true;

    private static int fileSaveMode = 0;

    /**
     * Initialize the audio subsystem.
     * <p>This method prepares the audio components for use.</p>
     */
    public static void initAudio() {
        // The core acts only once its own initSdk has succeeded; it then starts audio and sets its
        // status to 1.
        com.cylalix.audio.driver.core.D.DovilaApi.initAudio();
    }

    /**
     * Release audio resources and clean up.
     */
    public static void uninitAudio() {
        // After an initialized core releases audio, its status becomes -4, so transCommand returns
        // -4 until initAudio runs again.
        com.cylalix.audio.driver.core.D.DovilaApi.uninitAudio();
    }

    /**
     * Initialize the Dovila SDK with default settings.
     *
     * <p>This method is automatically called when the class is loaded.
     * It sets up the SDK with default configuration:</p>
     * <ul>
     *   <li>Sample mode: 3</li>
     *   <li>Sample rate: 44100 Hz</li>
     *   <li>Command prefix: enabled</li>
     *   <li>Output: enabled</li>
     *   <li>File save mode: 0</li>
     * </ul>
     *
     * If already initialized, returns immediately.
     */
    private static void initSdk() {
        DovilaLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.initDovilaSDK().");
        // The flag is set whatever the core's start result; a failed decoder start shows up later
        // as a status other than 1 returned from transCommand.
        if (!initialized) {
            sampleMode = 3;
            sampleRate = 44100;
            // The core keeps mode 3 and then rescales sync and silence lengths with the 735/100
            // factor for that mode.
            com.cylalix.audio.driver.core.D.DovilaApi.initSdk(sampleMode, sampleRate);
            com.cylalix.audio.driver.core.D.DovilaApi.setCmdPrefix(true);
            com.cylalix.audio.driver.core.D.DovilaApi.setOutputEnabled(true);
            com.cylalix.audio.driver.core.D.DovilaApi.setFileSaveMode(0);
            DovilaLog.logDebug("DovilaSDKInterface", "initDovilaSDK() finished.");
            initialized = true;
        }
    }


    static {
        // Logging goes on first so that the debug lines from initSdk are written.
        DovilaSdkInterface.setLogEnabled(true);
        DovilaSdkInterface.initSdk();
    }


    /**
     * Reads Config.connectTimeout, the value that setMinAvailableAmplitude stores.
     */
    public static int getMinAvailableAmplitude() {
        return com.cylalix.audio.driver.core.D.DovilaApi.getMinAvailableAmplitude();

    }


    /**
     * Returns -11, -12 or -13 for bad arguments, the core's negative code on failure, or otherwise
     * the number of bytes placed in res.
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        DovilaLog.logDebug("DovilaSDKInterface", "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

        // A command needs at least 5 bytes, and res needs at least 250 bytes.
        if (cmd == null || cmd.length < 5) {
            DovilaLog.logError("DovilaSDKInterface", "cmd is null, or too short.");
            return -11;
        }
        if (res == null || res.length < 250) {
            DovilaLog.logError("DovilaSDKInterface", "res is null, or too short.");
            return -12;
        }
        if (cmdLen <= 0 || cmdLen > cmd.length) {
            DovilaLog.logError("DovilaSDKInterface", "cmdLen is less than 0, or larger than length of cmd.");
            return -13;
        }


        // index counts the bytes of res already filled by earlier chained frames.
        int index = 0;
        while (true) {
            // Each round gets a fresh 300-byte buffer for the core to write into.
            byte[] tmp = new byte[300];
            int tmpLen = com.cylalix.audio.driver.core.D.DovilaApi.transCommand(cmd, cmdLen, tmp);
            Log.d("DovilaSDKInterface", "complete Dovila Api transCommand...");
            // A result of zero or less is the core's code (for example -9 before initialization),
            // passed back as is.
            if (tmpLen <= 0) {
                return tmpLen;
            } else if (tmp[tmpLen - 2] == -120 && tmp[tmpLen - 1] == -127) {
                // Chained frame: the two bytes before the 0x88 0x81 trailer hold the remaining length
                int remaining = 0;
                // Both bytes are taken unsigned, so remaining is never negative.
                // Example: 0x01 0x2C gives 300.
                remaining = ((tmp[tmpLen - 4] & 255) << 8) | (tmp[tmpLen - 3] & 255);
                // The follow-up request is a fixed 5-byte command whose last byte is remaining cut
                // to one byte, so 300 becomes 44.
                if (remaining > 0) {
                    cmd = new byte[]{-16, -128, 0, 0, (byte) remaining};
                    cmdLen = cmd.length;
                    // The payload is tmpLen - 4, without the length bytes and the trailer.
                    // Example: index 200 and tmpLen 60 give 256 >= 250, so only 50 bytes are
                    // copied and 250 is returned.
                    if (index + tmpLen - 4 >= res.length) {
                        System.arraycopy(tmp, 0, res, index, res.length - index);
                        return res.length;
                    }

                    System.arraycopy(tmp, 0, res, index, tmpLen - 4);
                    index += tmpLen - 4;
                } else if (remaining == 0) {
                    // The last chained frame is clipped to res in the same way.
                    if (index + tmpLen - 4 >= res.length) {
                        System.arraycopy(tmp, 0, res, index, res.length - index);
                        return res.length;
                    }

                    System.arraycopy(tmp, 0, res, index, tmpLen - 4);
                    // Example: a first frame of 104 bytes leaves index at 100, and a final frame
                    // of 54 bytes returns 150.
                    return tmpLen - 4 + index;
                }
            } else {
                // Without the trailer, the response is copied at index and cut at the end of res
                // when it is longer.
                if (index + tmpLen > res.length) {
                    System.arraycopy(tmp, 0, res, index, res.length - index);
                    return res.length;
                }
                System.arraycopy(tmp, 0, res, index, tmpLen);
                return tmpLen;
            }
        }
    }


    /**
     * Switches the core's Config.logEnabled and this SDK's DovilaLog flag together.
     */
    public static void setLogEnabled(boolean bool) {
        if (bool) {
            com.cylalix.audio.driver.core.D.DovilaApi.setOutputEnabled(true);
            DovilaLog.enableLog();

        } else {
            com.cylalix.audio.driver.core.D.DovilaApi.setOutputEnabled(false);

            DovilaLog.disableLog();
        }

    }


    /**
     * The core only stores the value in Config.enableFilter.
     */
    public static boolean setCmdPrefix(boolean bool) {
        boolean result = true;
        String failMessage = "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)";
        try {
            com.cylalix.audio.driver.core.D.DovilaApi.setCmdPrefix(bool);

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);

            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success: Set CmdPrefix to " + String.valueOf(bool));
        return result;

    }


    /**
     * Stores the value in the core's Config.enabledFlag.
     */
    public static void setCaptureFlag(boolean bool) {
        com.cylalix.audio.driver.core.D.DovilaApi.setCaptureFlag(bool);
    }


    /**
     * The core stores postambleCycles and sets silenceCycles to 184*n/100 in mode 0 or 735*n/100
     * in mode 3; for n = 100 that is 184 or 735. Other modes leave silenceCycles unchanged.
     */
    public static boolean setEndLength(int n) {
        boolean result = true;
        String failMessage = "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)";

        try {
            com.cylalix.audio.driver.core.D.DovilaApi.setEndLength(n);

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);

            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success: set setEndLength to " + String.valueOf(n));
        return result;


    }


    /**
     * Goes to Config.connectTimeout, which getMinAvailableAmplitude reads back.
     */
    public static boolean setMinAvailableAmplitude(int n) {
        boolean result = true;

        String failMessage = "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)";

        try {
            com.cylalix.audio.driver.core.D.DovilaApi.setMinAvailableAmplitude(n);

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);

            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success: set MinAvailableAmplitude to " + String.valueOf(n));
        return result;

    }


    /**
     * Goes to Config.readTimeout; the core's uninitAudio moves AudioUtils.startTime back by this
     * value.
     */
    public static boolean setTimeOut(int n) {

        boolean result = true;
        String failMessage = "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)";

        try {
            com.cylalix.audio.driver.core.D.DovilaApi.setTimeOut(n);

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);

            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success: set Timeout to " + String.valueOf(n));
        return result;
    }


    /**
     * When the decoder accepts the change, the core sets the new mode and recomputes sync and
     * silence lengths from the current cycle counts. Example: preamble 100 going from mode 3 to
     * mode 0 changes syncCycles from 735 to 184.
     */
    public static boolean changeBaudrate(int n) {


        boolean result = true;

        String failMessage = "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)";

        boolean changed;
        try {
            changed = com.cylalix.audio.driver.core.D.DovilaApi.changeBaudrate(n);
            // sampleMode is updated only when the core reports success; a reported failure or an
            // exception gives false.
            if (!changed) {
                DovilaLog.logError("DovilaSDKInterface", failMessage);
                return false;
            }
            sampleMode = n;

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);
            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success:change baudrate to " + String.valueOf(n));
        return result;

    }

    /**
     * The core stores preambleCycles and sets syncCycles to 184*n/100 in mode 0 or 735*n/100 in
     * mode 3. In any other mode, syncCycles keeps its old value.
     */
    public static boolean setPreLength(int n) {
        boolean result = true;

        String failMessage = "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)";

        try {
            com.cylalix.audio.driver.core.D.DovilaApi.setPreLength(n);

        } catch (Exception e) {
            e.printStackTrace();

            DovilaLog.logError("DovilaSDKInterface", failMessage);

            return false;

        }

        DovilaLog.logVerbose("DovilaSDKInterface", "Success: set setPreLength to " + String.valueOf(n));
        return result;
    }

}
