/*
 * Turns Bluetooth connect, disconnect and scan requests into events posted on the default
 * EventBus. Connection and scan results come back through one static BlueToothAPICallBack shared
 * by every instance. Constructing an instance creates and registers that handler once. setCallback
 * installs the listener, or unregisters the handler when given null. Connection state is read
 * straight from the ConnSession singleton rather than through the bus.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.oaf.apiv2.BlueToothOperateInterface;
import com.melvelia.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.org.scf4a.ConnSession;
import com.melvelia.org.scf4a.Event;

import de.greenrobot.event.EventBus;

public class BlueToothAPI implements BlueToothOperateInterface {


    /**
     * Static, so every instance and the static unRegister act on the same subscriber and the same
     * listener.
     */
    private static BlueToothAPICallBack blueToothAPICallBack = null;

    public BlueToothAPI(){
         if (blueToothAPICallBack==null){
            blueToothAPICallBack = new BlueToothAPICallBack();
        }
        if(!EventBus.getDefault().isRegistered(blueToothAPICallBack)){
            EventBus.getDefault().register(blueToothAPICallBack);
        }
    }
    public static void unRegister(){
        EventBus.getDefault().unregister(blueToothAPICallBack);
    }

    @Override
    public boolean requestBlueToothConnectedState() {
        return ConnSession.getInstance().isConnected();
    }

    @Override
    public void requestConnectBlueTooth(Event.ConnectType Type,String address,Event.ConnectMachine machine) {

        // The boolean is true only for BLE; any other type, null included, falls back to an SPP
        // connect.
        if (Event.ConnectType.BLE == Type){
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.BLE,true));
        }else if (Event.ConnectType.SPP == Type){
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.SPP,false));
        }else{
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.SPP,false));
        }

    }

    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType Type) {
        // Types other than BLE and SPP post nothing, and any exception thrown while posting is
        // dropped.
        try {
            if (Event.ConnectType.BLE == Type) {
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
            } else if (Event.ConnectType.SPP == Type) {
                EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
            }
        }catch (Exception e){

        }
    }

    @Override
    public void requestStartScannerBlueTooth() {
        EventBus.getDefault().post(new Event.StartScanner());
    }


    @Override
    public void requestStopScannerBlueTooth() {
        try {
            EventBus.getDefault().post(new Event.StopScanner());
        }catch (Exception e){

        }
    }

    public void setCallback(BlueToothOperateListener listener){
        // A null listener unregisters the shared handler, which stops event delivery for all
        // instances; a later non-null call registers it again.
        if(null == listener){
            unRegister();
        }else{
            blueToothAPICallBack.setCallback(listener);
            if(!EventBus.getDefault().isRegistered(blueToothAPICallBack)){
                EventBus.getDefault().register(blueToothAPICallBack);
            }
        }
    }

}
