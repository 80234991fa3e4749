/*
 * Declares asynchronous terminal calls for a shop: listing types and type details, binding and
 * unbinding, loading the shop's own terminal and its activity info, and submitting text.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.ActivityInfoResponse;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.response.MyTerminalResponse;
import com.talnevel.welriren.data.response.TerminalTypeInfo;
import com.talnevel.welriren.data.response.TerminalTypeResponse;

public interface TerminalApi {
    void fetchTerminalTypes(String shopId, PosListener<TerminalTypeResponse> response);

    void fetchTerminalTypeInfo(String shopId, PosListener<TerminalTypeInfo> response);

    /**
     * Binding returns a typed BindTerminalResponse, whereas unbinding yields only a String.
     */
    void bindTerminal(String shopId, PosListener<BindTerminalResponse> response);

    void unbindTerminal(String shopId, PosListener<String> response);

    void fetchMyTerminal(String shopId, PosListener<MyTerminalResponse> response);

    void fetchActivityInfo(String shopId, PosListener<ActivityInfoResponse> response);

    /**
     * Like unbinding, this submission reports back a plain String.
     */
    void submitTerminalText(String shopId, PosListener<String> response);
}
