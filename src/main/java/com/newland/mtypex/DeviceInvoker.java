/*
 * Shared request path for devices and modules. Each call first checks that the target device is
 * alive, then hands the task to that device's executor. Synchronous calls map the result status to
 * null, an exception or the result itself. Asynchronous calls wrap the caller's typed listener in
 * an adapter that converts each task result before forwarding it.
 */
package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.DeviceException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.executor.ProcessEvent;
import com.newland.mtypex.task.ResultCode;
import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;

import java.util.concurrent.TimeUnit;

public abstract class DeviceInvoker {

	/**
	 * Runs before any executor call, so requests on a device that is not alive never reach its
	 * executor.
	 */
	private void checkAlive(AbstractDevice dev) {
		if (!dev.isAlive()) {
			throw new DeviceOutofLineException(
					"device is not alive!try to reconnect!");
		}
	}
	
	protected TaskResult transact(AbstractDevice dev,TaskRequest taskRequest) {
		// A timeout of -1 with no unit selects the untimed executor path below.
		return transactWithTimeout(dev, taskRequest, -1l, null);
	}

	protected TaskResult transactWithTimeout(AbstractDevice dev,TaskRequest taskRequest, long timeout,
			TimeUnit timeUnit) {
		checkAlive(dev);
		TaskResult taskResult;
		// A timeout of zero or less means no limit, and timeUnit is read only when the timeout is
		// positive.
		if (timeout <= 0) {
			taskResult = dev.getExecutor().execute(taskRequest);
		} else {// 发送
			taskResult = dev.getExecutor().executeWithTimeout(taskRequest, timeout, timeUnit);
		}

		return checkResult(dev, taskResult);
	}
	
	protected TaskResult checkResult(AbstractDevice dev,TaskResult result) {
		// A cancelled task returns null, so callers treat null as cancellation. Statuses other
		// than cancelled and failed pass through unchanged.
		if (ResultCode.USER_CANCELED == result.getStatus()) {
			return null;
		} else if (ResultCode.FAILED == result.getStatus()) {
			if (result.getError() == null) {
				throw new DeviceRTException(-100, "unknown exception!");
			} else {
				// A DeviceRTException is rewrapped with code -100, a DeviceException keeps its own
				// code, and any other throwable gets -100.
				if (result.getError() instanceof DeviceRTException) {
					DeviceRTException e = (DeviceRTException) result.getError();
					throw new DeviceRTException(-100, e.getMessage(), e);
				} else if (result.getError() instanceof DeviceException) {
					DeviceException e = (DeviceException) result.getError();
					throw new DeviceRTException(e.getCode(), e.getMessage(), e);
				} else {
					Throwable e = result.getError();
					throw new DeviceRTException(-100, e.getMessage(), e);
				}
			}
		}
		return result;
	}

	protected <T extends AbstractProcessDeviceEvent> void transactAsyncWithTimeout(AbstractDevice dev,TaskRequest taskRequest,
			long timeout, TimeUnit timeUnit, final DeviceEventListener<T> listener,final ResultConverter<T> converter) {
		checkAlive(dev);
		// The adapter keeps the caller's UI handler and gives each event's raw task result to the
		// converter. checkResult is not applied, so failed or cancelled results reach the
		// converter too.
		dev.getExecutor().executeAsyncWithTimeout(taskRequest, timeout, timeUnit,
				new DeviceEventListener() {

					public void handleEvent(ProcessEvent event, Handler handler) {
						TaskResult result = event.getTaskResult();
						T realEvent = converter.convert(result);
						listener.onEvent(realEvent, handler);
					}

					@Override
					public Handler getUIHandler() {
						return listener.getUIHandler();
					}

					@Override
					public void onEvent(DeviceEvent event, Handler handler) {
						// Executor events are cast to ProcessEvent; any other DeviceEvent fails
						// here.
						handleEvent((ProcessEvent) event, handler);
					}
				});
	}
	
	protected <T extends AbstractProcessDeviceEvent> void transactAsync(AbstractDevice dev,TaskRequest taskRequest,
			final DeviceEventListener<T> listener,final ResultConverter<T> converter) {
		checkAlive(dev);
		// Same adapter as the timed variant, submitted without a timeout.
		dev.getExecutor().executeAsync(taskRequest,
				new DeviceEventListener() {
					public void handleEvent(ProcessEvent event, Handler handler) {
						TaskResult result = event.getTaskResult();
						T realEvent = converter.convert(result);
						listener.onEvent(realEvent, handler);
					}

					@Override
					public Handler getUIHandler() {
						return listener.getUIHandler();
					}

					@Override
					public void onEvent(DeviceEvent event, Handler handler) {
						handleEvent((ProcessEvent) event, handler);
					}
				});
	}

	/**
	 * Builds the caller's typed event from a raw TaskResult, once per event the executor delivers.
	 */
	public interface ResultConverter<T extends DeviceEvent> {
		T convert(TaskResult taskResult);
	}

}
