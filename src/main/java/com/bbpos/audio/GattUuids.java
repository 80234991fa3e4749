/*
 * Holds the fixed UUID of the reader's Bluetooth LE characteristic that takes a whole message in
 * one write.
 */
package com.bbpos.audio;

import java.util.UUID;

/**
 * The reader's Bluetooth LE characteristic that takes a whole message in one write.
 */
final class GattUuids {
	protected static final UUID UNCHUNKED_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
}
