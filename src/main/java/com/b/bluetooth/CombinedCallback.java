/*
 * Joins discovery events and reader callbacks so one listener receives both.
 */
package com.b.bluetooth;

import com.mpos.core.discovery.ReaderEvents;

public interface CombinedCallback extends ReaderEvents, ReaderCallback {

}
