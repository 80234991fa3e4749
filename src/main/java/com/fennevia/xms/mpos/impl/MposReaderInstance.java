/*
 * Holds one process-wide reader that getInstance creates lazily under a lock. init builds the
 * driver from the context, and getDevice returns that driver to the base class.
 */
package com.fennevia.xms.mpos.impl;

import android.content.Context;

import com.fennevia.xms.mpos.reader.AbstractMposReader;
import com.fennevia.xms.mpos.reader.client.ReaderClient;
import com.fennevia.xms.mpos.reader.device.MposDriverImpl;

public class MposReaderInstance extends AbstractMposReader {
    private MposDriverImpl driver ;

    private static MposReaderInstance instance;


    public synchronized static MposReaderInstance  getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        }
        try {
            instance = new MposReaderInstance(ctx);
        } catch (Exception e) {
            // A failed construction leaves instance null, so the caller gets null and a later call
            // tries again.
            instance = null;
        }
        return instance;
    }

    private MposReaderInstance(Context ctx) {
        super(ctx);

    }

    @Override
    protected ReaderClient getDevice() {
        return driver;
    }

    @Override
    protected void init(Context ctx) {
        driver = new MposDriverImpl(ctx);

    }
}
