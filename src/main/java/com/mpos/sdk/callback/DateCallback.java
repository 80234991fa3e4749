/*
 * A single callback; a failed read arrives as a null argument rather than through its own method.
 */
package com.mpos.sdk.callback;

/** The reader's clock as "yyyy-MM-dd HH:mm:ss", or null when it can't be read. */
public interface DateCallback {
    void onDateTime(String dateTime);
}
