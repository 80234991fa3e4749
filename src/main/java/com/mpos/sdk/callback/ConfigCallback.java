/*
 * Three separate callbacks, so each query reports only its own answer; none of them has an error
 * path.
 */
package com.mpos.sdk.callback;

import com.pos.model.TerminalInfo;

/** The terminal's capabilities, version and serial number as the reader reports them. */
public interface ConfigCallback {
    void onTerminalInfo(TerminalInfo info);

    void onVersion(String version);

    void onSerialNumber(String serialNumber);
}
