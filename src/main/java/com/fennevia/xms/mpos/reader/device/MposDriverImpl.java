/*
 * Subclasses ReaderClient without additions, passing the Android context to its constructor.
 */
package com.fennevia.xms.mpos.reader.device;

import android.content.Context;

import com.fennevia.xms.mpos.reader.client.ReaderClient;

public class MposDriverImpl extends ReaderClient {
    public MposDriverImpl(Context context) {
        super(context);
    }
}
