/*
 * Subscribes to L0ReadDone events on a background thread, but its handler body is empty.
 */
package com.melvelia.oaf.datahub.aio;

import com.melvelia.org.scf4a.EventRead;

public class ReadL1 {
    public void onEventBackgroundThread(EventRead.L0ReadDone data) {

    }
}
