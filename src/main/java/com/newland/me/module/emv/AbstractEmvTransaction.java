/*
 * Drives an EMV transaction as a small step machine over a card reader, with subclasses supplying
 * the device-level work. startTransaction fills an EmvTransData with amounts, card type, PIN
 * configuration and context tags, then runs advanceStep on a new thread. Each step sends its PBOC
 * step code through doEmvStep, and a Step handler decides from the result whether to finish,
 * abort, ask the listener to confirm, or advance again. An online result that waits for a transfer
 * moves to STEP_ONLINE_START and notifies the listener, which later calls secondIssuance to run
 * doSecondIssuance and finish. currentStep is the shared state, guarded by the object's monitor,
 * and each listener notice runs on its own new thread.
 */
package com.newland.me.module.emv;

import static com.newland.me.module.emv.TransStep.*;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.pin.PinSerializers;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEmvTransaction implements EmvTransController {
    /**
     * 成功完成
     */
    public static final int RESULT_OK = 0x00;
    /**
     * 交易被批准
     */
    public static final int RESULT_APPROVED = 0x01;
    /**
     * 交易被拒绝
     */
    public static final int RESULT_DECLINED = 0x02;
    /**
     * 等待转账
     */
    public static final int RESULT_WAIT_TRANSFER = 0x03;
    /**
     * 终止交易
     */
    public static final int RESULT_ABORT = 0x04;


    /**
     * In StepHandler, FAILED and UNKNOWN end the transaction as failed, while CANCEL makes it
     * abort through the fallback path.
     */
    public static final int RESULT_FAILED = 0xFF;
    public static final int RESULT_UNKNOWN = 0xFC;
    public static final int RESULT_CANCEL = 0xFE;

    /**
     * Step codes written into EmvTransData.pbocStep; STEP_PBOC_CODES maps TransSteps onto some of
     * them.
     */
    public static final int PBOC_STEP_0 = 0;
    public static final int PBOC_STEP_1 = 1;
    public static final int PBOC_STEP_2 = 2;
    public static final int PBOC_STEP_3 = 3;
    public static final int PBOC_STEP_4 = 4;
    public static final int PBOC_STEP_5 = 5;
    public static final int PBOC_STEP_6 = 6;
    public static final int PBOC_STEP_7 = 7;
    public static final int PBOC_STEP_8 = 8;

    private static Logger LOGGER = LoggerFactory.getLogger(AbstractEmvTransaction.class);
    private OnlinePinConfig pinConfig;
    private EmvTransInfo transInfo;
    private EmvTransData emvData;
    private SecondIssuanceRequest secondIssuanceRequest;
    /**
     * Ordered step list walked by TransStep.nextStep. It defaults to INIT then ONLINE, and the
     * three-argument constructor replaces it.
     */
    private List<TransStep> allowedSteps = TransStep.getDefaultSteps();
    /**
     * Volatile for the unsynchronized reads in getters and checks; every change to it is made
     * inside synchronized (this).
     */
    private volatile TransStep currentStep = STEP_INIT;
    /**
     * Set only when the online step answers RESULT_WAIT_TRANSFER; advanceStep then goes to
     * STEP_ONLINE_START instead of finishing.
     */
    private boolean transferRequested = false;
    /**
     * Handlers keyed by step; a step without an entry uses a plain StepHandler.
     */
    private final Map<TransStep, Step> stepHandlers = new HashMap<TransStep, Step>();

    private static byte[] CONTEXT_TAGS;

    static {
        // Encoded once when the class loads and sent with every transaction as its context data.
        CONTEXT_TAGS = CommonEmvModule.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));
        LOGGER.debug("trans context:"+ Dump.getHexDump(CONTEXT_TAGS));
    }

    /**
     * Only steps in this map can run through doEmvStep; advanceStep throws for any other step it
     * reaches.
     */
    private static Map<TransStep, Integer> STEP_PBOC_CODES = new HashMap<TransStep, Integer>();

    static {
        STEP_PBOC_CODES.put(STEP_READ_CARD, PBOC_STEP_0);
        STEP_PBOC_CODES.put(STEP_APP_SELECT, PBOC_STEP_1);
        STEP_PBOC_CODES.put(STEP_DATA_AUTH, PBOC_STEP_4);
        STEP_PBOC_CODES.put(STEP_ONLINE, PBOC_STEP_6);
        STEP_PBOC_CODES.put(STEP_FALLBACK, PBOC_STEP_8);
    }

    private EmvControllerListener listener;
    private Device device;
    private CardReaderModule cardReader;

    protected AbstractEmvTransaction(Device device, EmvControllerListener l) {
        this.listener = l;
        this.device = device;
        // supportsModule uses the card reader to choose the card type.
        this.cardReader = (CardReaderModule) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        initStepHandlers();
    }

    protected AbstractEmvTransaction(Device device, EmvControllerListener l, List<TransStep> allowedSteps) {
        this.listener = l;
        this.device = device;
        this.cardReader = (CardReaderModule) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        this.allowedSteps = allowedSteps;
        initStepHandlers();
    }

    private String formatAmount(BigDecimal amt) {
        // Converts to minor units. For example, 12.345 rounds to 12.35, times 100 gives 1235.00,
        // which is truncated to 1235 and returned as "1235".
        amt = amt.setScale(2, RoundingMode.HALF_UP);
        amt = amt.multiply(new BigDecimal("100"));
        BigInteger integer = amt.toBigInteger();
        long amtValue = integer.longValue();
        // At most twelve digits, so the largest amount accepted is 9999999999.99.
        if (amtValue > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + amtValue);
        }
        return Long.toString(amtValue);
    }

    private interface Step {
        void execute();
    }

    /**
     * Reached only when the card reader reports neither a COMMON_ICCARD nor a COMMON_NCCARD
     * module. Subclasses that do not override it make the start fail here.
     */
    protected int getDefaultMediaType() {
        throw new EmvTransferException("should not start an emv transfer without mediatype!");
    }

    public abstract EmvTransInfo doEmvStep(EmvTransData data, EmvTransInfo context);

    protected abstract EmvTransInfo doSecondIssuance(EmvTransData emvTransData, SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo transInfo);

    /**
     * beforeStart and prepareTransaction run on the caller's thread, so their exceptions reach the
     * caller. The steps run on a new thread and report failures only through the listener.
     */
    protected void startTransaction(final int transType, int entryMode, BigDecimal amt, BigDecimal otherAmt, boolean fallbackFlag) {
        beforeStart();
        this.prepareTransaction(transType, entryMode, amt, otherAmt, fallbackFlag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                advanceStep();
            }
        }).start();
    }

    private void notifyFallback(final EmvTransInfo transInfo) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onFallback(transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Each notice starts its own thread, so listener callbacks never run on the step thread and
     * may call back into this controller. Notices have no set order among themselves.
     */
    private void runAsync(Runnable r) {
        new Thread(r).start();
    }

    private void notifyFinished(final boolean result, final EmvTransInfo transInfo) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onEmvFinished(result, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    protected abstract void finishPbocStep(EmvTransData emvData, boolean success);

    /**
     * Decides the next move from the result of the step just run. Subclasses override
     * shouldConfirm and onConfirm to pause for the listener.
     */
    private class StepHandler implements Step {
        private boolean isOnlineCode(int code) {
            return code == RESULT_CANCEL;
        }

        public void execute() {
            // A missing result is reported through handleError, which ends the transaction.
            if (transInfo == null || transInfo.getExecuteRslt() == null) {
                handleError(new ProcessEmvStepException(-1, "processing meet unknown rslt:" + (transInfo == null ? "transInfo == null" : "processCode == null")));
                return;
            }
            final Integer rslt = transInfo.getExecuteRslt();
            // WAIT_TRANSFER and APPROVED are accepted only at STEP_ONLINE. Elsewhere they, and
            // ABORT at any step, reach the final branch, whose exception advanceStep catches and
            // passes to handleError.
            if (currentStep == STEP_ONLINE && rslt == RESULT_WAIT_TRANSFER) {
                transferRequested = true;
            } else if (rslt == RESULT_DECLINED || rslt == RESULT_FAILED || rslt == RESULT_UNKNOWN) {
                finish(false);
                return;
            } else if (currentStep == STEP_ONLINE && rslt == RESULT_APPROVED) {
                finish(true);
                return;
            } else if (rslt == RESULT_OK) {
                // When confirmation is needed the step thread stops here, and the flow resumes
                // only when the listener calls transferConfirm.
                if (shouldConfirm(rslt)) {
                    runAsync(new Runnable() {
                        public void run() {
                            try {
                                onConfirm(rslt);
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }
                    });
                    return;
                }
            } else if (isOnlineCode(rslt)) {
                abortTransaction();
                return;
            } else {
                throw new ProcessEmvStepException(rslt, "unknown processingCode:" + rslt + ",currentStep:" + currentStep);
            }
            // Reached for WAIT_TRANSFER at STEP_ONLINE and for RESULT_OK without confirmation.
            advanceStep();
        }

        protected boolean shouldConfirm(int code) {
            return false;
        }

        protected void onConfirm(int code) {

        }
    }

    private void notifyOnline(final EmvTransInfo transInfo) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRequestOnline(AbstractEmvTransaction.this, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    private void notifyError(final Exception e) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.info("publish emv error!", e);
                    listener.onError(AbstractEmvTransaction.this, e);
                } catch (Exception e2) {
                    LOGGER.error("do listener onEmvError meeting error!", e2);
                }
            }
        });
    }

    /**
     * Ends the transaction as failed and always publishes the error, even when finishing itself
     * throws.
     */
    protected void handleError(Exception e) {
        try {
            this.finishEmv(false);
        } catch (Exception e2) {
            LOGGER.error("invoke emv finish command failed!", e2);
        } finally {
            notifyError(e);
        }
    }

    /**
     * The finish notice is sent only by the call that ends the transaction, even if that call also
     * reports an error through handleError.
     */
    protected void finish(boolean b) {
        synchronized (this) {
            if (currentStep == STEP_FINISH) {
                return;
            }
            try {
                this.finishEmv(b);
            } catch (Exception e) {
                handleError(e);
            } finally {
                notifyFinished(b, transInfo);
            }
        }
    }

    /**
     * Only the first caller moves to STEP_FINISH and runs finishPbocStep; later calls return at
     * once. The device call runs outside the lock.
     */
    private void finishEmv(boolean isSuccess) {
        // This locks on the transaction object, the same monitor used for every step change.
        synchronized (this) {
            if (currentStep == STEP_FINISH) {
                return;
            }
            currentStep = STEP_FINISH;
        }
        finishPbocStep(emvData, isSuccess);
    }

    protected boolean supportsModule(ModuleType compareTo) {
        // A reader with no card module list counts as supporting nothing.
        ModuleType[] types = cardReader.getCardModules();
        if (types == null) {
            return false;
        }
        for (ModuleType type : types) {
            if (compareTo == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Valid only from STEP_ONLINE; any other step throws, and advanceStep routes that to
     * handleError.
     */
    private void startOnlineStep(EmvTransInfo transInfo) {
        synchronized (this) {
            if(currentStep == STEP_ONLINE){
                currentStep = STEP_ONLINE_START;
            }else{
                throw new EmvTransferException("not accepted step:"+currentStep);
            }
        }
        notifyOnline(transInfo);
    }


    /**
     * Returns null when no PIN configuration is set; otherwise it serializes the configuration in
     * the field order listed below. Any failure, including a null working key, a wrong padding
     * length or a null display content, is rethrown as an EmvTransferException.
     */
    private byte[] buildPinConfigPayload(OnlinePinConfig pinConfig) {
        if (pinConfig != null) {
            try {
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                WorkingKey wk = pinConfig.getWorkingKey();
                int keyIndex;
                int wkLength;
                byte[] wkData;
                if (wk == null) {
                    throw new IllegalArgumentException("wk should not be null!");
                }
                // With an external working key, its bytes and length are sent. Otherwise only the
                // index is used, with a key length of zero and no key bytes.
                if (wk.isUsingOutWK()) {
                    keyIndex = wk.getIndex();
                    wkData = wk.getWk();
                    wkLength = wkData.length;
                } else {
                    keyIndex = wk.getIndex();
                    wkLength = 0;
                    wkData = new byte[0];
                }
                PinManageType pinManageType = pinConfig.getPinManageType();
                int pinInputMaxLen = pinConfig.getInputMaxLen();
                byte[] pinPadding = pinConfig.getPinPadding();
                boolean enterEnabled = pinConfig.isEnterEnabled();
                int timeout = pinConfig.getTimeout();
                String dispContent = pinConfig.getDisplayContent();
                IntegerSerializer uint32encoder = new IntegerSerializer();
                /*
                 *  4      uint     密钥索引
                 *  1      uint     密钥类型
                 *  1      uint     密钥模式
                 *  20     byte数据   磁道密码分散因子
                 *  2      uint     量子密钥长度（自定义密钥时）
                 *  Len1  byte数据   量子密钥密文（自定义密钥时）
                 *  4      uint     密码输入最大长度
                 *  10     byte    密码补位数据
                 *  4       uint    密码确认键
                 *  4       uint    超时时间
                 *  2      uint     提示语长度
                 *  Len1  byte      提示语
                 */
                tmpOut.write(uint32encoder.serialize(keyIndex));//密钥索引
                tmpOut.write(new PinSerializers.PinManageTypeEncoder().serialize(pinManageType));//密钥类型
                tmpOut.write(0);//密钥模式
                // Twenty bytes, all set to the same fixed value.
                byte[] dpukDfc = new byte[20];
                Arrays.fill(dpukDfc, (byte) 0x46);
                tmpOut.write(dpukDfc);//磁道密码分散因子
                tmpOut.write(ISOUtils.intToBCD(wkLength, 4, true));//量子密钥长度
                tmpOut.write(wkData);//量子密钥
                tmpOut.write(uint32encoder.serialize(pinInputMaxLen));//密码输入最大长度
                // A missing padding becomes ten zero bytes, and any length other than ten is
                // rejected.
                if (pinPadding == null) {
                    pinPadding = new byte[10];
                    Arrays.fill(pinPadding, (byte) 0x00);
                }
                if (pinPadding.length != 10) {
                    throw new EmvTransferException("pin padding length should be 10!");
                }
                tmpOut.write(pinPadding);//密码补位数据
                tmpOut.write(enterEnabled ? uint32encoder.serialize(1) : uint32encoder.serialize(0));//密码确认键 0x00无密码确定键;0x01有密码确定键
                tmpOut.write(uint32encoder.serialize(timeout));//超时时间
                // The prompt is encoded as GBK, and its byte length, not its character count, is
                // written before it.
                byte[] prompt = dispContent.getBytes("GBK");
                tmpOut.write(ISOUtils.intToBCD(prompt.length, 4, true));//提示语长度
                tmpOut.write(prompt);
                byte[] payload = tmpOut.toByteArray();
                LOGGER.debug("pin config payload:"+Dump.getHexDump(payload));
                return payload;
            } catch (Exception e) {
                throw new EmvTransferException("failed to create pinconfg payload:" + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Builds fresh transaction data at each start, so nothing in emvData carries over from an
     * earlier transaction.
     */
    private void prepareTransaction(int transType, int entryMode, BigDecimal amt, BigDecimal otherAmt, boolean fallbackFlag) {
        this.emvData = new EmvTransData();


        // The card type comes from the reader's modules. COMMON_ICCARD gives CARD_DEFAULT; failing
        // that, COMMON_NCCARD gives CARD_DEFAULT + 1; failing both, the subclass's
        // getDefaultMediaType decides.
        if (supportsModule(ModuleType.COMMON_ICCARD)) {
            this.emvData.setCardType(EmvTransData.CARD_DEFAULT);
        } else if (supportsModule(ModuleType.COMMON_NCCARD)) {
            this.emvData.setCardType(EmvTransData.CARD_DEFAULT + 1);
        } else {
            this.emvData.setCardType(getDefaultMediaType());
        }

        this.emvData.setTransType(transType);
        this.emvData.setEntryMode(entryMode);

        // A null amount leaves the field unset.
        if (amt != null) {
            this.emvData.setAmount(formatAmount(amt));
        }
        if (otherAmt != null) {
            this.emvData.setOtherAmount(formatAmount(otherAmt));
        }
        this.emvData.setFallbackAllowed(fallbackFlag);

        // The module's configuration as it stands at start; getPinConfig later returns this value.
        pinConfig = getEmvModule().getPinConfig();
        if (pinConfig != null) {//pin config打包
            this.emvData.setPinConfigBytes(buildPinConfigPayload(pinConfig));
        }
        this.emvData.setContextData(CONTEXT_TAGS);
    }

    /**
     * Used for a cancel result: it ends the transaction as failed and then always sends the
     * fallback notice, even if finishing threw.
     */
    protected void abortTransaction() {
        try {
            this.finishEmv(false);
        } catch (Exception e) {
            handleError(e);
        } finally {
            notifyFallback(transInfo);
        }
    }

    protected abstract void beforeStart();

    /**
     * Used for the app select and fallback steps, where a RESULT_OK waits for the listener's
     * transfer confirmation before advancing.
     */
    private class TransferConfirmStepHandler extends StepHandler implements Step {
        @Override
        protected boolean shouldConfirm(int code) {
            return true;
        }

        @Override
        protected void onConfirm(int code) {
            try {
                listener.onRequestTransferConfirm(AbstractEmvTransaction.this, transInfo);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    private void initStepHandlers() {
        stepHandlers.put(STEP_APP_SELECT, new TransferConfirmStepHandler());
        stepHandlers.put(STEP_FALLBACK, new TransferConfirmStepHandler());
    }

    /**
     * Moves STEP_ONLINE_START to STEP_SECOND_ISSUANCE under the lock, so a second call for the
     * same transaction throws. The step and request checks sit outside the try and reach
     * handleError through advanceStep's catch.
     */
    private void processSecondIssuance() {
        if(currentStep == null){
            throw new EmvTransferException("not accepted step:"+currentStep);
        }
        synchronized (this){
            if(currentStep == STEP_ONLINE_START){
                currentStep = STEP_SECOND_ISSUANCE;
            }else{
                throw new EmvTransferException("not accepted step:"+currentStep);
            }
        }

        if(secondIssuanceRequest == null){
            throw new EmvTransferException("second issuance request should not be null!");
        }
        try{
            transInfo = this.doSecondIssuance(emvData,secondIssuanceRequest,transInfo);
            Integer processCode = transInfo.getExecuteRslt();
            if (processCode == null) {
                throw new ProcessEmvStepException(-1, "processing meet unknown rslt: " + "processCode == null");
            }
            // APPROVED finishes as success; DECLINED, FAILED and ABORT finish as failure; any
            // other code is reported through handleError.
            switch (processCode) {
                case AbstractEmvTransaction.RESULT_APPROVED:
                    finish(true);
                    return;
                case AbstractEmvTransaction.RESULT_DECLINED:
                    finish(false);
                    return;
                case AbstractEmvTransaction.RESULT_FAILED:
                    finish(false);
                    return;
                case AbstractEmvTransaction.RESULT_ABORT:
                    finish(false);
                    return;
                default:
                    throw new ProcessEmvStepException(processCode, "unknown processingCode:" + processCode + ",currentStep:" + currentStep);
            }

        }catch (Exception e){
            handleError(e);
        }

    }

    /**
     * Picks the next step under the lock but runs the device work outside it. With the default
     * steps, INIT gives ONLINE and PBOC code 6 runs. A WAIT_TRANSFER result calls back here, where
     * ONLINE gives ONLINE_START and the listener is notified. The listener's secondIssuance call
     * returns here, where ONLINE_START gives SECOND_ISSUANCE.
     */
    protected void advanceStep() {
        try {
            if (currentStep == null) {
                throw new EmvTransferException("current step should not be null!");
            }
            TransStep next = null;
            synchronized (this) {
                if (currentStep == STEP_FINISH) {
                    return;
                }
                if(currentStep == STEP_ONLINE){
                    next = transferRequested ? STEP_ONLINE_START : STEP_FINISH;
                }else if(currentStep == STEP_ONLINE_START){
                    next = TransStep.STEP_SECOND_ISSUANCE;
                } else {
                    next = currentStep.nextStep(allowedSteps);
                }
                // ONLINE_START, SECOND_ISSUANCE and FINISH are not stored here, because
                // startOnlineStep, processSecondIssuance and finishEmv make those changes and
                // check the step they come from.
                if (next != null && next != STEP_ONLINE_START && next != STEP_SECOND_ISSUANCE && next != STEP_FINISH) {
                    currentStep = next;
                }
            }
            if (next != null) {
                if (next == STEP_ONLINE_START) {//检测是否有需要联机计算流程
                    startOnlineStep(transInfo);
                    return;
                }else if(next == STEP_SECOND_ISSUANCE){//二次授权
                    processSecondIssuance();
                    return;
                }else if (next != STEP_FINISH) {
                    //执行PBOC流程
                    Integer pbocStepCode = STEP_PBOC_CODES.get(currentStep);
                    if (pbocStepCode == null) {
                        // An internal error
                        throw new EmvTransferException("unknown step translate to pboc step:" + next);
                    }
                    emvData.setPbocStep(pbocStepCode);//更新步骤

                    if (transInfo == null) {
                        this.transInfo = new EmvTransInfo();
                    }
                    // doEmvStep receives the previous transInfo, or a new one on the first step,
                    // and its result replaces it.
                    this.transInfo = this.doEmvStep(emvData, transInfo);//执行PBOC流程
                    //执行PBOC流程之后，检查执行结果，并决策下一步流程
                    Step step = stepHandlers.get(currentStep);
                    if (step == null) {
                        step = new StepHandler();
                    }
                    // The handler may call advanceStep again on this thread, so a run of steps
                    // recurses until one finishes or waits.
                    step.execute();
                    return;
                }
            }
            //执行成功，直接结束
            this.finish(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void startEmv(BigDecimal totalAmt, BigDecimal cashbackAmt, boolean fallbackFlag) {
        // With no cashback, or a cashback of zero or less, type 0 starts without an other amount.
        // A positive cashback starts type 4 with it. The entry mode is 1 in both cases.
        if (cashbackAmt == null || cashbackAmt.compareTo(new BigDecimal("0.00")) <= 0) {
            startTransaction(0, 1, totalAmt, null, fallbackFlag);
        } else {
            startTransaction(4, 1, totalAmt, cashbackAmt, fallbackFlag);
        }
    }


    @Override
    public void cancelEmv() {
        this.cancelEmv(false);
    }

    @Override
    public void cancelEmv(boolean reversal) {
        // The reversal flag is passed as the finish result, so cancelEmv() ends with a failed
        // finish notice. Nothing happens if the transaction has already finished.
        this.finish(reversal);
    }

    @Override
    public void transferConfirm(boolean confirm) {
        // true resumes the step machine on the caller's thread; false ends the transaction as
        // failed.
        if (confirm) {
            this.advanceStep();
        } else {
            this.finish(false);
        }
    }

    @Override
    public void sendPinInputResult(int code, byte[] pinBlock) {

    }

    @Override
    public void startEmv(final int transType, int entryMode, BigDecimal amt, boolean fallbackFlag) {
        startTransaction(transType, entryMode, amt, null, fallbackFlag);
    }

    @Override
    public void selectApplication(byte[] applicationId) {

    }

    @Override
    public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
        // When the step is STEP_ONLINE_START, advanceStep runs the second issuance on the calling
        // thread, so the returned transInfo holds its result.
        this.secondIssuanceRequest = request;
        /**
         * 执行二次授权
         */
        advanceStep();
        return transInfo;
    }

    public List<TransStep> getAllowedSteps() {
        return allowedSteps;
    }

    public TransStep getCurrentStep() {
        return currentStep;
    }

    public boolean isTransferRequested() {
        return transferRequested;
    }

    public EmvTransInfo getTransInfo() {
        return transInfo;
    }

    public EmvTransData getEmvData() {
        return emvData;
    }

    protected abstract AbstractEmvModule getEmvModule();

    public SecondIssuanceRequest getSecondIssuanceRequest() {
        return secondIssuanceRequest;
    }

    public EmvControllerListener getListener() {
        return listener;
    }

    public Device getDevice() {
        return device;
    }

    public OnlinePinConfig getPinConfig() {
        return pinConfig;
    }
}
