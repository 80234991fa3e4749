package com.melvelia.oaf.datahub.session;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.aio.GattRSSI;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;
import com.melvelia.oaf.datahub.protocol.RespondData;
import com.melvelia.org.scf4a.EventRead;
import com.melvelia.org.scf4a.EventWrite;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * One command at a time with the reader: a RequestData is framed (PackageUtils) and written; the
 * reader's response frame, once its LRC checks, comes back as RespondData. A request that gets no
 * good response within its time comes back as a RespondData with no data and respond code "06".
 */
public class Session {

    private static final byte MODE_INSTRUCTION = 0x00;
    private static final byte[] RESPOND_TIMEOUT = {'0', '6'};

    private PackageUtils packageUtils;
    private GattRSSI rssi;
    private RequestData pending;
    private final Timer timer = new Timer("session timeout", true);
    private TimerTask timeout;

    public void setPackageUtils(PackageUtils packageUtils) {
        this.packageUtils = packageUtils;
    }

    public void setRssi(GattRSSI rssi) {
        this.rssi = rssi;
    }

    /** drops the command under way, as a new link starts */
    public synchronized void reSetMpos() {
        pending = null;
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    public void onEventBackgroundThread(final RequestData request) {
        byte[] params = request.getParams() == null ? new byte[0] : request.getParams();
        byte[] frame = packageUtils.genRequestData(MODE_INSTRUCTION, request.getInstruction(), params);
        synchronized (this) {
            reSetMpos();
            pending = request;
            timeout = new TimerTask() {
                @Override
                public void run() {
                    if (finish(request)) {
                        LogUtils.error("no response to {}", ByteUtils.byteArray2HexString(request.getInstruction()));
                        EventBus.getDefault().post(new RespondData(request.getInstruction(), new byte[0], RESPOND_TIMEOUT));
                    }
                }
            };
            timer.schedule(timeout, request.getInsovertime());
        }
        EventBus.getDefault().post(new EventWrite.Data2Write(frame, EventWrite.TYPE.Data));
    }

    public void onEventBackgroundThread(EventRead.L1ReadDone read) {
        byte[] frame = read.getData();
        if (frame == null || frame.length < 10 || !packageUtils.verifyFrame_new(frame)) {
            LogUtils.error("bad frame dropped: {}", ByteUtils.byteArray2HexString(frame));
            return;
        }
        if (frame[4] != PackageUtils.MESSAGETYPE_RESPONSE) {
            return;
        }
        byte[] instruction = {frame[5], frame[6]};
        RequestData request = pending;
        if (request != null && instruction[0] == request.getInstruction()[0]
                && instruction[1] == request.getInstruction()[1]) {
            finish(request);
        }
        EventBus.getDefault().post(new RespondData(instruction, packageUtils.extractRespondData(frame),
                packageUtils.extractRespondcode(frame)));
    }

    private synchronized boolean finish(RequestData request) {
        if (pending != request) {
            return false;
        }
        reSetMpos();
        return true;
    }
}
