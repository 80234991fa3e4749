/*
 * Drives an EMV card transaction as a step machine over the common EMV kernel module. startEmv
 * builds a request from the card-reader state, the amounts and the online PIN settings.
 * advanceStep then asks TransStep for the next allowed step, sends that step's PBOC code to the
 * kernel and passes the kernel's result code to the step's handler, which finishes, aborts,
 * reports an error or advances again. The online step hands off to the listener on the shared
 * executor, and second issuance later closes the transaction. currentStep, transInfo and
 * fallbackPending are shared between the caller's thread and executor threads, and finishKernel
 * sends the kernel's final flag only while the step is not yet STEP_FINISH.
 */
package com.newland.me.module.emv;

import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.pin.PinSerializers;
import com.newland.me.me11.ME11Module;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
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
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Emv交易控制器控制，定义EMV交易的整个流程.
 */
public class EmvTransactionFlow implements EmvTransController {

	/**
	 * Kernel result code that handleResult treats like result 2: the transaction finishes as
	 * failed.
	 */
	private static final int ABORT_CODE = 0xFF;
	/**
	 * Kernel result code that makes handleResult close the kernel and report fallback to the
	 * listener instead of an error.
	 */
	private static final int SKIP_CODE = 0xFE;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 64;
	private static final int STEP_ONE = 1;
	private static final int FIRST_INDEX = 0;
	private static final int SECOND_INDEX = 1;
	private static final int ZERO_FLAG = 0;
	private static final int ONE_FLAG = 1;
	private static final int ZERO_MODE = 0;
	private static final int ONE_MODE = 1;
	private static final int FOUR_CODE = 4;
	private static final int SIX_CODE = 6;
	private static final int ZERO_TYPE = 0;
	private static final int ONE_TYPE = 1;
	private static final int TWO_TYPE = 2;
	private static final int THREE_TYPE = 3;
	private static final int FOUR_TYPE = 4;

	/**
	 * Request used by processSecondIssuance; it must be non-null once the step reaches
	 * STEP_ONLINE_START, or that method throws.
	 */
	private SecondIssuanceRequest pendingIssuance;

