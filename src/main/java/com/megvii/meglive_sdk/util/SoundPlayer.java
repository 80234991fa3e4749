/*
 * Plays raw audio resources through one MediaPlayer bound to a Context. Each play call resets the
 * player and starts the sound once asynchronous preparation has finished; release frees the player
 * for good.
 */
package com.megvii.meglive_sdk.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * 音频播放器封装类
 */
public final class SoundPlayer {

	private Context context;
	public MediaPlayer player;

	public SoundPlayer(final Context context) {
		this.context = context;
		player = new MediaPlayer();
	}

	/**
	 * Clears both the context and the player; after this, playRawResource and reset skip their
	 * work because player is null.
	 */
	public final void release() {
		try {
			context = null;
			if (player != null) {
				player.reset();
				player.release();
				player = null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void reset() {
		try {
			if (player != null) {
				player.reset();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放res/raw目录下的音频文件
	 * 
	 * @param resId 音频资源id
	 */
	public final void playRawResource(final int resId) {
		// Resource ids of zero or below are ignored. Resetting first lets a new sound replace one
		// that is already loaded or playing.
		if (player != null && resId > 0) {
			try {
				player.reset();
				final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public final void onPrepared(final MediaPlayer p) {
						player.start();
					}
				});
				// Playback begins in onPrepared, so this method returns before the sound starts.
				player.prepareAsync();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
