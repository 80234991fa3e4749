/*
 * Drives a card reader that talks over the headset jack: frames are sent as audio through a
 * CommandSender, and decoded replies arrive in onResponse. start checks for a headset with
 * microphone, starts the sender, arms a 10 s power-up timer and schedules wake retries on the
 * HeadsetDetector. A reply of type 58 or 59 carries the KSN, moves the status to READY and lets
 * processData send. processData splits outgoing data into chunks that the device acknowledges one
 * by one with an alternating parity bit, and onResponse also gathers data frames the device sends
 * back. All protocol state lives in the shared SwiperContext, and the detector holds the single
 * pending timed action.
 */
package com.newland.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;

import com.a.reader.DeviceReader.SwiperListener;
import com.a.reader.DeviceReader.SwiperResult;
import com.a.reader.DeviceReader.SwiperStatus;
import com.newland.audio.codec.api.CommandSender;
import com.newland.audio.codec.api.DecodeListener;
import com.newland.audio.codec.impl.CommandChannel;
import com.newland.audio.codec.impl.param.AckMode;
import com.newland.audio.codec.impl.param.DecodeResult;
import com.newland.audio.codec.impl.param.FirstWaveType;
import com.newland.audio.codec.impl.param.ReceiveMode;
import com.newland.audio.util.Checksum;

import java.util.Timer;
import java.util.TimerTask;

public final class SwiperController extends SwiperBase implements DecodeListener {
    private static final boolean TRACE = false;
    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = true;
    private static final int RESPONSE_TIMEOUT_MS = 10000;
    /**
     * Payload -15, 0 is the wake frame body; device frames whose type byte is -15 are answered in
     * onResponse.
     */
    private static final byte[] WAKE_PREFIX = new byte[]{-15, 0};
    private HeadsetReceiver headsetReceiver;
    private Context context;
    private SwiperListener listener = null;
    private SwiperController.SwiperContext state = null;
    private SwiperStatus status;
    private CommandSender commandSender;
    private HeadsetDetector headsetDetector;
    private String ksn;
    /**
     * Decides whether stop sets the status to IDLE before or after stopping the detector and
     * sender, and whether start skips the wait-device notification.
     */
    private boolean sticky;
    private boolean acked;
    private int legacyModel;
    /**
     * Timer and task for the 10 s power-up timeout; armTimeout creates them and cancelTimeout
     * releases them.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * Last headset state seen by HeadsetReceiver, so that only changes of state are reported.
     */
    private boolean headsetPlugged;

    public SwiperController(Context context, SwiperListener listener) {
        this.commandSender = null;
        this.headsetDetector = null;
        this.ksn = "";
        this.sticky = false;
        this.acked = false;
        this.legacyModel = 0;
        this.timeoutTimer = null;
        this.timeoutTask = null;
        this.headsetPlugged = false;
        this.status = SwiperStatus.STATUS_IDLE;
        this.context = context;
        this.listener = listener;
        this.state = new SwiperController.SwiperContext(context);
        this.init();
    }

    /**
     * Resets the KSN, version and wake flag and starts the detector thread even when no headset is
     * found. In that case the status becomes WAIT_DEVICE and false is returned; otherwise
     * startDetecting decides the result.
     */
    private boolean start(boolean unused) {
        if (this.status != SwiperStatus.STATUS_IDLE) {
            System.out.println("status != CSwiperControllerState.STATUS_IDLE");
            return false;
        } else {
            this.state.ksnValue = "";
            this.state.version = 0;
            this.state.wakeSent = false;
            this.headsetDetector.start();
            if (!this.isReady()) {
                this.status = SwiperStatus.STATUS_WAIT_DEVICE;
                return false;
            } else {
                if (!this.sticky) {
                    this.state.notifyWaitDevice();
                }

                return this.startDetecting();
            }
        }
    }

