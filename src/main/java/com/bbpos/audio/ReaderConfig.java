/*
 * Holds one mutable start timeout per instance, starting at 1000.
 */
package com.bbpos.audio;

/**
 * How long the link waits for the reader's first answer after it starts.
 */
final class ReaderConfig {
	protected int startTimeout = 1000;
}
