/*
 * Adds headset plug handling and audio focus to the controller it extends. After the base
 * startThreads succeeds, a receiver for headset plug and media button intents is registered on a
 * dedicated HandlerThread. release unregisters it, stops that thread, abandons focus and then runs
 * the base release. Plugging in resumes playback and decoding; unplugging or losing focus posts an
 * error to listenHandler, cancels pending work and pauses both threads. Each queueFrame first
 * requests audio focus. Receiver callbacks, the focus listener and queueFrame all synchronize on
 * the controller instance.
 */
package com.teltalor.het.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.teltalor.het.setting.CommSession;

/**
 * <p>CCommController的扩展类。</p>
 * <p>除了与CCommController同样的功能外，CCommControllerEx还实现了对耳机插拔的响应，
 * 并在发送前申请AudioFocus。</p>
 */
public class CCommControllerEx extends CCommController {
    /** 插拔耳机的监听器 */
    private HeadsetPlugReceiver headsetReceiver = null;
    private Handler headsetHandler = null;
    private HandlerThread headsetThread = null;
    /** SDK版本 */
    protected int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Listener from the latest focus request, typed as Object and cast only on paths that run at
     * SDK 8 or above; abandonAudioFocus resets it to null.
     */
    private Object audioFocusListener = null;

    protected class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // A plug intent lacking either extra is ignored.
                if (!intent.hasExtra("state") || !intent.hasExtra("microphone")) {
                    return;
                }
                synchronized (CCommControllerEx.this) {
                    // A state of 1 is treated as plugged; every other value as unplugged.
                    if (1 == intent.getIntExtra("state", 0)) {
                        if (opened) {
                            if (listenHandler != null)
                                listenHandler.obtainMessage(7).sendToTarget();
                            // Plug-in resets the play thread before unmuting and resuming, unlike
                            // the focus-grant path, which resumes without a reset.
                            applyHeadsetState(true);
                        }
                        DebugLogger.getInstance().log("I-CCommControllerEx.txt", "device plugged.");
                    } else {
                        if (opened) {
                            if (listenHandler != null) {
                                // The exit request is queued before the error message (code -10)
                                // and message 8 are posted, and only while listenHandler exists;
                                // pending work is cancelled and subsystems reset either way.
                                notifyQueue.put(new Notify(Notify.REQ_EXIT, -1, -1, null));
                                listenHandler.obtainMessage(6, -10, 0, "No device detected.").sendToTarget();
                                listenHandler.obtainMessage(8).sendToTarget();
                            }
                            cancelPending();
                            resetSubsystems();
                        }
                        DebugLogger.getInstance().log("I-CCommControllerEx.txt", "device unplugged.");
                    }
                }
            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                // Registered at the highest priority, this receiver runs first for an ordered
                // media-button broadcast and stops it from reaching lower-priority receivers.
                abortBroadcast();
                DebugLogger.getInstance().log("I-CCommControllerEx.txt", "media button.abortBroadcase.");
            }
        }
    }

    /**
     * 申请AudioFocus。
     * @return 成功则true，否则为false
     */
    @SuppressWarnings("deprecation")
    private boolean requestAudioFocus() {
        // Audio focus APIs exist from SDK 8, so older platforms report success without requesting
        // anything.
        if(sdkVersion < 8) {
            return true;
        } else {
            // The previous listener is abandoned first, so each call replaces rather than stacks
            // focus registrations.
            if (null != audioFocusListener) {
                mAudioManager.abandonAudioFocus((OnAudioFocusChangeListener)audioFocusListener);
            }
            audioFocusListener = new OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Every kind of loss, transient or duckable, is handled alike: report
                            // -9, cancel pending work, silence the subsystems and give focus up.
                            synchronized (CCommControllerEx.this) {
                                DebugLogger.getInstance().log("I-CCommControllerEx.txt", "AudioFocus Loss.");
                                if (opened) {
                                    if (listenHandler != null) {
                                        listenHandler.obtainMessage(6, -9, 0, "Can't keep holding the AudioFocus.").sendToTarget();
                                    }
                                    cancelPending();
                                    resetSubsystems();
                                    if (null != mAudioManager) {
                                        mAudioManager.abandonAudioFocus(this);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // 1 is AUDIOFOCUS_REQUEST_GRANTED; on success playback is unmuted and resumed without
            // resetting the play thread.
            if (1 == mAudioManager.requestAudioFocus((OnAudioFocusChangeListener)audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
                applyHeadsetState(false);
                return true;
            }
            else {
                return false;
            }
        }
    }

    private void abandonAudioFocus() {
        if (sdkVersion < 8) {
            return;
        }
        if (null != audioFocusListener) {
            mAudioManager.abandonAudioFocus((OnAudioFocusChangeListener)audioFocusListener);
            audioFocusListener = null;
        }
    }

    /** 注册耳机插拔和媒体按键的广播接收器，失败时返回null */
    private HeadsetPlugReceiver registerHeadsetReceiver(Context context, Handler handler) {
        // Registration errors are caught and printed, giving null; startThreads still returns the
        // base result in that case.
        HeadsetPlugReceiver receiver = null;
        try {
            receiver = new HeadsetPlugReceiver();
            IntentFilter headsetPlugFilter = new IntentFilter();
            headsetPlugFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            headsetPlugFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            headsetPlugFilter.setPriority(Integer.MAX_VALUE);
            // Passing the handler makes onReceive run on headsetThread's looper rather than the
            // main thread.
            context.registerReceiver(receiver, headsetPlugFilter, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
            receiver = null;
        }
        return receiver;
    }

    private void unregisterHeadsetReceiver(Context context, HeadsetPlugReceiver headsetReceiver) {
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes before pausing and resetting, and skips threads that are null.
     */
    private void resetSubsystems() {
        if (null != playThread) {
            playThread.mute();
            playThread.pause();
            playThread.Reset();
        }
        if (null != decodeThread) {
            decodeThread.pause();
            decodeThread.Reset();
        }
    }

    private void applyHeadsetState(boolean resetPlayThread) {
        if (null != playThread) {
            if(resetPlayThread) playThread.Reset();
            playThread.unmute();
            playThread.resumeAudio();
        }
        if (null != decodeThread) {
            decodeThread.resumeAudio();
        }
    }

    @Override
    protected int startThreads(CommSession session, Context context, Listener listener) {
        int res = 0;
        res = super.startThreads(session, context, listener);
        if(res == 0) {
            // Created only when the base threads started, so a failed start leaves no extra thread
            // behind.
            headsetThread = new HandlerThread("Mira.CCommControllerEx.HeadsetThread");
            headsetThread.start();
            headsetHandler = new Handler(headsetThread.getLooper());
            headsetReceiver = registerHeadsetReceiver(context, headsetHandler);
        }
        return res;
    }

    @Override
    protected void release() {
        if (headsetReceiver != null) {
            unregisterHeadsetReceiver(mContext, headsetReceiver);
            if(headsetThread != null) {
                // Quitting the looper lets the thread finish; join waits at most 10 seconds so
                // release cannot block forever.
                headsetThread.getLooper().quit();
                try {
                    headsetThread.join(10*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            headsetHandler = null;
            headsetThread = null;
            headsetReceiver = null;
        }
        abandonAudioFocus();
        super.release();
    }

    /**
     * 封装了audiofocus的方法
     */
    @Override
    public synchronized int queueFrame(byte CI, byte[] frame) {
        // A closed controller returns -7 before any focus request; a refused request returns -9
        // and the frame is not queued.
        if (!opened) {
            return -7;
        }
        if(!requestAudioFocus()) {
            return -9;
        }
        return super.queueFrame(CI, frame);
    }
}
