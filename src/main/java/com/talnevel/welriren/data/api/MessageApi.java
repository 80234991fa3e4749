/*
 * Declares message calls for a shop: loading the list, loading the total and marking messages
 * read, each asynchronous through a PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.MessageResponse;
import com.talnevel.welriren.data.response.MessageTotalResponse;

public interface MessageApi {
    void fetchMessages(String shopId, PosListener<MessageResponse> response);

    void fetchMessageTotal(String shopId, PosListener<MessageTotalResponse> response);

    /**
     * Marking read yields only a String result.
     */
    void markMessageRead(String shopId, PosListener<String> response);
}
