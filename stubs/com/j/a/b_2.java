/*
 * Stand-in for the voice-announcement library the app calls as com.j.a.b_2 (no registry serves
 * it): speaks a received amount through Android's TextToSpeech. Only the members the app calls.
 */
package com.j.a;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public final class b_2 {
    private static b_2 instance;
    private final TextToSpeech speech;

    private b_2(Context context) {
        speech = new TextToSpeech(context.getApplicationContext(), null);
    }

    /** The one announcer of the process. */
    public static synchronized b_2 bu(Context context) {
        if (instance == null) {
            instance = new b_2(context);
        }
        return instance;
    }

    /**
     * Announces the amount of a payment received, after any announcement still playing. The flag
     * is passed on by the app as false; this stand-in gives it no meaning.
     */
    public void h(String amount, boolean flag) {
        speech.speak("收款" + amount + "元", TextToSpeech.QUEUE_ADD, null, "amount");
    }
}
