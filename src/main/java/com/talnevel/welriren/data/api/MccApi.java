/*
 * Declares one asynchronous call that loads the MCC list for a shop through PosListener.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.MccResponse;

public interface MccApi {
    void fetchMccList(String shopId, PosListener<MccResponse> response);
}
