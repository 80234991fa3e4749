/*
 * Plays the app's audio cues through two channels. A SoundPool holds short clips keyed 0 to 8,
 * played on demand by playSound. A MediaPlayer holds one longer resource such as the tick. start()
 * fills the clip map and loads it, and a clip becomes playable only after onLoadComplete marks it
 * ready. resume, pause and stopPlayback steer the MediaPlayer, and changeState keeps the
 * isPrepared, shouldPlay and stopped flags that the player callbacks read to decide whether to
 * start or restart.
 */
package com.talnevel.bodychecklib.facefr.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.talnevel.welriren.R;
import com.talnevel.bodychecklib.x.util.Startable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Audio playback.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, SoundPool.OnLoadCompleteListener, Startable {

    private static SoundPlayer instance = null;

    private Context mContext;
    private MediaPlayer player;
    private boolean tickEnabled;
    private SoundPool soundPool;

    /**
     * Maps the position passed to playSound to its clip.
     */
    private Map<Integer, SoundItem> sounds;

    enum PlayState {Idle, Inited, Prepared, Started, Paused, Stoped, Error, End};

    private boolean running = false;
    private boolean tickPlayed = false;

    private boolean isPrepared = false; // Set to true when playback is prepared to Start.
    private boolean shouldPlay = false; // true:when the alert should be Start, false:when Paused
    private boolean stopped = false;    // Set to true ,when playback is Stoped.

    public static SoundPlayer peekInstance() {
        return instance;
    }

    private SoundPlayer(Context ctx) {
        mContext = ctx;
    }

    public static SoundPlayer getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer(ctx);
                }
            }
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public boolean start() {
        if (sounds == null) {
            sounds = new HashMap<Integer, SoundItem>();
        }

        // Each start() puts new SoundItems over the same keys and loads them again, so their ready
        // flags are false until loading completes again.
        sounds.put(0, new SoundItem(R.raw.succeed));
        sounds.put(1, new SoundItem(R.raw.failed));
        sounds.put(2, new SoundItem(R.raw.check));

        sounds.put(3, new SoundItem(R.raw.anear));
        sounds.put(4, new SoundItem(R.raw.front));
        sounds.put(5, new SoundItem(R.raw.mouth));
        sounds.put(6, new SoundItem(R.raw.eye));
        sounds.put(7, new SoundItem(R.raw.up));
        sounds.put(8, new SoundItem(R.raw.shake));

        // Two is the pool's limit of simultaneous streams; beyond it SoundPool stops a
        // lower-priority stream to make room.
        loadSounds(2);

        // The tick is only prepared here, not started; it sounds once resume() sets shouldPlay and
        // starts the player.
        if (tickEnabled) {
            playResource(R.raw.tick, true);
            tickPlayed = true;
        }

        running = true;
        return true;
    }

    public void setTickEnabled(boolean enable) {
        tickEnabled = enable;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("==","Media出错"+what+"=="+extra);
        try {
            // reset() returns the player to idle, and returning true tells MediaPlayer the error
            // was handled, so onCompletion is not called.
            mp.reset();
            changeState(PlayState.Error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        changeState(PlayState.Prepared);

        // Starts only if resume already set shouldPlay before preparation finished.
        if (shouldPlay) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restart playback while it should keep playing.
        if (shouldPlay) {
            // This keeps the resource looping until pause or stopPlayback clears shouldPlay.
            mp.start();
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A nonzero status leaves the clip unready, so playSound keeps returning false for it.
        if (status == 0) {  // Success.
            if (sounds != null) {
                for(SoundItem item : sounds.values()) {
                    if (item != null) {
                        // Sample ids come from soundPool.load in loadSounds; the first matching
                        // item is marked and the search stops.
                        if (item.getSoundId() == sampleId) {
                            item.setReady(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    public boolean playResource(int dataSource, boolean isLooping) {
        // Idle clears all three flags before the player reference is replaced.
        changeState(PlayState.Idle);

        player = MediaPlayer.create(mContext, dataSource);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // MediaPlayer.create returns an already prepared player, so onPrepared will not fire.
        changeState(PlayState.Prepared);

        return true;
    }


    /**
     * Resume the sound player.
     * @return true for successful play.
     */
    public boolean resume() {
        if (player != null) {
            try {
                // A stopped MediaPlayer must be prepared again before it can start, so the stopped
                // flag set by stopPlayback triggers prepare here.
                if (stopped) {
                    changeState(PlayState.Inited);

                    player.stop();
                    player.prepare();
                    player.setOnPreparedListener(this);
                }
                if (isPrepared && !player.isPlaying()) {
                    player.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Started is set even when there is no player or preparation failed, so shouldPlay lets
        // onPrepared and onCompletion start playback later.
        changeState(PlayState.Started);

        return true;
    }

    /**
     * Pause the sound player.
     * @return true for player was paused successfully.
     */
    public boolean pause() {
        // stopPlayback follows at once and sets Stoped, so after pause the stopped flag is true
        // and the next resume prepares again.
        changeState(PlayState.Paused);

        stopPlayback();
        return true;
    }

    /**
     * Get the current playing state of the player.
     * @return true for sound playing, false for stopped.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Stop the current playback.
     *
     * @return true for stopping the current playback successfully.
     */
    public boolean stopPlayback() {
        // stop is skipped on a player not marked prepared, avoiding the states in which
        // MediaPlayer rejects stop().
        if (player != null && isPrepared) {
            player.stop();
        }

        changeState(PlayState.Stoped);

        return true;
    }

    /**
     * Load the sound files.
     * @return true for successful.
     */
    public boolean loadSounds(int sampleBank) {
        // The pool is created once with sampleBank as its stream limit; later calls reuse it and
        // ignore a different value.
        if (soundPool == null) {
            soundPool = new SoundPool(sampleBank, AudioManager.STREAM_MUSIC, 0);
        }
        if (sounds != null) {
            for(SoundItem item : sounds.values()) {
                if (item != null) {
                    // The sample id returned by load links the item to the later onLoadComplete
                    // callback.
                    item.setSoundId(soundPool.load(mContext, item.getResId(), 1));
                    soundPool.setOnLoadCompleteListener(this);
                }
            }
        }
        return true;
    }

    public boolean playSound(int pos) {
        if (soundPool != null) {
            // An unknown pos, an unready clip or a zero stream id all give false; true means
            // SoundPool accepted the play.
            SoundItem item = sounds.get(pos);
            if (item != null) {
                if (!item.isReady()) {  // 未加载完成
                    return false;
                }
                item.setStreamId(soundPool.play(item.getSoundId(), 1, // 左声道
                        1, // 右声道
                        item.getPriority(), // 优先级，0最低
                        item.getLoop(), // 循环次数，0不循环，-1永远循环
                        item.getRate()));// 回放速度，该值在0.5-2.0之间，1为正常速度
                if (item.getStreamId() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Idle, Inited, Error and End clear all flags; Prepared sets only isPrepared; Started sets
     * shouldPlay and clears stopped; Paused clears both; Stoped clears shouldPlay and sets
     * stopped.
     */
    private void changeState(PlayState state) {
        if (state == null) {
            return;
        }
        if (state == PlayState.Idle || state == PlayState.Inited) {
            isPrepared = false;
            shouldPlay = false;
            stopped = false;
        } else if (state == PlayState.Prepared) {
            isPrepared = true;
        } else if (state == PlayState.Started) {
            shouldPlay = true;
            stopped = false;
        } else if (state == PlayState.Paused) {
            shouldPlay = false;
            stopped = false;
        } else if (state == PlayState.Stoped) {
            shouldPlay = false;
            stopped = true;
        } else if (state == PlayState.Error || state == PlayState.End) {
            isPrepared = false;
            shouldPlay = false;
            stopped = false;
        }
    }

    /**
     * There are no setters for priority, loop or rate, so every clip plays once at normal speed
     * with priority 0, and playSound passes volume 1 for both channels.
     */
    private class SoundItem {
        private int priority = 0;
        private int loop = 0;
        private float rate = 1.0f;
        /**
         * Set only by onLoadComplete; it is separate from the outer isPrepared flag, which tracks
         * the MediaPlayer.
         */
        private boolean isPrepared = false;
        private int resId;
        private int soundPoolId;
        private int streamId;

        public SoundItem(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

        public int getSoundId() {
            return soundPoolId;
        }

        public void setSoundId(int soundPoolId) {
            this.soundPoolId = soundPoolId;
        }

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public int getPriority() {
            return priority;
        }

        public int getLoop() {
            return loop;
        }

        public float getRate() {
            return rate;
        }

        public boolean isReady() {
            return isPrepared;
        }

        public void setReady(boolean isReady) {
            isPrepared = isReady;
        }

    }
}