	/**
	 * Bounded to 10 tasks: the pool grows past its 5 core threads only when this queue is full,
	 * and with 64 threads busy and the queue full, execute throws RejectedExecutionException under
	 * the default policy.
	 */
	private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);

	/**
	 * Names each pool thread "EMV EXECUTOR -" plus a counter starting at 1; the counter is shared
	 * by all instances because the factory is static.
	 */
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "EMV EXECUTOR -" + counter.getAndIncrement());
		}
	};

	/**
	 * Shared by every instance and runs listener callbacks and async step work off the caller's
	 * thread; idle threads beyond the core five end after one second.
	 */
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1,
			TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

	private static Logger LOGGER = LoggerFactory.getLogger(EmvTransControllerImpl.class);
	// 流程步骤到PBOC内核步骤码的映射
	private static Map<TransStep, Integer> stepToPbocCode = new HashMap<TransStep, Integer>();

	/**
	 * Encoded list of EmvTransInfo's relative tags, built once in the static block and attached as
	 * context data to every request that prepareTransaction builds.
	 */
	private static byte[] TRANS_CONTEXT_TAGS;

	static {
		// Only these four steps have a kernel step code, and advanceStep throws for any other step
		// it would send to the kernel; for example STEP_DATA_AUTH sends 4.
		stepToPbocCode.put(TransStep.STEP_READ_CARD, 0);
		stepToPbocCode.put(TransStep.STEP_APP_SELECT, 1);
		stepToPbocCode.put(TransStep.STEP_DATA_AUTH, 4);
		stepToPbocCode.put(TransStep.STEP_ONLINE, 6);
		TRANS_CONTEXT_TAGS = CommonEmvModule.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));
		LOGGER.debug("trans context:" + Dump.getHexDump(TRANS_CONTEXT_TAGS));
	}

	private EmvControllerListener listener;
	private Device device;
	private CommonEmvModule kernel;

	/**
	 * Request reused across steps; advanceStep only changes its PBOC step code before each kernel
	 * call.
	 */
	private EmvTransData pbocRequest;
	/**
	 * Replaced by each kernel call's return value and passed back in as the previous state, so
	 * each step sees what earlier steps filled in.
	 */
	private EmvTransInfo transInfo = null;
	/**
	 * Volatile because executor threads read it through handleError and finishKernel; on the
	 * online path it moves from STEP_ONLINE to STEP_ONLINE_START, then STEP_SECOND_ISSUANCE, and
	 * it ends at STEP_FINISH.
	 */
	private volatile TransStep currentStep = TransStep.STEP_INIT;
	private final Map<TransStep, StepHandler> stepHandlers = new HashMap<TransStep, StepHandler>();
	/**
	 * Set when the online step returns 3; advanceStep then routes STEP_ONLINE to STEP_ONLINE_START
	 * instead of finishing.
	 */
	private boolean fallbackPending = false;
	/**
	 * Passed to TransStep.nextStep to pick the following step; it stays empty unless the
	 * three-argument constructor supplies a list.
	 */
	private List<TransStep> allowedSteps = new ArrayList<TransStep>();

	/**
	 * Looks up the kernel as the device's COMMON_EMV standard module; the cast fails if that
	 * module is not a CommonEmvModule.
	 */
	private EmvTransactionFlow(Device device, EmvControllerListener listener) {
		this.listener = listener;
		this.device = device;
		kernel = (CommonEmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		initStepHandlers();
	}

	/**
	 * Running initStepHandlers again replaces the same four map entries with fresh handlers.
	 */
	EmvTransactionFlow(Device device, EmvControllerListener listener, List<TransStep> all) {
		this(device, listener);
		this.allowedSteps = all;
		initStepHandlers();
	}

	/**
	 * Callback that advanceStep runs right after the kernel returns for a step.
	 */
	private static interface StepHandler {
		void handleResult();
	}

	private abstract class AbstractStep implements StepHandler {

		private boolean isSkipCode(int code) {
			return code == SKIP_CODE;
		}

		/**
		 * 处理回调的结果;
		 */
		@Override
		public void handleResult() {
			// Without a result code the step cannot be classified, so it is reported as error -1,
			// which also finishes the kernel as failed.
			if (transInfo == null || transInfo.getExecuteRslt() == null) {
				final ProcessEmvStepException e = new ProcessEmvStepException(-1, "processing meet unknown rslt:"
						+ (transInfo == null ? "transInfo == null" : "processCode == null"));
				handleError(e);
				return;
			}

			final Integer result = transInfo.getExecuteRslt();
			// Order matters because the STEP_ONLINE checks come first. At STEP_ONLINE, 3 sets
			// fallbackPending and falls through to advanceStep, and 1 finishes as success. At any
			// step, 2 or 0xFF finishes as failed, 0xFE aborts with fallback, other non-zero codes
			// (including 1 outside STEP_ONLINE) are errors, and 0 advances.
			if (currentStep == TransStep.STEP_ONLINE && result == 3) {
				fallbackPending = true;
			} else if (result == 2 || result == ABORT_CODE) {
				finishTransaction(false);
				return;
			} else if (currentStep == TransStep.STEP_ONLINE && result == 1) {
				finishTransaction(true);
				return;
			} else if (result != 0) {
				if (isSkipCode(result)) {
					abortTransaction();
				} else {
					final ProcessEmvStepException e = new ProcessEmvStepException(result, "unknown processingCode:"
							+ result + ",currentStep:" + currentStep);
					handleError(e);
				}
				return;
			} else if (shouldRunAsync(result)) {
				EXECUTOR.execute(new Runnable() {

					@Override
					public void run() {
						try {
							execute(result);
						} catch (Exception e) {
							handleError(e);
						}
					}
				});
				return;
			}
			advanceStep();
		}

		/**
		 * Synchronous by default; subclasses override this to move execute onto the executor.
		 */
		protected boolean shouldRunAsync(int code) {
			return false;
		}

		protected abstract void execute(int code);
	}

	/**
	 * Handler registered for STEP_READ_CARD; its execute asks the listener to select an
	 * application.
	 */
	private class SelectApplicationStep extends AbstractStep {

		@Override
		protected boolean shouldRunAsync(int code) {
			return false;
		}

		@Override
		protected void execute(int code) {
			try {

				listener.onRequestSelectApplication(EmvTransactionFlow.this, transInfo);

			} catch (Exception e) {
				handleError(e);
			}
		}
	}

	/**
	 * Handler registered for STEP_APP_SELECT; its execute asks the listener to confirm the
	 * transfer.
	 */
	private class TransferConfirmStep extends AbstractStep {
		@Override
		protected boolean shouldRunAsync(int code) {
			return false;
		}

		@Override
		protected void execute(int code) {
			try {

				listener.onRequestTransferConfirm(EmvTransactionFlow.this, transInfo);

			} catch (Exception e) {
				handleError(e);
			}
		}

	}

	/**
	 * Handler registered for STEP_DATA_AUTH; its execute asks the listener for PIN entry.
	 */
	private class PinEntryStep extends AbstractStep {
		@Override
		protected boolean shouldRunAsync(int code) {
			return false;
		}

		@Override
		protected void execute(int code) {
			try {

				listener.onRequestPinEntry(EmvTransactionFlow.this, transInfo);
			} catch (Exception e) {
				handleError(e);
			}
		}

	}

	/**
	 * Handler for STEP_ONLINE, where the branches in handleResult decide the outcome; execute is
	 * not meant to run.
	 */
	private class NullStep extends AbstractStep {

		@Override
		protected boolean shouldRunAsync(int code) {
			return false;
		}

		@Override
		protected void execute(int code) {
			throw new UnsupportedOperationException("never be executed!");
		}

	}

	/**
	 * Ties each kernel step to its handler; advanceStep throws if the current step has none.
	 */
	private void initStepHandlers() {
		stepHandlers.put(TransStep.STEP_READ_CARD, new SelectApplicationStep());
		stepHandlers.put(TransStep.STEP_APP_SELECT, new TransferConfirmStep());
		stepHandlers.put(TransStep.STEP_DATA_AUTH, new PinEntryStep());
		stepHandlers.put(TransStep.STEP_ONLINE, new NullStep());
	}

	@Override
	public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean fallbackAllowed) {
		// Amounts at or below zero start with type 0x31 and entry mode 0x0D, and positive ones
		// with 0x00 and 0x01; a null amount throws NullPointerException here.
		if (amount.compareTo(new BigDecimal("0.00")) <= ZERO_FLAG) {
			startTransaction(0x31, 0x0D, amount, otherAmount, fallbackAllowed);
		} else {
			startTransaction(0x00, 0x01, amount, otherAmount, fallbackAllowed);
		}
	}

	@Override
	public void startEmv(int transType, int entryMode, BigDecimal amount, boolean fallbackAllowd) {
		// No other amount is passed, so the request's other-amount field is left unset.
		startTransaction(transType, entryMode, amount, null, fallbackAllowd);

	}

	@Override
	public void cancelEmv(boolean arg) {
		// Sends the given flag to the kernel without changing currentStep, so a later finishKernel
		// still sends its own flag.
		kernel.sendFlag(arg);
	}

	/**
	 * 取消交易流程
	 */
	@Override
	public void cancelEmv() {
		kernel.sendFlag(false);
	}

	@Override
	public void selectApplication(byte[] index) {
		throw new UnsupportedOperationException("not support this application yet!");
	}

	@Override
	public void transferConfirm(boolean isContinue) {
		throw new UnsupportedOperationException("not support this application yet!");
	}

	@Override
	public void sendPinInputResult(int status, byte[] pinBlock) {
		throw new UnsupportedOperationException("not support this application yet!");
	}

	@Override
	public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
		// Runs synchronously on the caller's thread, independent of currentStep, while the
		// listener learns the outcome through the executor, possibly after this returns. Code 1
		// finishes as success, 2 and 4 as failure, and any other code is an error. A null code or
		// a kernel exception also goes to handleError, and the method returns the transInfo it
		// then holds, which is the earlier value if the kernel call threw.
		try {
			transInfo = kernel.runSecondIssuance(request, transInfo);
			final Integer processCode = transInfo.getExecuteRslt();
			if (processCode == null) {
				throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
			}

			switch (processCode) {
			case 1:
				finishTransaction(true);
				break;
			case 2:
				finishTransaction(false);
				break;
			case 4:
				finishTransaction(false);
				break;
			default: {
				final ProcessEmvStepException e = new ProcessEmvStepException(processCode, "unknown processingCode:"
						+ processCode + ",currentStep:" + currentStep);
				handleError(e);
				break;
			}
			}
		} catch (Exception e) {
			handleError(e);
		}
		return transInfo;
	}

	@Override
	public EmvCardInfo getCardInfo(Set<Integer> tags) {
		return kernel.fetchCardInfo(tags);
	}

	@Override
	public EmvTransInfo getTransferInfo(Set<Integer> tags) {
		return kernel.fetchTransferInfo(tags);
	}

	/**
	 * Both startEmv overloads end here; the request is built first because advanceStep sends it to
	 * the kernel.
	 */
	protected void startTransaction(int transType, int entryMode, BigDecimal amount, BigDecimal otherAmount,
			boolean fallbackAllowed) {
		prepareTransaction(transType, entryMode, amount, otherAmount, fallbackAllowed);

		advanceStep();
	}

	/**
	 * 格式化金额，两位小数，逢五入一；金额不能大于12位;
	 */
	private String formatAmount(BigDecimal origin) {
		// Rounds half up to cents and returns the count of minor units as digits, so 12.345
		// becomes 12.35 and then "1235"; the ceiling 999999999999 keeps the result within 12
		// digits.
		BigDecimal amt = origin.setScale(2, RoundingMode.HALF_UP);
		final long rslt = amt.multiply(new BigDecimal("100")).toBigInteger().longValue();
		if (rslt > 999999999999L)
			throw new IllegalArgumentException("amt out of range:" + rslt);
		return Long.toString(rslt);
	}

	/**
	 * 准备交易数据;
	 */
	private void prepareTransaction(int transType, int entryMode, BigDecimal amount, BigDecimal otherAmount,
			boolean fallbackAllowed) {
		// A fresh request is built for each start, so no field set by an earlier run carries over
		// into it.
		pbocRequest = new EmvTransData();
		ME11Module cardModule = getCardReadState();
		if (cardModule.getModuleTypes() == null) {
			throw new EmvTransferException("get last cardread state failed!");
		}
		// IC contact is checked first, so a reader reporting both IC and RF gives card type 0;
		// neither means a magnetic card, which is rejected.
		if (containsModuleType(cardModule.getModuleTypes(), ModuleType.COMMON_ICCARD)) {
			pbocRequest.setCardType(ZERO_MODE);
		} else if (containsModuleType(cardModule.getModuleTypes(), ModuleType.COMMON_RFCARD)) {
			pbocRequest.setCardType(ONE_MODE);
		} else {
			throw new EmvTransferException("Magnetic card should not start an emv transfer flow!");
		}

		pbocRequest.setTransType(transType);
		pbocRequest.setEntryMode(entryMode);
		if (amount != null) {
			pbocRequest.setAmount(formatAmount(amount));
		}
		if (otherAmount != null) {
			pbocRequest.setOtherAmount(formatAmount(otherAmount));
		}
		// The PIN config payload is added only when the kernel has an online PIN config.
		final OnlinePinConfig pinConfig = kernel.getPinConfig();
		if (fallbackAllowed) {
			pbocRequest.setFallbackAllowed(true);
		} else {
			pbocRequest.setFallbackAllowed(false);
		}

		if (pinConfig != null) {
			pbocRequest.setPinConfigBytes(buildPinConfigPayload(pinConfig));
		}
		pbocRequest.setContextData(TRANS_CONTEXT_TAGS);
	}

	/**
	 * Writes a fixed-order layout: key index, PIN manage type, a zero byte, 20 bytes of 'F', the
	 * key length as BCD, the key, the max PIN length, 10 padding bytes, the enter flag as 1 or 0,
	 * the timeout, then the GBK display text prefixed by its BCD length.
	 */
	private byte[] buildPinConfigPayload(OnlinePinConfig config) {
		if (config != null) {
			try {
				final ByteArrayOutputStream output = new ByteArrayOutputStream();
				final WorkingKey wk = config.getWorkingKey();
				if (wk == null)
					throw new IllegalArgumentException("wk should not be null!");

				int index, keyLen;
				byte[] pinKey;
				// Without an outside working key only the index is sent and the key length is 0,
				// so the key field takes no bytes.
				if (wk.isUsingOutWK()) {
					index = wk.getIndex();
					pinKey = wk.getWk();
					keyLen = pinKey.length;
				} else {
					index = wk.getIndex();
					pinKey = new byte[0];
					keyLen = 0;
				}

				final PinManageType pinMgrType = config.getPinManageType();
				final int pinLen = config.getInputMaxLen();
				byte[] acct = config.getPinPadding();
				final boolean isSkip = config.isEnterEnabled();
				final int timeout = config.getTimeout();
				final String extraDispContent = config.getDisplayContent();

				final IntegerSerializer hex2Int = new IntegerSerializer();
				output.write(hex2Int.serialize(index));
				output.write(new PinSerializers.PinManageTypeEncoder().serialize(pinMgrType));
				output.write(ZERO_FLAG);
				byte[] orgAcct = new byte[20];
				Arrays.fill(orgAcct, (byte) 'F');
				output.write(orgAcct);
				output.write(ISOUtils.intToBCD(keyLen, 4, true));
				output.write(pinKey);
				output.write(hex2Int.serialize(pinLen));
				// Missing padding becomes 10 zero bytes, and any length other than 10 is rejected.
				if (acct == null) {
					acct = new byte[10];
					Arrays.fill(acct, (byte) 0);
				} else if (acct.length != 10) {
					throw new EmvTransferException("pin padding length should be 10!");
				}
				output.write(acct);

				output.write(isSkip ? hex2Int.serialize(ONE_TYPE) : hex2Int.serialize(ZERO_TYPE));
				output.write(hex2Int.serialize(timeout));
				// 处理扩展显示内容
				final byte[] extraDispContentBytes = extraDispContent.getBytes("GBK");
				output.write(ISOUtils.intToBCD(extraDispContentBytes.length, 4, true));
				output.write(extraDispContentBytes);

				final byte[] data = output.toByteArray();
				LOGGER.debug("pin config payload:" + Dump.getHexDump(data));

				return data;
			} catch (Exception e) {
				throw new EmvTransferException("failed to create pinconfg payload:" + e.getMessage(), e);
			}

		}
		return null;
	}

	/**
	 * Valid only from STEP_ONLINE; the step changes before the listener is notified, so a second
	 * call throws instead of requesting online twice.
	 */
	private void startOnlineStep(EmvTransInfo info) {
		synchronized (currentStep) {
			if (currentStep == TransStep.STEP_ONLINE) {
				currentStep = TransStep.STEP_ONLINE_START;
			} else {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
		}
		notifyRequestOnline(info);
	}

	/**
	 * The listener runs on the executor so the kernel-driving thread is not blocked; its
	 * exceptions end the transaction through handleError.
	 */
	private void notifyRequestOnline(final EmvTransInfo info) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onRequestOnline(EmvTransactionFlow.this, info);
				} catch (Exception e) {
					handleError(e);
				}
			}
		});
	}

	/**
	 * Requires STEP_ONLINE_START, and result codes are handled as in secondIssuance; a null
	 * pendingIssuance throws out of this method instead of going through handleError, so
	 * advanceStep's catch reports it.
	 */
	private void processSecondIssuance() {
		synchronized (currentStep) {
			if (currentStep == TransStep.STEP_ONLINE_START) {
				currentStep = TransStep.STEP_SECOND_ISSUANCE;
			} else {
				throw new EmvTransferException("not accepted step:" + currentStep);
			}
		}

		if (pendingIssuance != null) {
			try {
				transInfo = kernel.runSecondIssuance(pendingIssuance, transInfo);
				final Integer processCode = transInfo.getExecuteRslt();
				if (processCode == null) {
					throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
				}

				switch (processCode) {
				case 1:
					finishTransaction(true);
					break;
				case 2:
					finishTransaction(false);
					break;
				case 4:
					finishTransaction(false);
					break;
				default: {
					final ProcessEmvStepException e = new ProcessEmvStepException(processCode,
							"unknown processingCode:" + processCode + ",currentStep:" + currentStep);
					handleError(e);
					break;
				}
				}
			} catch (Exception e) {
				handleError(e);
			}
		} else {
			throw new EmvTransferException("second issuance request should not be null!");
		}
	}

	/**
	 * The finished callback is sent even when closing the kernel fails, in which case the listener
	 * gets both onError and onEmvFinished.
	 */
	private void finishTransaction(boolean result) {
		try {
			finishKernel(result);
		} catch (Exception e) {
			handleError(e);
		} finally {
			notifyEmvFinished(result, transInfo);
		}
	}

	/**
	 * Uses the transInfo passed at call time, so a later replacement of the field does not change
	 * what the listener receives.
	 */
	private void notifyEmvFinished(final boolean result, final EmvTransInfo transInfo) {
		EXECUTOR.execute(new Runnable() {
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

	/**
	 * The first caller moves currentStep to STEP_FINISH and sends the flag; later calls return
	 * without touching the kernel.
	 */
	private void finishKernel(boolean result) {
		synchronized (currentStep) {
			if (currentStep == TransStep.STEP_FINISH)
				return;
			else
				currentStep = TransStep.STEP_FINISH;

		}
		kernel.sendFlag(result);
	}

	/**
	 * Closes the kernel as failed, then reports fallback instead of a finished result.
	 */
	private void abortTransaction() {
		try {
			finishKernel(false);
		} catch (Exception e) {
			handleError(e);
		} finally {
			notifyFallback(transInfo);
		}
	}

	private void notifyFallback(final EmvTransInfo info) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onFallback(info);
				} catch (Exception e) {
					handleError(e);
				}
			}
		});
	}

	/**
	 * A failure while closing the kernel is only logged, not routed back here, so handleError
	 * cannot recurse; the original error is still reported in the finally block.
	 */
	private void handleError(Exception e) {
		try {
			finishKernel(false);
		} catch (Exception ex) {
			LOGGER.error("invoke emv finish command failed!", ex);
		} finally {
			notifyError(e);
		}
	}

	/**
	 * Listener failures here are only logged, since passing them to handleError would start
	 * another error report.
	 */
	private void notifyError(final Exception e) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onError(EmvTransactionFlow.this, e);
				} catch (Exception e) {
					LOGGER.error("do listener onEmvError meeting error!", e);
				}
			}
		});
	}

	private void advanceStep() {
		try {
			if (currentStep == null)
				throw new EmvTransferException("current step should not be null!");
			final TransStep nextStep;
			// STEP_ONLINE is resolved here rather than by TransStep: with fallbackPending set it
			// goes to STEP_ONLINE_START, otherwise the transaction finishes as success, as it also
			// does for a null next step.
			if (currentStep == TransStep.STEP_ONLINE) {
				if (fallbackPending) {
					nextStep = TransStep.STEP_ONLINE_START;
				} else {
					nextStep = TransStep.STEP_FINISH;
				}
			} else {
				nextStep = currentStep.nextStep(allowedSteps);
			}
			if (nextStep == null || nextStep == TransStep.STEP_FINISH) {
				finishTransaction(true);
			} else if (nextStep == TransStep.STEP_ONLINE_START) {
				startOnlineStep(transInfo);
			} else if (nextStep == TransStep.STEP_SECOND_ISSUANCE) {
				processSecondIssuance();
			} else {
				// For a kernel step such as STEP_APP_SELECT, code 1 is set, the kernel runs and
				// that step's handler reads the new transInfo; the handler may call back into
				// advanceStep, so the chain of steps recurses on this thread.
				currentStep = nextStep;
				Integer pbocCode = stepToPbocCode.get(currentStep);
				if (pbocCode == null) {
					throw new EmvTransferException("unknown step translate to pboc step:" + nextStep);
				}
				pbocRequest.setPbocStep(pbocCode.intValue());
				transInfo = kernel.runTransaction(pbocRequest, transInfo);

				final StepHandler handler = stepHandlers.get(currentStep);
				if (handler == null)
					throw new EmvTransferException("unknown error!,why callback is null!");

				handler.handleResult();
			}

		} catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * Fetches the external card-reader module registered as "ME11_EXTERNAL", whose module types
	 * tell prepareTransaction which kind of card was read.
	 */
	private ME11Module getCardReadState(){
		ME11Module cardModule = (ME11Module) device
				.getExModule("ME11_EXTERNAL");
		return cardModule;
	}

	/**
	 * Compares by reference and returns false for an empty array.
	 */
	private boolean containsModuleType(ModuleType[] arrs, ModuleType m) {
		for(ModuleType module:arrs){
			if(m==module){
				return true;
			}
		}
		return false;
	}

}
