package com.mpos.device.bluetooth.status;

/**
 * The reader's state as ResponseData can carry it; no command of this SDK fills it in.
 */
public class ReaderStatus {
}
