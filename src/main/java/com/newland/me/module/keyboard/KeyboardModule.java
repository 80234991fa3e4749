/*
 * Reads keypad input in two ways. read blocks for a single key using a TimeoutWait request. The
 * amount, number, password and text readers instead start an InputDialog asynchronously and
 * deliver a KeyBoardReadingEvent to the caller's listener. Each asynchronous reader pairs its
 * dialog with a private converter that turns the finished task result into an event: a null result
 * or the cancel key gives an empty event, and a failure gives an error event. The most recently
 * started dialog is remembered so that cancelLastReading can cancel it.
 */
package com.newland.me.module.keyboard;

import com.newland.me.a.input.InputDialog;
import com.newland.me.a.input.TimeoutWait;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.task.TaskResult;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class KeyboardModule extends AbstractModule implements KeyBoard {
	/**
	 * The converters compare the dialog's returned key code with this value; a match produces an
	 * event carrying no value instead of the entered data.
	 */
	private static final int KEY_CANCEL = 0x6;// 取消
	private Logger logger = LoggerFactory.getLogger(KeyboardModule.class);
	/**
	 * Set by each asynchronous read, replacing any earlier dialog, and cleared only by
	 * cancelLastReading, not when a dialog finishes.
	 */
	private InputDialog pendingReading;

	public KeyboardModule(AbstractDevice moduleContext){
		super(moduleContext);
	}

	@Override
	public void cancelLastReading() {
		if(pendingReading != null){
			// The field is cleared before cancel is called, so a repeated call finds null and does
			// nothing, even if cancel throws.
			InputDialog oldReading = pendingReading;
			pendingReading = null;
			oldReading.cancel();
		}
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public InputStream getInputStream(long timeout) {
		throw new UnsupportedOperationException("me series not support this method yet!");
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_KEYBOARD;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public byte read() {
		throw new UnsupportedOperationException("me series not supported this method yet!");
	}

	@Override
	public byte read(long timeout, TimeUnit timeUnit) {
		long timeoutMillis = timeUnit.toMillis(timeout);
		// The device gets the timeout in milliseconds while the local wait adds one second. For
		// example, a 5 s timeout sends 5000 ms and waits up to 6000 ms.
		TimeoutWait.KeyReply keyReply = (TimeoutWait.KeyReply) executeWithTimeout(new TimeoutWait((int) timeoutMillis),timeoutMillis + 1000,TimeUnit.MILLISECONDS);
		// Masking keeps only the low eight bits of the key code, so a code of 0x106 is returned as
		// 0x06.
		return (byte) (keyReply.getKeyCode() & 0xFF);
	}

	// input modes: 0x01 amount, 0x02 number, 0x03 text, 0x04 password
	@Override
	public void readAmt(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout,
			TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener) {
		// The timeout is truncated to whole seconds before both uses. For example, 1500 ms becomes
		// 1 s, so the dialog gets 1000 ms and the local wait is 4 s; a timeout under one second
		// gives the dialog 0 ms.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		InputDialog command = new InputDialog((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
				0x01, minLength, maxLength, prefix, title,firstLine);
		// The listener receives the event built by AmountListener; pendingReading is assigned only
		// after executeAsync has returned.
		executeAsync(command, timeoutSeconds + 3, TimeUnit.SECONDS, listener,new KeyboardModule.AmountListener());
		pendingReading = command;
	}

	@Override
	public void readNumber(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout,
			TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener) {
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		InputDialog command = new InputDialog((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
				0x02, minLength, maxLength, prefix, title, firstLine);
		// This follows the same timing rule as readAmt, with mode 0x02 and a BigDecimal taken from
		// the number field by NumberListener.
		executeAsync(command,timeoutSeconds + 3, TimeUnit.SECONDS,listener,new KeyboardModule.NumberListener());
		pendingReading = command;
	}

	@Override
	public void readPwd(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout,
			TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> listener) {
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		InputDialog command = new InputDialog((int) TimeUnit.SECONDS.toMillis(timeoutSeconds),
				0x04, minLength, maxLength, prefix, title, firstLine);
		// Password mode 0x04 is converted by StringListener, so the entered text reaches the
		// listener as a String, the same as with readString.
		executeAsync(command, timeoutSeconds + 3, TimeUnit.SECONDS, listener,new KeyboardModule.StringListener());
		pendingReading = command;
	}

	@Override
	public void readString(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout,
			TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> listener) {
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		InputDialog inputDialog = new InputDialog(
				(int) TimeUnit.SECONDS.toMillis(timeoutSeconds), 0x03,
				minLength, maxLength,prefix,title,
				firstLine);
		logger.debug("CmdInputData cmdInputData = new CmdInputData");
		// Text mode shares StringListener with readPwd, so both deliver the dialog's text field.
		executeAsync(inputDialog, timeoutSeconds + 3, TimeUnit.SECONDS,listener,new KeyboardModule.StringListener());
		pendingReading = inputDialog;
	}

	/**
	 * Converts a finished dialog into a String event. Any exception from checkResponse or from the
	 * cast becomes an error event instead of propagating to the async caller.
	 */
	private class StringListener implements DeviceInvoker.ResultConverter{

		@Override
		public DeviceEvent convert(TaskResult response) {
			return toStringEvent(response);
		}

		public KeyBoardReadingEvent<String> toStringEvent(TaskResult response){
			KeyBoardReadingEvent<String> event;
			try {
				// checkResponse is inherited by the enclosing module and reached through this
				// inner class; its result is expected to be an InputResult.
				InputDialog.InputResult inputResult = (InputDialog.InputResult) checkResponse(response);
				if (inputResult == null) {
					event = new KeyBoardReadingEvent<>();
				} else {
					if (inputResult.getKeyCode() == KEY_CANCEL) {
						event = new KeyBoardReadingEvent<>();
					}else {
						event = new KeyBoardReadingEvent<>(inputResult.getText());
					}
				}
			} catch (Exception e) {
				event = new KeyBoardReadingEvent<>(e);
			}
			return event;
		}
	}

	/**
	 * Same mapping as StringListener, except that it reads getAmount, so the listener gets a
	 * BigDecimal amount.
	 */
	private class AmountListener implements DeviceInvoker.ResultConverter {

		@Override
		public DeviceEvent convert(TaskResult response) {
			return toAmountEvent(response);
		}

		public KeyBoardReadingEvent<BigDecimal> toAmountEvent(TaskResult response) {
			KeyBoardReadingEvent<BigDecimal> event;
			try {
				InputDialog.InputResult inputResult = (InputDialog.InputResult) checkResponse(response);
				if (inputResult == null) {
					event = new KeyBoardReadingEvent<>();
				} else {
					if (inputResult.getKeyCode() == KEY_CANCEL) {
						event = new KeyBoardReadingEvent<>();
					} else {
						event = new KeyBoardReadingEvent<BigDecimal>(inputResult.getAmount());
					}
				}
			} catch (Exception e) {
				event = new KeyBoardReadingEvent<>(e);
			}
			return event;
		}
	}

	/**
	 * Same mapping again, using getNumber; it differs from AmountListener only in which accessor
	 * fills the event.
	 */
	private class NumberListener implements DeviceInvoker.ResultConverter{

		@Override
		public DeviceEvent convert(TaskResult response) {
			return toNumberEvent(response);
		}

		public KeyBoardReadingEvent<BigDecimal> toNumberEvent(TaskResult response){
			KeyBoardReadingEvent<BigDecimal> event;
			try {
				InputDialog.InputResult inputResult = (InputDialog.InputResult) checkResponse(response);
				if (inputResult == null) {
					event = new KeyBoardReadingEvent<>();
				} else {
					if (inputResult.getKeyCode() == KEY_CANCEL) {
						event = new KeyBoardReadingEvent<>();
					} else {
						event = new KeyBoardReadingEvent<>(inputResult.getNumber());

					}
				}
			} catch (Exception e) {
				event = new KeyBoardReadingEvent<>(e);
			}
			return event;
		}
	}

}
