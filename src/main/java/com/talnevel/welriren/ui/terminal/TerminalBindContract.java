/*
 * Declares the terminal binding screen. The presenter loads terminal types and binds a terminal
 * from a prepared parameter string, and the view shows the type list and the bind outcome.
 */
package com.talnevel.welriren.ui.terminal;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.response.TerminalTypeResponse;

public interface TerminalBindContract {

    public interface TerminalBindPresenter {
        void bindTerminal(String params, String devId);

        void loadTerminalType(String params);
    }

    public interface TerminalBindView extends BaseView {
        void bindTerminalResult(boolean success, BindTerminalResponse response, String message);

        void showTerminalType(TerminalTypeResponse imeiResponse);

        public static final class DefaultImpls {
            // Replaces the arguments flagged in the mask with their default value (null).
            public static void bindTerminalResult$default(TerminalBindView view, boolean success, BindTerminalResponse response, String message, int mask, Object handler) {
                // A non-null handler means a super call, which this helper cannot serve.
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bindTerminalResult");
                }
                // Bit 2 clears the response and bit 4 clears the message; success has no default.
                // Mask 4 keeps the response and nulls the message, and mask 2 does the opposite.
                if ((mask & 2) != 0) {
                    response = (BindTerminalResponse) null;
                }
                if ((mask & 4) != 0) {
                    message = (String) null;
                }
                view.bindTerminalResult(success, response, message);
            }
        }
    }
}