    // Frame layout: 0xA5, flags | high nibble of length, low byte of length, payload, checksum, 0x5A
    public static byte[] buildFrame(byte[] payload, byte flags) {
        // Three header bytes, the payload, a checksum and a trailer, so a 300-byte payload gives a
        // 305-byte frame.
        byte[] frame = new byte[3 + payload.length + 2];
        frame[0] = -91;
        // Keeps the top four flag bits and puts bits 8 to 11 of the length below them: flags 0xE0
        // with length 300 give 0xE1, and frame[2] then holds 300 & 255 = 44.
        frame[1] = (byte)(flags & 240 | payload.length >> 8 & 15);
        frame[2] = (byte)(payload.length & 255);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        // The checksum is computed from index 1 onward, after the header and payload are in place.
        frame[frame.length - 2] = Checksum.calculate(frame, 1, frame.length - 2);
        frame[frame.length - 1] = 90;
        return frame;
    }

    /**
     * Replaces any running power-up timer. After 10 s without a type 58 or 59 reply, the new one
     * reports error code -2, and reportError stops the session.
     */
    private void armTimeout(boolean unused) {
        if (this.timeoutTimer != null) {
            this.cancelTimeout();
        }

        this.timeoutTimer = new Timer();
        this.timeoutTask = new TimerTask() {
            @Override
            public void run() {
                state.reportError(new SwiperError(-2, "上电响应失败"));
            }
        };
        this.timeoutTimer.schedule(this.timeoutTask, 10000L);
    }

    private void init() {
        if (this.state.isDebug()) {
            System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
            System.out.println("BRAND       : " + Build.BRAND);
            System.out.println("PRODUCT     : " + Build.PRODUCT);
            System.out.println("MODEL       : " + Build.MODEL);
            System.out.println("BOARD       : " + Build.BOARD);
            System.out.println("DEVICE      : " + Build.DEVICE);
            System.out.println("DISPLAY     : " + Build.DISPLAY);
        }

        this.status = SwiperStatus.STATUS_IDLE;
        this.acked = false;
        // legacyModel is 1 only for the three listed Build.MODEL values, and it is handed to
        // CommandChannel.
        this.legacyModel = !Build.MODEL.equalsIgnoreCase("GT-I9152") && !Build.MODEL.equalsIgnoreCase("GT-I9128") && !Build.MODEL.equalsIgnoreCase("GT-I9128V") ? 0 : 1;
        // The sender is built with the same wake frame that wakeAttempt sends again on each retry.
        this.commandSender = new CommandChannel(this.context, this, true, buildFrame(WAKE_PREFIX, (byte)96), FirstWaveType.NOT_USED, ReceiveMode.NOT_USED, AckMode.USED, false, this.acked, this.legacyModel);
        // The detector gets the context object, so its timed actions call back into SwiperContext
        // methods.
        this.headsetDetector = new HeadsetDetector(this.state);
        this.registerReceiver();
    }

