/*
 * Keeps at most one command pending. send plays it as a static audio clip and holds it until
 * record sees an event with the same command code; retry replays it, and stop or clear drop it.
 * Every state change is synchronized, so playback also happens under the lock.
 */
package com.bbpos.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bbpos.audio.AudioEncoder;

/**
 * Plays commands to the audio jack reader, one at a time: a command stays pending until the
 * reader's event for its code is recorded, and can be played again on a resend request.
 */
final class CommandQueue {
	private final TransactionHandler handler;
	private final Context context;
	private DeviceCommand pending;
	private boolean running;
	private AudioTrack track;

	CommandQueue(TransactionHandler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * False while another command is pending or the queue is stopped.
	 */
	final synchronized boolean send(DeviceCommand command) {
		// Nothing plays before start() or after stop(), and a second command is refused, not
		// queued.
		if (!running || pending != null) {
			return false;
		}
		pending = command;
		play(command);
		return true;
	}

	final void handleEvent(DeviceEvent event) {
		handler.handleEvent(event);
	}

	final synchronized void record(DeviceEvent event) {
		// Only an event for the pending command's code releases it; events for other codes leave
		// it waiting.
		if (pending != null && pending.commandCode() == event.commandCode()) {
			pending = null;
		}
	}

	final synchronized byte pendingCode() {
		// -1 stands for no pending command.
		return pending == null ? -1 : pending.commandCode();
	}

	final synchronized void retry() {
		if (pending != null) {
			play(pending);
		}
	}

	final synchronized void clear() {
		pending = null;
	}

	final synchronized void start() {
		running = true;
	}

	final synchronized void stop() {
		running = false;
		pending = null;
		refresh();
	}

	/**
	 * Drops the current track, so the next command is played at the current settings.
	 */
	final synchronized void refresh() {
		if (track != null) {
			track.release();
			track = null;
		}
	}

	private void play(DeviceCommand command) {
		byte[] pcm = AudioEncoder.encode(command.toBytes(), DeviceSettings.baudRate, false, 10, 10, 0.9);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The volume is set again on each play, DeviceSettings.volumeStep steps below the maximum.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceSettings.volumeStep, 0);
		// The previous track is released before a new one is built, so only one exists at a time.
		refresh();
		// Static mode takes the whole clip before play; the buffer is at least the platform
		// minimum, even for short commands.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, 4, 2, Math.max(pcm.length,
				AudioTrack.getMinBufferSize(44100, 4, 2)), AudioTrack.MODE_STATIC);
		track.write(pcm, 0, pcm.length);
		track.play();
	}
}
