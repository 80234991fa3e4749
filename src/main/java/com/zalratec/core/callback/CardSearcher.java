/*
 * The card reader operations: open with a listener, search with key parameters, stop a search,
 * close and reset. CardReader2 implements them.
 */
package com.zalratec.core.callback;

import com.zalratec.core.callback.CardListener;
import com.pos.model.KeyRequest;

public interface CardSearcher {
    void open(CardListener listener);

    void searchCard(KeyRequest params);

    void stopSearch();

    void close();

    void resetDevice();
}
