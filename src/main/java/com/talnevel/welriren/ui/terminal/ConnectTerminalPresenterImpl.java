/*
 * Forwards each connection command from the screen to one POS device model, which is created on
 * first use and then reused for the presenter's lifetime. Every call goes through the private
 * getter, so the model exists only after the first command. Only connectDevice reports back to the
 * view; the other commands give the view nothing, and isConnected answers directly.
 */
package com.talnevel.welriren.ui.terminal;

import android.content.Context;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.welriren.data.api.PosConnectionApi;
import com.talnevel.welriren.global.WelriRenApplication;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ConnectTerminalPresenterImpl extends BasePresenter<ConnectTerminalContract.ConnectTerminalView, UenBaseActivity> implements ConnectTerminalContract.ConnectTerminalPresenter {

    private final Lazy posCommunicationModel;

    private final Context context;

    public ConnectTerminalPresenterImpl(ConnectTerminalContract.ConnectTerminalView view, UenBaseActivity activity) {
        super(view, activity);
        // The shared factory builds the model only when getValue is first called, and the default
        // Kotlin lazy mode guards that first creation across threads.
        this.posCommunicationModel = LazyKt.lazy(DeviceModelFactory.INSTANCE);
        // The model's SDK calls receive the application context, not the activity.
        this.context = WelriRenApplication.getInstance().getApplicationContext();
    }

    @Override
    public void connectDevice(DeviceConfig deviceConfig) {
        // A terminal that is already connected is reported as success without a second connectPos
        // call; otherwise the view is shown the boolean that connectPos returns when given the
        // application-wide listener.
        if (!getPosCommunicationModel().isPosConnected()) {
            PosConnectionApi posCommunicationModel = getPosCommunicationModel();
            Context context = this.context;
            boolean connected = posCommunicationModel.connectPos(context, deviceConfig, WelriRenApplication.getInstance().getPosCommunicationListener());
            ConnectTerminalContract.ConnectTerminalView view = getView();
            // The result is delivered only while a view is attached; with none, it is dropped.
            if (view != null) {
                view.showConnectResult(connected);
            }
        } else {
            ConnectTerminalContract.ConnectTerminalView view = getView();
            if (view != null) {
                view.showConnectResult(true);
            }
        }
    }

    @Override
    public void enableBluetooth() {
        PosConnectionApi posCommunicationModel = getPosCommunicationModel();
        Context context = this.context;
        posCommunicationModel.initPosSdk(context);
    }

    @Override
    public void startScan() {
        getPosCommunicationModel().startPosScan();
    }

    @Override
    public void connectBySn(String terminalSn) {
        PosConnectionApi posCommunicationModel = getPosCommunicationModel();
        Context context = this.context;
        posCommunicationModel.bindPosDevice(context, terminalSn);
    }

    @Override
    public void cancelConnect() {
        getPosCommunicationModel().stopPosScan();
    }

    @Override
    public void connectByAddress(String address) {
        getPosCommunicationModel().selectPosDevice(address);
    }

    @Override
    public boolean isConnected() {
        return getPosCommunicationModel().isPosReady();
    }

    @Override
    public void stopScan() {
        getPosCommunicationModel().disconnectPos();
    }

    private final PosConnectionApi getPosCommunicationModel() {
        return (PosConnectionApi) this.posCommunicationModel.getValue();
    }
}
