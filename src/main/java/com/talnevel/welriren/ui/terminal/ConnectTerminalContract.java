/*
 * Declares the two sides of the terminal connection screen: a presenter that scans for, connects
 * to and checks a POS terminal, and a view that only receives the connect result.
 */
package com.talnevel.welriren.ui.terminal;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.core.model.DeviceConfig;

public interface ConnectTerminalContract {

    public interface ConnectTerminalPresenter {
        void cancelConnect();

        void connectByAddress(String address);

        void connectBySn(String terminalSn);

        void connectDevice(DeviceConfig deviceConfig);

        void enableBluetooth();

        boolean isConnected();

        void startScan();

        void stopScan();
    }

    public interface ConnectTerminalView extends BaseView {
        void showConnectResult(boolean connected);
    }
}
