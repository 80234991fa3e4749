/*
 * Receives Bluetooth connection and scan events from the EventBus on the main thread and forwards
 * them to the listener set by setCallback. Until a listener is set, events are dropped. Connecting
 * events are always ignored.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.org.scf4a.Event;

public class BlueToothAPICallBack {
    private BlueToothOperateListener callback = null;
    public BlueToothAPICallBack() {
    }

    public void onEventMainThread(Event.BTConnected connected){
        if(callback!= null){
            callback.onReceiveDeviceConnected();
        }
    }

    public void onEventMainThread(Event.BackScanResult result){
        if(callback!= null){
            callback.onReceiveDiscoveredDevice(result.getDevice());
        }
    }

    public void onEventMainThread(Event.Disconnected Disconnected){
        if(callback!= null){
            callback.onReceiveDeviceDisConnected();
        }
    }
    public void onEventMainThread(Event.Connecting connecting){
    }

    public void setCallback(BlueToothOperateListener callback){
        this.callback = callback;
    }
}
