/*
 * Eagerly built singleton that listens on the default EventBus for connection events and wires the
 * send and receive pipeline for whichever transport came up. A BLE init event puts the GATT writer
 * under WriteL1 and WriteL2, and an SPP init puts the stream writer there instead; either way the
 * pipeline objects are then unregistered and registered again. Static flags record the active
 * transport so the clear and reset requests reach the matching writer, and an auth-result event is
 * turned into a connected or disconnected event.
 */
package com.melvelia.oaf.datahub;

import android.bluetooth.BluetoothDevice;

import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.aio.BluetoothGattWriteL0;
import com.melvelia.oaf.datahub.aio.FieldLengthReadL1;
import com.melvelia.oaf.datahub.aio.OutputStreamWriteL0;
import com.melvelia.oaf.datahub.aio.WriteL1;
import com.melvelia.oaf.datahub.aio.WriteL2;
import com.melvelia.oaf.datahub.protocol.CmdMgr;
import com.melvelia.oaf.datahub.protocol.MPos;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.session.Session;
import com.melvelia.oaf.device.AuthInfo;
import com.melvelia.oaf.device.Status;
import com.melvelia.org.scf4a.Event;

import de.greenrobot.event.EventBus;

import rx.Observable;

import rx.functions.Action1;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * intro : main controller ...
 */

public class DatahubInit {
    /**
     * Created during class initialization, before the static block below runs, so init() registers
     * a non-null instance.
     */
    private static DatahubInit ourInstance = new DatahubInit();
    private BluetoothGattWriteL0 gattwriterl0;
    private D101Init d101init;
    private WriteL1 writerl1;
    private WriteL2 writerl2;
    private FieldLengthReadL1 readl1;
    private Session session;
    private MPos mPos;
    private OutputStreamWriteL0 outputStreamWriteL0;
    private PackageUtils packageUtils;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Milliseconds between finishing the BLE wiring and sending the auth command for machine type
     * 1.
     */
    private static final int AUTH_DELAY = 100;
    /**
     * The BLE and SPP init handlers set these as a pair, so at most one is true; before any init
     * both are false and the request methods send nothing.
     */
    private static boolean is_spp_connected = false;
    private static boolean is_ble_connected = false;

    private DatahubInit() {
        gattwriterl0 = new BluetoothGattWriteL0();
        writerl1 = new WriteL1();
        writerl2 = new WriteL2();
        readl1 = new FieldLengthReadL1();
        session = new Session();
        mPos = new MPos();
        outputStreamWriteL0 = new OutputStreamWriteL0();
        packageUtils = new PackageUtils();
        // Session shares this PackageUtils instance, so the M2 protocol setting made on SPP init
        // is seen through it as well.
        session.setPackageUtils(packageUtils);
    }

    public static DatahubInit getInstance() {
        return ourInstance;
    }

    static {
        // Runs once at class load; init() is private and called only here, so after uninit() this
        // instance receives no more events.
        init();
    }

    private static void init() {
        if (!EventBus.getDefault().isRegistered(ourInstance)) {
            EventBus.getDefault().register(ourInstance);
        }
    }

    /**
     * Reads mBluetoothDevice, which only the BLE init handler sets and only for machine type 1,
     * the same case that sends the auth command.
     */
    public void onEventMainThread(AuthInfo info) {

        String address = mBluetoothDevice.getAddress();
        if (info.getStatus() == Status.OK) {
            LogUtils.debug("Auth OK");
            EventBus.getDefault().post(new Event.BTConnected(mBluetoothDevice.getName(), address));
        } else {
            EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
            LogUtils.error("Auth FAIL");
        }
    }


