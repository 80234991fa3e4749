package com.megvii.meglive_sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events of the current session and writes them to the SDK log.
 */
public final class SdkReporter {
    private static final List<String> events = new ArrayList<>();

    private SdkReporter() {
    }

    public static synchronized void reset() {
        events.clear();
    }

    public static synchronized void report(String event) {
        events.add(event);
        Logger.log("SdkReporter", event);
    }
}
