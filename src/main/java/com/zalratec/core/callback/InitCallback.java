/*
 * Has a single method, so a lambda can implement it to receive the text.
 */
package com.zalratec.core.callback;

/** The reader's device information, as text. */
public interface InitCallback {
    void onInfo(String info);
}