    /**
     * Order matters: the GATT writer is configured before it is chained under WriteL1 and WriteL2,
     * and the unregister-then-register pair leaves each pipeline object registered exactly once
     * and adds the new D101Init.
     */
    public void onEventMainThread(Event.BLEInit init) {
        is_spp_connected = false;
        is_ble_connected = true;
        session.reSetMpos();
        // A fresh D101Init for each BLE connection, so its GattRSSI wraps this connection's gatt.
        d101init = new D101Init();
        LogUtils.error("connected to machine = {}", init.getConnectedMachine() + "");
        if (1 == init.getConnectedMachine()) {
            d101init.initD101ota(init.getBluetoothGatt());
        }
        d101init.setRssi(init);
        session.setRssi(d101init.getRssi());
        gattwriterl0.setBluetoothGatt(init.getBluetoothGatt());
        gattwriterl0.setWriteChara(init.getWriteChara());
        gattwriterl0.setIsD101Connect(init.getConnectedMachine());
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);
        // true marks the GATT transport; the SPP handler passes false.
        writerl2.setConnectionType(true);
        unregDatahub();
        regDatahub();
        if (1 == init.getConnectedMachine()) {
            mBluetoothDevice = init.getDevice();
            final String devAddr = mBluetoothDevice.getAddress();
            // Observable.timer emits on an Rx scheduler, not the main thread; devAddr is captured
            // now so the delayed call does not read mBluetoothDevice later.
            Observable.timer(AUTH_DELAY, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    CmdMgr.getInstance().auth(devAddr);
                }
            });
        }
    }


    /**
     * Only tears down the pipeline; the singleton itself stays registered to receive the next init
     * event.
     */
    public void onEventMainThread(Event.Disconnected disconnected) {
        unregDatahub();
    }

    /**
     * SPP counterpart of the BLE handler: switches the shared PackageUtils to protocol M2, puts
     * the stream writer under WriteL1 and marks the connection as non-GATT, with no auth command
     * on this path.
     */
    public void onEventMainThread(Event.SPPInitOutStream stream) {
        is_spp_connected = true;
        is_ble_connected = false;
        session.reSetMpos();
        packageUtils.setProtocolVersion(PackageUtils.ProtocolType.M2);
        outputStreamWriteL0.setOut(stream.getOutStream());
        writerl1.setL0(outputStreamWriteL0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(false);
        unregDatahub();
        regDatahub();
    }

    /**
     * EventBus rejects registering the same subscriber twice, hence each isRegistered check.
     */
    public void regDatahub() {
        if (!EventBus.getDefault().isRegistered(writerl1)) {
            EventBus.getDefault().register(writerl1);
        }
        if (!EventBus.getDefault().isRegistered(writerl2)) {
            EventBus.getDefault().register(writerl2);
        }
        if (!EventBus.getDefault().isRegistered(readl1)) {
            EventBus.getDefault().register(readl1);
        }
        if (!EventBus.getDefault().isRegistered(session)) {
            EventBus.getDefault().register(session);
        }
        if (!EventBus.getDefault().isRegistered(mPos)) {
            EventBus.getDefault().register(mPos);
        }
        // d101init exists only after a BLE init, so a session that only ever used SPP skips it.
        if (null != d101init) {
            if (!EventBus.getDefault().isRegistered(d101init)) {
                EventBus.getDefault().register(d101init);
            }
        }
    }

    /**
     * BLE is checked first; with neither flag set nothing is sent.
     */
    public void requestClearKey() {
        if (is_ble_connected && gattwriterl0 != null)
            gattwriterl0.clearKey();
        else if (is_spp_connected && outputStreamWriteL0 != null)
            outputStreamWriteL0.clearKey();
    }

    public void requestClearSN() {
        if (is_ble_connected && gattwriterl0 != null) {
            gattwriterl0.clearSN();
        } else if (is_spp_connected && outputStreamWriteL0 != null) {
            outputStreamWriteL0.clearSN();
        }
    }

    /**
     * The chosen writer acts only when the first two bytes of dataBytes match
     * CMD_MANAGE_CLOSEDEVICE.
     */
    public void requestResetMpos(byte[] dataBytes) {
        if (is_ble_connected && gattwriterl0 != null) {
            gattwriterl0.resetMpos(dataBytes);
        } else if (is_spp_connected && outputStreamWriteL0 != null) {
            outputStreamWriteL0.resetMpos(dataBytes);
        }
    }

    /**
     * Undoes the class-load registration only; the pipeline objects stay registered until
     * unregDatahub runs.
     */
    public void uninit() {
        if (EventBus.getDefault().isRegistered(ourInstance)) {
            EventBus.getDefault().unregister(ourInstance);
        }
    }

    public void unregDatahub() {
        if (EventBus.getDefault().isRegistered(writerl1)) {
            EventBus.getDefault().unregister(writerl1);
        }
        if (EventBus.getDefault().isRegistered(writerl2)) {
            EventBus.getDefault().unregister(writerl2);
        }
        if (EventBus.getDefault().isRegistered(readl1)) {
            EventBus.getDefault().unregister(readl1);
        }
        if (EventBus.getDefault().isRegistered(session)) {
            EventBus.getDefault().unregister(session);
        }
        if (EventBus.getDefault().isRegistered(mPos)) {
            EventBus.getDefault().unregister(mPos);
        }
        if (null != d101init)
            EventBus.getDefault().unregister(d101init);
    }

}
