/*
 * Provides the EMV module variant that reports COMMON_ME11EMV. It sends the same AID, CA public
 * key, terminal parameter and transaction requests as CommonEmvModule, but with a 60-second
 * timeout and its own packager. getEmvTransController and getAccountInfo both give the owning
 * device to an EmvTransactionFlow. getAccountInfo also makes that callback-driven flow blocking: a
 * private listener waits until it receives card data or an error, or until the timeout ends the
 * wait. The online PIN config is only stored here and read back through getOnlinePinConfig.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.me.emv.data.AidOperation;
import com.newland.me.emv.data.CapkOperation;
import com.newland.me.emv.data.SecondIssuance;
import com.newland.me.emv.data.TerminalConfigRequest;
import com.newland.me.emv.data.TransEndRequest;
import com.newland.me.emv.data.TransInfoRequest;
import com.newland.me.emv.data.TransTagsRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Module that drives the reader's EMV kernel through the owning device. Each operation sends one
 * request through send or sendWithTimeout. Boolean-returning methods report any exception as
 * false and drop its cause.
 */
public class Me11EmvModule extends AbstractModule implements EmvModule {
    /**
     * Built once when the class loads and shared by all instances. It is used only to resolve
     * supported tag references.
     */
    private static final EmvPackager packager = ISOUtils.newEmvPackager();
    /**
     * volatile, so a value stored by setOnlinePinConfig is visible to a thread that later reads it
     * through getOnlinePinConfig.
     */
    private volatile OnlinePinConfig onlinePinConfig;
    /**
     * Applies only to the transaction, second-issuance and tag-fetch requests below; the other
     * requests use the default timeout of send(...).
     */
    private static final int timeoutSeconds = 60;

    public Me11EmvModule(AbstractDevice sec) {
        super(sec);
    }

