/*
 * Two-step sink: setData stores a frame and write sends it, returning whether sending started.
 */
package com.melvelia.oaf.datahub.aio;

public interface WriteL0 {
    void setData(byte[] data);

    boolean write();
}
