/*
 * Runs an EMV transaction only to read account data, and turns the controller's asynchronous
 * callbacks into one blocking call. getAccountInfo builds a controller through the subclass's
 * createController with a private listener and starts a zero-amount transaction. It then waits on
 * that listener until a finish, error or fallback callback arrives or the timeout passes. The
 * module also holds the online PIN configuration that transactions read when they start, and
 * answers tag lookups from a shared packager.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.math.BigDecimal;
import java.util.Set;

public abstract class AbstractEmvModule extends AbstractModule implements EmvModule {
    static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();
    /**
     * Each getAccountInfo call gets its own instance. The callback threads write finished, done,
     * error and cardInfo under lock, and the waiting caller reads them after awaitResult returns.
     */
    private class SyncEmvListener implements EmvControllerListener {

        private boolean finished = false;
        private boolean done = false;
        private Throwable error;
        private Object lock = new Object();
        private EmvCardInfo cardInfo;

        /**
         * Returns after the timeout even without a result. A result reported before the wait
         * starts is seen at once.
         */
        void awaitResult() throws InterruptedException {
            synchronized (lock) {
                // Each wait uses the time left to a fixed deadline, so an early or spurious wakeup
                // does not restart the full ACCOUNT_TIMEOUT_MS. For example, if it is woken after
                // 10000 ms with done still false, the next wait is about 38000 ms.
                long deadline = System.currentTimeMillis() + ACCOUNT_TIMEOUT_MS;
                long remaining = ACCOUNT_TIMEOUT_MS;
                while (!done && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo context) {

        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo transInfo) {

        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo transInfo) {

        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo context) {
            synchronized (lock) {
                // finished holds the reported outcome, so onEmvFinished(false) sets done but
                // leaves finished false and error null, which getAccountInfo answers with null.
                finished = success;
                done = true;
                cardInfo = new EmvCardInfo(context.getCardNo(), context.getInterface_device_serial_number(), context.getCardSequenceNumber(), context.getCardExpirationDate());
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e) {
            synchronized (lock) {
                error = e;
                done = true;
                lock.notify();
            }
        }

        @Override
        public void onFallback(EmvTransInfo context) {
            synchronized (lock) {
                // A fallback is turned into an error, so getAccountInfo throws it instead of
                // returning card data.
                error = new EmvTransferException("transfer to fallback");
                done = true;
                lock.notify();
            }
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo context) {
            // Confirms at once, so steps that pause for a transfer confirmation go on without user
            // input.
            emvTransController.transferConfirm(true);
        }

    }


    public AbstractEmvModule(AbstractDevice moduleManager) {
        super(moduleManager);
    }


    /**
     * Upper bound, in milliseconds, on how long getAccountInfo blocks waiting for a callback.
     */
    protected static final int ACCOUNT_TIMEOUT_MS = 48000;

    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> tags) {
        boolean fallbackFlag = false;
        final SyncEmvListener syncEmvListener = new SyncEmvListener();
        EmvTransController controller = createController(syncEmvListener);
        // A zero amount with no cashback makes startEmv take its branch with transaction type 0
        // and no other amount.
        controller.startEmv(new BigDecimal("0.00"), null, fallbackFlag);
        // An interrupt ends the wait early, and the outcome is then read as it stands.
        try {
            syncEmvListener.awaitResult();
        } catch (InterruptedException e) {
        }
        // On success the card data is returned. An EmvTransferException error is rethrown as is
        // and any other error is wrapped. A timeout, or a failed finish without an error, returns
        // null.
        if (syncEmvListener.finished) {
            return syncEmvListener.cardInfo;
        } else {
            if (syncEmvListener.error != null) {
                if (!(syncEmvListener.error instanceof EmvTransferException)) {
                    throw new EmvTransferException("failed to get acct info!", syncEmvListener.error);
                } else {
                    throw (EmvTransferException) syncEmvListener.error;
                }
            }
        }
        return null;
    }

    @Override
    public void initEmvModule(Context context) {

    }

    protected abstract EmvTransController createController(EmvControllerListener emvControllerListener);


    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        return PACKAGER.getSupportTagMapping().get(tag);
    }

    /**
     * Volatile because it may be set and read from different threads. Each transaction reads it
     * once while preparing, so a later change does not affect a transaction already started.
     */
    private volatile OnlinePinConfig onlinePinConfig;

    OnlinePinConfig getPinConfig() {
        return onlinePinConfig;
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig pinConfig) {
        this.onlinePinConfig = pinConfig;
    }
}