    /**
     * 编码需要的标签
     * @param tags 标签集合
     */
    static byte[] encodeTags(Set<Integer> tags) {
        // Appends each tag's bytes in set iteration order, the same encoding as
        // CommonEmvModule.encodeTags. An empty set gives an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Integer t : tags) {
            byte[] tagbuf = ISOUtils.intToBytes(t, true);
            try {
                out.write(tagbuf);
            } catch (IOException e) {
                throw new DeviceRTException(-100, "init trans context required tag failed!");
            }
        }
        return out.toByteArray();
    }

    EmvTransInfo runTransaction(EmvTransData transData, EmvTransInfo transInfo) {
        // Waits up to 60 seconds for the transaction reply and unpacks it into the caller's
        // transInfo.
        return ((TransInfoRequest.TransInfoResult) sendWithTimeout(new TransInfoRequest(transData), timeoutSeconds, TimeUnit.SECONDS)).unpackTransInfo(transInfo);
    }

    EmvTransInfo runSecondIssuance(SecondIssuanceRequest issuanceRequest, EmvTransInfo transInfo) {
        return ((SecondIssuance.SecondIssuanceResult)sendWithTimeout(new SecondIssuance(issuanceRequest), timeoutSeconds, TimeUnit.SECONDS)).unpackTransInfo(transInfo);
    }

    EmvTransInfo fetchTransferInfo(Set<Integer> tags) {
        // Builds a new set from the caller's tags and EmvTransInfo's relative tags, so the
        // argument is left unchanged and each tag is encoded once.
        Set<Integer> _tags = new HashSet<Integer>();
        _tags.addAll(tags);
        _tags.addAll(new EmvTransInfo().getRelativeTags());
        return ((TransTagsRequest.CardInfoResult)sendWithTimeout(new TransTagsRequest(encodeTags(_tags)), timeoutSeconds, TimeUnit.SECONDS)).unpackTransInfo(null);
    }

    OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    void sendFlag(boolean flag) {
        // Uses the default timeout of send(...), not timeoutSeconds.
        send(new TransEndRequest(flag));
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_ME11EMV;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void initEmvModule(Context acitivity) {
    }


    @Override
    public boolean addAID(AIDConfig aidConfig) {
        try {
            send(AidOperation.addAid(aidConfig));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addAIDWithDataSource(byte[] data) {
        try {
            send(AidOperation.addAid(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKey(byte[] provisionData, CAPublicKey caPublicKey) {
        try {
            send(CapkOperation.addCapkWithKey(provisionData, caPublicKey));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(byte[] data) {
        try {
            send(CapkOperation.addCapkRaw(data));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    EmvCardInfo fetchCardInfo(Set<Integer> tags) {
        Set<Integer> _tags = new HashSet<Integer>();
        _tags.addAll(tags);
        // Adds EmvCardInfo's relative tags, so the fields the card info needs are always requested
        // along with the caller's.
        _tags.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
        return ((TransTagsRequest.CardInfoResult)sendWithTimeout(new TransTagsRequest(encodeTags(_tags)), timeoutSeconds, TimeUnit.SECONDS)).unpackCardInfo();
    }

    @Override
    public boolean clearAllAID() {
        try {
            send(AidOperation.clearAll());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean clearAllCAPublicKey() {
        return false;
    }

    @Override
    public boolean clearAllCAPublicKey(byte[] provisionData) {
        try {
            send(CapkOperation.clearCapk(provisionData));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean clearCAPublicKeyByRid(byte[] rid) {
        return false;
    }

    @Override
    public boolean deleteAID(byte[] aidIndefier) {
        try {
            send(AidOperation.delAid(aidIndefier));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean deleteCAPublicKey(byte[] rid, int index) {
        try {
            send(CapkOperation.delCapk(rid, index));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public List<AIDConfig> fetchAllAID() {
        // Exceptions from send propagate here, unlike in the boolean methods.
        return ((AidOperation.AidResult) send(AidOperation.fetchAllAid())).unpackAidConfigs();
    }

    @Override
    public AIDConfig fetchSpecifiedAID(byte[] aidIndefier) {
        return ((AidOperation.AidResult) send(AidOperation.fetchOneAid(aidIndefier))).unpackAidConfig();
    }

    @Override
    public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
        return ((CapkOperation.CapkResult) send(CapkOperation.fetchOneCapk(rid, index)))
                .unpackCapk();
    }

    @Override
    public EmvCardInfo getAccountInfo(Set<Integer> tags) {
        // Each call gets a new listener and flow, so listener state is not shared between calls.
        SyncListener syncListener = new SyncListener();
        EmvTransactionFlow controller =
                new EmvTransactionFlow(getOwner(), syncListener, TransStep.getAppSelectSteps());
        // The flow starts before the wait begins. If a callback arrives before awaitResult takes
        // the lock, the loop finds cardInfo or error already set and returns at once.
        controller.startEmv(new BigDecimal("0.00"), null, false);
        try {
            // Blocks until a callback sets cardInfo or error, or until 60 seconds pass. A timeout
            // is not reported separately and ends in the null return below.
            syncListener.awaitResult();
        } catch (InterruptedException e) {
            // 被中断时直接检查已收到的结果
        }
        // finished is true only when onEmvFinished reported success. An unsuccessful finish still
        // sets cardInfo but falls through, and with no error recorded the method returns null.
        if(syncListener.finished) {
            return syncListener.cardInfo;
        }
        // An error that is already an EmvTransferException is rethrown unchanged, and any other
        // error is wrapped. A fallback arrives here as the EmvTransferException created in
        // onFallback.
        if(syncListener.error != null) {
            if(syncListener.error instanceof EmvTransferException) {
                throw (EmvTransferException)syncListener.error;
            }
            throw new EmvTransferException("failed to get acct info!", syncListener.error);
        }
        // Reached on timeout, on an unsuccessful finish, or when the wait is interrupted before
        // any callback.
        return null;
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        // Uses the full default step list, driven by the caller's listener with no blocking wait.
        return new EmvTransactionFlow(getOwner(), listener, TransStep.getDefaultSteps());
    }

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        return packager.getSupportTagMapping().get(tag);
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig onlinePinConfig) {
        this.onlinePinConfig = onlinePinConfig;
    }

    @Override
    public boolean setTrmnlParams(TerminalConfig terminalConfig) {
        try {
            send(new TerminalConfigRequest(terminalConfig));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records the outcome of one getAccountInfo flow. Its fields are written only inside
     * synchronized(lock), and each write is followed by notify to wake awaitResult.
     */
    private class SyncListener implements EmvControllerListener {

        private Object lock = new Object();

        /**
         * Copied from isSuccess, so it is false both before completion and after a failed finish.
         */
        private boolean finished = false;

        private Throwable error;

        private EmvCardInfo cardInfo;

        void awaitResult() throws InterruptedException {
            synchronized (lock) {
                // 最多等待timeoutSeconds秒，回调已到达时直接返回
                long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
                // The loop checks again after each wake-up, so a spurious wake-up does not end the
                // wait early. Each pass recomputes the wait time from the fixed deadline.
                while (cardInfo == null && error == null) {
                    long remaining = deadline - System.currentTimeMillis();
                    // The deadline has passed with no result, so the method returns without
                    // throwing and the caller sees both fields still null.
                    if (remaining <= 0) {
                        break;
                    }
                    // wait releases lock, which lets a callback enter its synchronized block and
                    // notify.
                    lock.wait(remaining);
                }
            }
        }

        /**
         * This does nothing. Only the finish, error and fallback callbacks affect the wait.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo transferData) {

        }

        @Override
        public void onRequestOnline(EmvTransController emvController, EmvTransInfo transferData) {

        }

        @Override
        public void onEmvFinished(boolean isSuccess, EmvTransInfo transferData) {
            synchronized (lock) {
                this.finished = isSuccess;
                // cardInfo is built even when isSuccess is false, so an unsuccessful finish also
                // ends the wait. Its values are copied from four fields of transferData.
                cardInfo = new EmvCardInfo(transferData.getCardNo(), transferData.getInterface_device_serial_number(), transferData.getCardSequenceNumber(), transferData.getCardExpirationDate());
                lock.notify();
            }
        }

        @Override
        public void onError(EmvTransController emvController, Exception e) {
            synchronized (lock) {
                this.error = e;
                lock.notify();
            }
        }

        @Override
        public void onFallback(EmvTransInfo transferData) {
            synchronized (lock) {
                // A fallback is stored as an error, so getAccountInfo throws instead of returning
                // card data.
                this.error = new EmvTransferException("transfer to fallback");
                lock.notify();
            }
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo transferData) {

        }

        @Override
        public void onRequestPinEntry(EmvTransController emvController, EmvTransInfo transferData) {

        }
    }
}
