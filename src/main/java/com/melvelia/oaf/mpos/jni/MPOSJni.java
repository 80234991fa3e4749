/*
 * Connects the libpboc fetchdata events to the card API on EventBus background threads. ApduSend
 * and IcTrackRequest events become CardAPI calls. The resulting ApduResult and IcTrackInfo events
 * are answered with ApduRecv and IcTrackResponse events. One eagerly built instance is used; it
 * handles nothing until init registers it, and uninit removes it.
 */
package com.melvelia.oaf.mpos.jni;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.device.Status;
import com.melvelia.libpboc.fetchdata.ApduRecv;
import com.melvelia.libpboc.fetchdata.ApduSend;
import com.melvelia.libpboc.fetchdata.IcTrackRequest;
import com.melvelia.libpboc.fetchdata.IcTrackResponse;
import com.melvelia.oaf.apiv2.APIProxy;
import com.melvelia.oaf.apiv2.RequestCardInterface;
import com.melvelia.oaf.card.ApduResult;
import com.melvelia.oaf.card.IcTrackInfo;
import com.melvelia.oaf.mpos.CardAPI;

import de.greenrobot.event.EventBus;

import rx.subjects.BehaviorSubject;

import java.util.Arrays;

public class MPOSJni {
    private static MPOSJni ourInstance = new MPOSJni();

    public static BehaviorSubject<LocalEvent> subject;
    private RequestCardInterface cardInterface = null;


    public static MPOSJni getInstance() {
        return ourInstance;
    }

    public static String jniICApduResponseData = "";
    public static String jniICATRResponseData = "";

    static {
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");
        System.loadLibrary("btreader");
    }



    private enum LocalEvent {
        OK, FAIL, END,
    }

    /**
     * The handlers later cast this interface to CardAPI, so any other implementation makes them
     * throw ClassCastException.
     */
    private MPOSJni() {
        cardInterface = APIProxy.getCard();
    }

    public void init() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    public void onEventBackgroundThread(ApduSend _apdu) {
        LogUtils.debug("MPOSJni ApduSend");

        // seperate cla from apdu
        byte[] apduFull = ByteUtils.hexString2ByteArray(_apdu.getApduData());
        // Hex "0084000008" splits into 00 84 here and 00 00 08 below. An APDU shorter than two
        // bytes makes copyOfRange throw.
        byte[] cla = Arrays.copyOf(apduFull,2);
        //seperate data & Le from apdu
        byte[] dataLe = Arrays.copyOfRange(apduFull,2, apduFull.length);

        ((CardAPI)cardInterface).requestSendApduEx(0, dataLe, dataLe.length,
                cla, cla.length);
    }

    public void onEventBackgroundThread(IcTrackRequest _itr) {
        LogUtils.debug("MPOSJni IcTrackRequest");
        ((CardAPI) cardInterface).requestIcTrack();
    }


    /**
     * Every ApduResult produces exactly one ApduRecv, carrying either the hex response or
     * Status.ERROR.
     */
    public void onEventBackgroundThread(ApduResult _ar) {
        if (_ar.hasSuccess()) {
            LogUtils.debug("APDU OK.");
            ApduRecv _ai = new ApduRecv(ByteUtils.byteArray2HexString(_ar.getRespondData()));
            EventBus.getDefault().post(_ai);
        } else {
            LogUtils.debug("APDU FAIL.");
            EventBus.getDefault().post(new ApduRecv(Status.ERROR));
        }
    }


    /**
     * Every IcTrackInfo produces exactly one IcTrackResponse: either the parsed track, or one
     * built from Status.ERROR.
     */
    public void onEventBackgroundThread(IcTrackInfo _iti) {
        if (_iti.hasSuccess()) {
            IcTrackResponse itr = new IcTrackResponse(_iti.getTrack());
            LogUtils.debug("IcTrackRequest sucess");
            // a "0000" track response is reported as a failure
            if (itr.getRespondData().equals("0000")) {
                EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
            } else {
                EventBus.getDefault().post(itr);
            }
        } else {
            LogUtils.debug("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
        }

    }


    public void uninit() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

}
