/*
 * Maps each DeviceModel to the DeviceAdapter class that drives it and builds a new adapter on
 * every call, with several models sharing one class. The adapter comes back uninitialised, so
 * callers must call init on it before using any other method.
 */
package com.talnevel.core.adapter;

import com.talnevel.core.model.DeviceModel;
import com.talnevel.device.adapter.BasicPosAdapter;
import com.talnevel.device.adapter.BbposAdapter;
import com.talnevel.device.adapter.DaTrendAdapter;
import com.talnevel.device.adapter.ZaldaLiaPosAdapter;
import com.talnevel.device.adapter.I21BPosAdapter;
import com.talnevel.device.adapter.JhlPosAdapter;
import com.talnevel.device.adapter.KoolPosAdapter;
import com.talnevel.device.adapter.MfPosAdapter;
import com.talnevel.device.adapter.NewLandPosAdapter;
import com.talnevel.device.adapter.TyPosAdapter;
import com.talnevel.device.adapter.UPosAdapter;
import com.talnevel.device.adapter.WellPayAdapter;
import com.talnevel.device.adapter.XgdPosAdapter;
import com.talnevel.device.adapter.XinChenPosAdapter;

public class AdapterFactory {

    /**
     * Every current DeviceModel constant has a case, for example MP46 yields a TyPosAdapter and
     * HM30 a WellPayAdapter. A constant added to the enum without a case returns null, and a null
     * model throws NullPointerException at the switch.
     */
    public static DeviceAdapter create(DeviceModel model) {
        DeviceAdapter adapter = null;
        switch (model) {
            case TY711:
            case MP36:
            case MP46:
            case SR50F:
            case QR10:
                adapter = new TyPosAdapter();
                break;
            case P27:
            case P84:
                adapter = new ZaldaLiaPosAdapter();
                break;
            // M60_A gets the same JhlPosAdapter as A80, M60 and HM600 below, only in a separate
            // case.
            case M60_A:
                adapter = new JhlPosAdapter();
                break;
            case I21B:
                adapter = new I21BPosAdapter();
                break;
            case A80:
            case M60:
            case HM600:
                adapter = new JhlPosAdapter();
                break;
            case UPOS:
                adapter = new UPosAdapter();
                break;
            case BBPOS_M188:
            case BBPOS_M368:
            case BBPOS_M380:
                adapter = new BbposAdapter();
                break;
            case ITRONAUDIO:
                adapter = new BasicPosAdapter();
                break;
            case MP60:
            case MP63:
                adapter = new MfPosAdapter();
                break;
            case BC003:
            case F80:
                adapter = new XinChenPosAdapter();
                break;
            case HM30:
                adapter = new WellPayAdapter();
                break;
            case ME30:
            case ME32:
                adapter = new NewLandPosAdapter();
                break;
            case M2:
            case M5:
                adapter = new DaTrendAdapter();
                break;
            case K205:
                adapter = new XgdPosAdapter();
                break;
            case KS01:
                adapter = new KoolPosAdapter();
                break;
        }
        return adapter;
    }
}