    private void registerReceiver() {
        try {
            // Registers at most once; the null check keeps repeated calls from adding a second
            // receiver.
            if (this.headsetReceiver == null) {
                this.headsetReceiver = new HeadsetReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                filter.addAction("android.intent.action.MEDIA_BUTTON");
                // Integer.MAX_VALUE priority puts this receiver first for ordered MEDIA_BUTTON
                // broadcasts, which HeadsetReceiver then aborts.
                filter.setPriority(2147483647);
                this.context.registerReceiver(this.headsetReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unregisterReceiver() {
        try {
            if (this.headsetReceiver != null) {
                this.context.unregisterReceiver(this.headsetReceiver);
            }

            // Cleared so that a later registerReceiver can register again.
            this.headsetReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refuses to restart while detecting or ready. Otherwise it resets the wake attempt counter,
     * arms the 10 s power-up timer, starts the sender and schedules the first wake retry 2300 ms
     * out.
     */
    private boolean startDetecting() {
        if (this.status != SwiperStatus.STATUS_DETECTING && this.status != SwiperStatus.STATUS_READY) {
            this.status = SwiperStatus.STATUS_DETECTING;
            this.state.attempts = 0;
            this.armTimeout(this.sticky);
            this.commandSender.start(true);
            this.state.scheduleWake(2300L);
            return true;
        } else {
            System.out.println("mStatus == STATUS_DETECTING || mStatus == STATUS_READY");
            return false;
        }
    }

    private void cancelTimeout() {
        // TimerTask.cancel is true only when it stops a run that was still pending, and only then
        // is the timer shut down and both fields cleared.
        if (this.timeoutTask != null && this.timeoutTask.cancel()) {
            this.timeoutTimer.purge();
            this.timeoutTimer.cancel();
            this.timeoutTask = null;
            this.timeoutTimer = null;
        }

    }

    @Override
    public void release() {
        // Stops any session and drops the broadcast receiver before the base class release runs.
        this.stop();
        this.unregisterReceiver();
        super.release();
    }

    @Override
    public void setMode(int chunkSize) {
        // Sets the chunk size that processData and the acknowledgement branch of onResponse use;
        // the default is 250.
        this.state.chunkSize = chunkSize;
    }

    @Override
    public void onMessage(int i, String s) {

    }

    @Override
    protected void setConfig(SwiperListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(DecodeResult result) {
        // errorCount counts flagged decode errors: the first three return at once, and the fourth
        // resets the count to 0, as any unflagged error does. Errors trigger nothing else.
        if (result.getErrorCode() != 0) {
            result.getErrorCode();
            if (result.errorFlag != 0) {
                ++this.state.errorCount;
                if (this.state.errorCount <= 3) {
                    return;
                }
            }

            this.state.errorCount = 0;
        } else {
            // Frames are handled in order until the first null one; frame[3] is the first payload
            // byte and serves as the message type.
            for(int index = 0; index < result.getFrameCount(); ++index) {
                byte[] frame = result.getFrame(index);
                if (frame == null) {
                    break;
                }

                byte type = frame[3];
                switch(type) {
                    case -15:
                        // Only the first -15 reply after a wake is answered; start, stop and each
                        // wakeAttempt clear wakeSent again.
                        if (!this.state.wakeSent) {
                            this.state.wakeSent = true;

                            try {
                                Thread.sleep(150L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The reply payload is -14 followed by the byte that came after -15 in
                            // the device's frame.
                            byte[] reply = buildFrame(new byte[]{-14, frame[4]}, (byte)96);
                            this.commandSender.sendRange(reply, 4, reply.length - 2, true);
                        }
                        break;
                    case 17: {
                        byte flags = (byte)(frame[1] & -16);
                        // Only the top four bits of frame[1] are flags; the low four belong to the
                        // payload length.
                        if ((flags & 32) != 0) {
                            // Acknowledgement of a sent chunk
                            int parityBit = flags & 16;
                            // An acknowledgement counts only when its parity bit (16) matches the
                            // parity of the frame that was sent. One with the other parity is
                            // ignored, and the resend timer keeps running.
                            if (parityBit != 0 && this.state.parity || parityBit == 0 && !this.state.parity) {
                                if (this.state.chunkCount != 0) {
                                    // While chunks remain, the next one is sent at once; the
                                    // acknowledgement of the final chunk falls through to the
                                    // clean-up below.
                                    if (this.state.chunkIndex != this.state.chunkCount - 1 && this.state.payload != null) {
                                        ++this.state.chunkIndex;
                                        this.state.parity = !this.state.parity;
                                        byte header;
                                        byte[] chunk;
                                        // Worked example: 600 bytes with chunkSize 250 give
                                        // chunkCount 3. Index 1 copies bytes 250 to 499 with
                                        // header 128 or 144, and index 2 copies the last 100 bytes
                                        // into a 101-byte body with header 0 or 16, which lacks
                                        // the 128 bit.
                                        if (this.state.chunkIndex == this.state.chunkCount - 1) {
                                            header = this.state.parity ? (byte)16 : (byte)0;
                                            chunk = new byte[1 + (this.state.payload.length - this.state.chunkIndex * this.state.chunkSize)];
                                            System.arraycopy(this.state.payload, this.state.chunkIndex * this.state.chunkSize, chunk, 1, this.state.payload.length - this.state.chunkIndex * this.state.chunkSize);
                                        } else {
                                            header = (byte)(this.state.parity ? 144 : 128);
                                            chunk = new byte[1 + this.state.chunkSize];
                                            System.arraycopy(this.state.payload, this.state.chunkIndex * this.state.chunkSize, chunk, 1, this.state.chunkSize);
                                        }

                                        chunk[0] = 17;
                                        byte[] packet = buildFrame(chunk, header);
                                        this.state.lastFrame = packet;
                                        // The resend delay is 600 ms plus 1 ms per 96 samples the
                                        // send produced, so 48000 samples give 1100 ms.
                                        int sampleCount = this.commandSender.send(packet, true);
                                        this.state.resendDelay = sampleCount / 96 + 600;
                                        this.state.scheduleResend(this.state.resendDelay);
                                        this.state.awaitingReply = true;
                                        // The acknowledged frame's resendCount is added to
                                        // sentBytes, the total later passed to onData, before
                                        // counting restarts for the new frame.
                                        this.state.sentBytes += this.state.resendCount;
                                        this.state.resendCount = 0;
                                        // continue skips the clean-up below, so the send stays in
                                        // progress.
                                        continue;
                                    }

                                    this.state.parity = !this.state.parity;
                                    this.state.chunkCount = 0;
                                    this.state.chunkIndex = 0;
                                    this.state.payload = null;
                                } else {
                                    this.state.parity = !this.state.parity;
                                }

                                // The exchange is done. A pending resend deadline may still fire,
                                // but resendLast does nothing once awaitingReply is false, and
                                // processData may send again.
                                this.state.awaitingReply = false;
                                this.state.sentBytes += this.state.resendCount;
                                this.state.resendCount = 0;
                                this.state.lastFrame = null;
                                this.state.readyToSend = true;
                            }
                        } else if ((flags & 64) != 0) {
                            // A frame with the 64 bit but not the 32 bit closes the pending send
                            // like an acknowledgement. It is then acknowledged with type 17 and
                            // the new parity, and its payload is reported.
                            this.state.parity = !this.state.parity;
                            this.state.awaitingReply = false;
                            this.state.sentBytes += this.state.resendCount;
                            this.state.resendCount = 0;
                            this.state.lastFrame = null;
                            this.state.readyToSend = true;
                            byte[] ack = buildFrame(new byte[]{17}, this.state.parity ? (byte)48 : (byte)32);
                            int sampleCount = this.commandSender.send(ack, true);

                            try {
                                // Waits for the acknowledgement's audio to finish, using the same
                                // samples-per-ms ratio as the resend delay, plus 150 ms before
                                // reporting.
                                Thread.sleep((long)(sampleCount / 96 + 150));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Drops the three header bytes, type byte, checksum and trailer: a
                            // 10-byte frame yields the 4 bytes at indices 4 to 7.
                            byte[] data = new byte[frame.length - 6];
                            System.arraycopy(frame, 4, data, 0, data.length);
                            this.state.reportData(data);
                        } else if (this.state.chunkCount == 0 && !this.state.awaitingReply) {
                            // Cancels any pending timed action, including a running retry wait,
                            // while this frame is handled.
                            this.state.scheduleAction(3, -1L);
                            int parityBit = flags & 16;
                            // A frame with the expected parity is new: it is acknowledged with its
                            // own parity bit and appended. One with the other parity is a repeat
                            // and is only acknowledged again.
                            if (parityBit != 0 && this.state.parity || parityBit == 0 && !this.state.parity) {
                                this.state.parity = !this.state.parity;
                                byte[] ack = buildFrame(new byte[]{17}, parityBit != 0 ? (byte)48 : (byte)32);
                                int sampleCount = this.commandSender.send(ack, true);

                                try {
                                    Thread.sleep((long)(sampleCount / 96 + 150));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                byte[] data;
                                if (this.state.partialData != null) {
                                    data = new byte[this.state.partialData.length + frame.length - 6];
                                    System.arraycopy(this.state.partialData, 0, data, 0, this.state.partialData.length);
                                    System.arraycopy(frame, 4, data, this.state.partialData.length, frame.length - 6);
                                } else {
                                    data = new byte[frame.length - 6];
                                    System.arraycopy(frame, 4, data, 0, data.length);
                                }

                                // partialLength tracks the same byte count as partialData.length.
                                this.state.partialData = data;
                                this.state.partialLength += frame.length - 6;
                                // No "more data" bit: the message is complete
                                if ((flags & -128) == 0) {
                                    this.state.reportData(this.state.partialData);
                                    this.state.partialData = null;
                                    this.state.partialLength = 0;
                                    continue;
                                }
                            } else {
                                byte[] ack = buildFrame(new byte[]{17}, parityBit != 0 ? (byte)48 : (byte)32);
                                int sampleCount = this.commandSender.send(ack, true);

                                try {
                                    Thread.sleep((long)(sampleCount / 96 + 150));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Waits up to 4000 ms for the next frame of the message; if none
                            // comes, action 3 runs resetFrame, which drops partialData and calls
                            // onTimeout.
                            this.state.scheduleRetry();
                        }
                        break;
                    }
                    case 58:
                    case 59:
                        // Type 58 or 59 is the power-up answer, so the 10 s timer and the pending
                        // wake retry are cancelled before the KSN is parsed.
                        this.cancelTimeout();
                        this.state.scheduleAction(1, -1L);
                        this.state.parseKsn(frame);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public boolean processData(byte[] data) {
        // Sends nothing and returns false unless readyToSend is set. That flag is set only after a
        // KSN arrives or an exchange ends, and it is cleared here so a second call waits for this
        // exchange.
        int length = data.length;
        if (this.state.readyToSend && this.commandSender != null) {
            this.state.readyToSend = false;
            byte[] body;
            int header;
            // Data that fits one chunk goes as a single frame with header 96, because parity is
            // reset to false just before.
            if (length <= this.state.chunkSize) {
                this.state.payload = null;
                this.state.chunkIndex = 0;
                this.state.chunkCount = 0;
                this.state.parity = false;
                body = new byte[1 + length];
                System.arraycopy(data, 0, body, 1, data.length);
                header = this.state.parity ? 112 : 96;
            } else {
                this.state.payload = data;
                this.state.chunkIndex = 0;
                // chunkCount is rounded up: 600 bytes at 250 per chunk give 3, and 500 give 2. The
                // first chunk uses header -32, and the rest follow from onResponse.
                this.state.chunkCount = data.length % this.state.chunkSize != 0 ? data.length / this.state.chunkSize + 1 : data.length / this.state.chunkSize;
                this.state.parity = false;
                body = new byte[1 + this.state.chunkSize];
                System.arraycopy(data, 0, body, 1, this.state.chunkSize);
                header = this.state.parity ? -16 : -32;
            }

            byte headerByte = (byte)header;
            // Type byte 17 starts every data frame, matching the type that onResponse handles for
            // replies.
            body[0] = 17;
            byte[] packet = buildFrame(body, headerByte);
            this.state.lastFrame = packet;
            int sampleCount = this.commandSender.send(packet, true);
            // Success means a positive sample count from the sender; only then are the resend
            // timer and counters set and true returned.
            if (sampleCount > 0) {
                this.state.resendDelay = sampleCount / 96 + 600;
                this.state.scheduleResend(this.state.resendDelay);
                this.state.awaitingReply = true;
                this.state.resendCount = 0;
                this.state.sentBytes = 0;
                return true;
            }
        }

        return false;
    }

    @Override
    public SwiperStatus getState() {
        return this.status;
    }

    @Override
    public void start() {
        this.start(false);
    }

    @Override
    public void stop() {
        // Clears all transfer state and ksnKnown, so a later start repeats the power-up handshake;
        // does nothing when already idle.
        if (this.status != SwiperStatus.STATUS_IDLE) {
            this.cancelTimeout();
            this.state.ksnKnown = false;
            this.state.errorCount = 0;
            this.state.wakeSent = false;
            this.state.chunkIndex = 0;
            this.state.chunkCount = 0;
            this.state.payload = null;
            this.state.awaitingReply = false;
            this.state.resendCount = 0;
            this.state.lastFrame = null;
            this.state.readyToSend = false;
            this.state.partialData = null;
            this.state.partialLength = 0;
            if (this.sticky) {
                this.status = SwiperStatus.STATUS_IDLE;
            }

            this.headsetDetector.stop();
            this.commandSender.stop();
            if (!this.sticky) {
                this.status = SwiperStatus.STATUS_IDLE;
            }

        }
    }

    @Override
    public boolean isReady() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // A null receiver returns the current sticky HEADSET_PLUG intent, so readiness is the last
        // reported plug state with microphone.
        Intent intent = this.context.registerReceiver(null, filter);
        return HeadsetDetector.isHeadsetPresent(intent);
    }

    @Override
    protected SwiperListener getConfig() {
        return this.listener;
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Media-button broadcasts are aborted, so receivers below this priority do not get
            // them.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_BUTTON")) {
                this.abortBroadcast();
            }

            if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
                boolean present = HeadsetDetector.isHeadsetPresent(intent);
                // Only a change against headsetPlugged is reported, so repeated broadcasts with
                // the same state notify nothing.
                if (SwiperController.this.headsetPlugged && !present) {
                    SwiperController.this.headsetPlugged = false;
                    SwiperController.this.state.notifyHeadsetOut();
                } else if (!SwiperController.this.headsetPlugged && present) {
                    SwiperController.this.headsetPlugged = true;
                    SwiperController.this.state.notifyHeadsetIn();
                }
            }

        }
    }

    /**
     * Holds the protocol state shared by onResponse, processData and the detector thread, and
     * supplies the callbacks that HeadsetDetector runs and the listener notifications.
     */
    final class SwiperContext {
        private static final long TIMEOUT_MS = 4000L;
        private static final long DETECT_DELAY_MS = 2300L;
        private static final int MAX_ATTEMPTS = 2;
        private static final int BASE_DELAY = 600;
        private static final int MAX_RESENDS = 2;
        private static final byte FRAME_CHAIN_MORE = -128;
        private static final byte FRAME_CHAIN_LAST = 0;
        private static final byte FRAME_LEN_TAG = 96;
        private static final byte FRAME_ALT_TAG = 32;
        private static final byte FRAME_CHAINED = 64;
        private static final byte FRAME_PARITY_BIT = 16;
        private static final byte FRAME_NONE = 0;
        private int chunkSize;
        private int attempts;
        private boolean wakeSent;
        private boolean ksnKnown;
        private String ksnValue;
        private int version;
        private Context context;
        private boolean readyToSend;
        /**
         * Parity of the frame awaiting acknowledgement; it flips on each accepted acknowledgement
         * or data frame.
         */
        private boolean parity;
        /**
         * payload, chunkCount and chunkIndex describe a chunked send in progress; chunkCount 0
         * means there is none.
         */
        private byte[] payload;
        private int chunkCount;
        private int chunkIndex;
        /**
         * lastFrame is what resendLast sends again, resendDelay is its interval in ms, and
         * resendCount is the number of resends so far.
         */
        private byte[] lastFrame;
        private int resendDelay;
        private boolean awaitingReply;
        private int resendCount;
        private int sentBytes;
        /**
         * Bytes of a device message collected across frames until a frame arrives without the 128
         * flag.
         */
        private byte[] partialData;
        private int partialLength;
        private int errorCount;
        private byte[] receivedData;
        private SwiperError pendingError;
        private SwiperResult pendingResult;

        public SwiperContext(Context context) {
            this.chunkSize = 250;
            this.attempts = 0;
            this.wakeSent = false;
            this.ksnKnown = false;
            this.ksnValue = "";
            this.version = 0;
            this.readyToSend = false;
            this.parity = false;
            this.payload = null;
            this.chunkCount = 0;
            this.chunkIndex = 0;
            this.lastFrame = null;
            this.resendDelay = 0;
            this.awaitingReply = false;
            this.resendCount = 0;
            this.sentBytes = 0;
            this.partialData = null;
            this.partialLength = 0;
            this.errorCount = 0;
            this.receivedData = null;
            this.context = context;
        }

        /**
         * All timed actions share the detector's single slot, so each call replaces whatever was
         * pending; for example, scheduleResend supersedes an unfinished wake retry.
         */
        private void scheduleAction(int action, long delay) {
            SwiperController.this.headsetDetector.schedule(action, delay);
        }

        private void parseKsn(byte[] frame) {
            System.out.println("上电成功！！！！！！！！！！！！！！");
            // Frames shorter than 6 bytes and types other than 58 and 59 leave the state
            // unchanged.
            if (frame != null && frame.length >= 6) {
                String value;
                switch(frame[3]) {
                    case 58: {
                        if (frame.length < 7) {
                            value = "";
                            break;
                        }

                        // Type 58: version is the low six bits of frame[4], and the KSN runs from
                        // frame[5] up to the checksum, so a 17-byte frame gives 10 bytes as 20 hex
                        // digits.
                        int position = 5;
                        byte ver = frame[4];
                        this.version = ver & 63;
                        int count = frame.length - 7;
                        value = "";

                        for(int n = 0; n < count; ++n) {
                            value = value + String.format("%02X", frame[position]);
                            ++position;
                        }

                        System.out.println("Ver:" + (int)ver + "\nksn:" + value);
                        System.out.println("SDK:ME11_20141031");
                        break;
                    }
                    case 59: {
                        if (frame.length < 20) {
                            value = "";
                            break;
                        }

                        // Type 59: frame[16] gives the KSN length, which is read from index 17 but
                        // never past the end of the frame; a negative count reads nothing.
                        byte count = frame[16];
                        value = "";
                        int position = 17;

                        for(int n = 0; n < count && position < frame.length; ++n) {
                            value = value + String.format("%02X", frame[position]);
                            ++position;
                        }
                        break;
                    }
                    default:
                        return;
                }

                // A parsed KSN enables sending and stops further wake retries; the listener hears
                // of it only while a session is running.
                this.ksnKnown = true;
                this.readyToSend = true;
                this.ksnValue = value;
                SwiperController.this.ksn = value;
                if (SwiperController.this.status != SwiperStatus.STATUS_IDLE) {
                    this.reportKsn(value);
                }
            }
        }

        public void notifyWaitDevice() {
            SwiperController.this.status = SwiperStatus.STATUS_WAIT_DEVICE;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onStatusChanged(0x02);
            }

        }

        /**
         * The status becomes READY before the listener receives the KSN through onResult.
         */
        public void reportKsn(String value) {
            SwiperController.this.status = SwiperStatus.STATUS_READY;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onResult(value);
            }

        }

        /**
         * The listener gets the data and the resend total; both are cleared afterwards, so the
         * next message starts from 0.
         */
        public void reportData(byte[] data) {
            this.receivedData = data;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onData(SwiperController.this.state.receivedData, SwiperController.this.state.sentBytes);
            }

            SwiperController.this.state.receivedData = null;
            SwiperController.this.state.sentBytes = 0;
        }

        /**
         * Always stops the session first. A null error becomes code -1 and code -3 is kept; codes
         * above -4 become -2, so 5 turns into -2. Lower codes become -3 when their ofCode message
         * matches the listed text, and -1 otherwise.
         */
        public void reportError(SwiperError error) {
            SwiperController.this.stop();
            if (error == null) {
                error = new SwiperError(-1, "unknown error");
            } else if (error.code != -3) {
                if (error.code > -4) {
                    error.code = -2;
                } else if ("KSN/密钥尚未设置".equals(SwiperError.ofCode((byte)error.code).message)) {
                    error.code = -3;
                } else {
                    error.code = -1;
                }
            }

            this.pendingError = error;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onDeviceError(SwiperController.this.state.pendingError.code, SwiperController.this.state.pendingError.message);
            }

            SwiperController.this.state.pendingError = null;
        }

        public void reportResult(SwiperResult result) {
            this.pendingResult = result;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onDecodeError(SwiperController.this.state.pendingResult);
            }

            SwiperController.this.state.pendingResult = null;
        }

        /**
         * Schedules action 5, which runs resendLast once the delay passes.
         */
        public void scheduleResend(int delay) {
            SwiperController.this.state.scheduleAction(5, (long)delay);
        }

        public void scheduleWake(long delay) {
            SwiperController.this.state.scheduleAction(1, delay);
        }

        /**
         * Schedules action 3, which runs resetFrame after 4000 ms.
         */
        public void scheduleRetry() {
            SwiperController.this.state.scheduleAction(3, 4000L);
        }

        /**
         * Each firing counts one attempt. With no KSN, the first two resend the wake frame and
         * schedule the next in 2300 ms; the third, about 6900 ms after start, ends the session
         * through notifyFailure.
         */
        public void wakeAttempt() {
            ++this.attempts;
            if (!this.ksnKnown) {
                if (this.attempts > 2) {
                    this.notifyFailure();
                } else {
                    this.wakeSent = false;
                    SwiperController.this.commandSender.send(SwiperController.buildFrame(new byte[]{-15, 0}, (byte)96), false);
                    this.scheduleWake(2300L);
                }
            }
        }

        public void notifyHeadsetIn() {
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onDeviceConnected();
            }

        }

        public void notifyHeadsetOut() {
            // The KSN is cleared and the session stopped before the listener hears of the loss and
            // the cancel.
            SwiperController.this.ksn = "";
            SwiperController.this.stop();
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onDeviceLost();
                SwiperController.this.listener.onCancel();
            }

        }

        /**
         * Called by wakeAttempt after the third attempt and by the detector for action 0; stops
         * the session and then calls onTimeout.
         */
        public void notifyFailure() {
            SwiperController.this.stop();
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onTimeout();
            }

        }

        /**
         * Drops any send or receive in progress and allows a new processData, then calls onTimeout
         * on the listener; sentBytes is zeroed last.
         */
        public void resetFrame() {
            SwiperController.this.state.chunkCount = 0;
            SwiperController.this.state.chunkIndex = 0;
            SwiperController.this.state.payload = null;
            SwiperController.this.state.awaitingReply = false;
            SwiperController.this.state.resendCount = 0;
            SwiperController.this.state.lastFrame = null;
            SwiperController.this.state.readyToSend = true;
            SwiperController.this.state.partialData = null;
            SwiperController.this.state.partialLength = 0;
            if (SwiperController.this.listener != null) {
                SwiperController.this.listener.onTimeout();
            }

            SwiperController.this.state.sentBytes = 0;
        }

        public void resendLast() {
            // Allows up to two resends at the same interval, and the third firing gives up through
            // resetFrame. With a 1100 ms delay, the frame goes out again at 1100 and 2200 ms and
            // is dropped at 3300 ms.
            if (this.awaitingReply) {
                if (this.resendCount < 2) {
                    SwiperController.this.commandSender.send(this.lastFrame, false);
                    System.out.println("onResendCmd!");
                    SwiperController.this.state.scheduleResend(this.resendDelay);
                    ++this.resendCount;
                } else {
                    this.awaitingReply = false;
                    this.resendCount = 0;
                    this.resetFrame();
                }
            }

        }

        public String getLogDirectory() {
            // App-specific files path under external storage, built from the package name.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.context.getPackageName() + "/files";
        }

        public AudioManager getAudioManager() {
            return (AudioManager)this.context.getSystemService("audio");
        }

        public Context getContext() {
            return this.context;
        }

        /**
         * Returns false, so init skips printing the Build fields.
         */
        public boolean isDebug() {
            return false;
        }

        public void onIdle() {
        }
    }
}
