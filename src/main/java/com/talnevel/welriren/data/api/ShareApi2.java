/*
 * Declares one asynchronous call that loads a shop's share information through PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ShareResponse;

public interface ShareApi2 {
    void fetchShareInfo(String shopId, PosListener<ShareResponse> response);
}
