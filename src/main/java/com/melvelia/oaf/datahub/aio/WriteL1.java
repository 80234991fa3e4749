/*
 * Sends one frame through the lower writer with a timeout and at most three attempts. write stores
 * the frame in l0 and builds a fresh BehaviorSubject whose initial START triggers the first
 * l0.write(). Each L0WriteFail emits NEXT, which resends, and L0WriteDone completes the subject
 * and posts L1WriteDone. If three failures pile up, or 2000 ms pass without a new emission, the
 * error handler posts L1WriteFail.
 */
package com.melvelia.oaf.datahub.aio;

import com.melvelia.common.LogUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class WriteL1 {
    private static final long WRITE_TIMEOUT = 2000;
    private static final int TRY_TIMES = 3;
    private WriteL0 l0;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);
    private int hastry;
    private int step;

    public static int prefix = 1;

    private enum LocalEvent {
        START, NEXT;
    }

    public void setL0(WriteL0 l0) {
        this.l0 = l0;
    }

    public void write(byte[] frame) {
        doInit();
        LogUtils.debug("[{}-{}]. set write data:{}", prefix, step++, Arrays.toString(frame));
        l0.setData(frame);
        doWrite();
    }

    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        subject = BehaviorSubject.create(LocalEvent.START);
        subject.asObservable().timeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS).subscribe(new Action1<LocalEvent>() {
            @Override
            public void call(LocalEvent event) {
                l0.write();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                EventBus.getDefault().post(new EventWrite.L1WriteFail());
            }
        });
    }

    public void onEventBackgroundThread(EventWrite.L0WriteDone event) {
        subject.onCompleted();
        EventBus.getDefault().post(new EventWrite.L1WriteDone());
    }

    /**
     * Example: three failures in a row give hastry 1 and 2, each followed by a resend, and then 3,
     * which raises the error, so a frame is written at most three times.
     */
    public void onEventBackgroundThread(EventWrite.L0WriteFail event) {
        hastry++;
        if (hastry >= TRY_TIMES) {
            subject.onError(new RuntimeException("had tried 3 times"));
        } else subject.onNext(LocalEvent.NEXT);
    }

}
