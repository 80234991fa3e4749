/*
 * Sends a byte payload to the lower writer in chunks of L1_PACK_SIZE bytes and waits for an
 * acknowledgement before each next chunk. A Data2Write event stores the payload and creates a
 * fresh BehaviorSubject whose initial START writes the first chunk. Each L1WriteDone either emits
 * NEXT for the following chunk or completes the subject, which posts L2WriteDone. L1WriteFail ends
 * the transfer with L2WriteFail, while CancelWrite or a newer Data2Write ends it silently. The
 * handlers share offset, data and subject, so only one transfer runs at a time.
 */
package com.melvelia.oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import java.util.Arrays;

public class WriteL2 {
    public static int prefix = 2;
    private BehaviorSubject<LocalEvent> subject;

    private EventWrite.TYPE type;

    private int step;

    private WriteL1 l1;

    private int count = 0;

    private int offset = 0;

    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    public WriteL2() {
        subject = BehaviorSubject.create(LocalEvent.START);
    }


    /**
     * Static, so setConnectionType changes it for every instance; a change during a transfer moves
     * the later chunk boundaries.
     */
    public static int L1_PACK_SIZE = 20;
    private byte[] data;
    /**
     * Writes bytes from offset up to offset+L1_PACK_SIZE, clipped to the end; with 45 bytes and
     * size 20 the chunks are 0-20, 20-40 and 40-45.
     */
    private void doWrite() {
        int begin = offset;
        int end = begin + L1_PACK_SIZE;
        if (end > data.length) {
             end = data.length;
        }
        LogUtils.debug("[{}-{}]. write pack:{}",prefix, step++,count);
        byte[] ndata = Arrays.copyOfRange(data, begin, end);
        l1.write(ndata);
    }
    private void write(byte[] data) {
        // Ends the previous transfer before the counters are reset; its error handler ignores
        // OperationCanceledException, so no L2WriteFail is posted for it.
        subject.onError(new OperationCanceledException("NewWrite"));
        doInit();
        this.data = data;
        LogUtils.debug("[{}-{}]. set write data:{}",prefix, step++,Arrays.toString(data));
        subject = BehaviorSubject.create(LocalEvent.START);
        // Subscribing to a BehaviorSubject replays START at once, so the first chunk is written
        // inside this call, after offset was reset to 0.
        subject.asObservable().subscribe(new Action1<LocalEvent>() {
            @Override
            public void call(LocalEvent localEvent) {
                    doWrite();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if( throwable instanceof OperationCanceledException) {
                    return;
                }

                EventBus.getDefault().post(new EventWrite.L2WriteFail());
            }
        }, new Action0() {
            @Override
            public void call(){
                EventBus.getDefault().post(new EventWrite.L2WriteDone(type));
            }
        });
    }

    public void onEventBackgroundThread(EventWrite.Data2Write data) {
        type=data.type;
        LogUtils.debug("110-->event.type:"+ data.type+"||event.data:"+ ByteUtils.byteArray2HexString(data.data));
        write(data.data);
    }

    public void onEventBackgroundThread(EventWrite.L1WriteDone event) {
        // Ignores acknowledgements once the transfer has finished, failed or been cancelled.
        if( subject.hasCompleted() || subject.hasThrowable() ) {
            return;
        }

        // Completes when the acknowledged chunk reached the end; with exactly 40 bytes and size
        // 20, 20+20>=40 completes without an empty third chunk.
        if( offset + L1_PACK_SIZE >= data.length ) {
            subject.onCompleted();
        } else {
            count++;
            offset += L1_PACK_SIZE;
            subject.onNext(LocalEvent.NEXT);
        }
    }

    public void onEventBackgroundThread(EventWrite.L1WriteFail event) {
        subject.onError(new RuntimeException("L1WriteFail"));
    }

    public void onEventBackgroundThread(EventWrite.CancelWrite event) {
        subject.onError(new OperationCanceledException("CancelWrite"));
    }

    public void setL1(WriteL1 writer) {
        this.l1 = writer;
    }

    public void setConnectionType(boolean useshort) {
        L1_PACK_SIZE = useshort?20:270;
    }


    private enum LocalEvent {
        START,
        NEXT,
    }
}
