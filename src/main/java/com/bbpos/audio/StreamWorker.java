package com.bbpos.audio;

/**
 * Base class for workers that receive data from a device and hand it
 * to a listener.
 */
abstract class StreamWorker
{
	/**
	 * Starts delivering received bytes to the listener, usually on a new thread.
	 */
	protected abstract void start();
	/**
	 * Asks the worker to end; it may still deliver data briefly afterwards.
	 */
	protected abstract void stop();
}
