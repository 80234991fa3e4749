/*
 * Base device whose operations run as task requests on a DeviceExecutor. The constructor binds and
 * initializes the executor, liveness and teardown are delegated to it, and each send variant
 * passes this device to the DeviceInvoker transact methods, which check liveness, run the task and
 * map its result.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.executor.DeviceExecutor;
import com.newland.mtypex.executor.ExecutorBase;
import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;
import com.newland.mtypex.transport.Transceiver;

import java.util.concurrent.TimeUnit;

/**
 * 抽象设备对象，提供基于task实现的设备方法实现
 */
public abstract class AbstractDevice extends DeviceInvoker implements Device, Transceiver {
	/**
	 * Set once in the constructor; DeviceInvoker reaches it through getExecutor to run every task
	 * for this device and its modules.
	 */
	protected DeviceExecutor executor;
	/**
	 * Opaque object attached by callers through setBundle; the device itself never reads it.
	 */
	private Object bundle;

	public AbstractDevice(ExecutorBase executor) {
		// A ClassCastException is thrown here if the executor is not a DeviceExecutor; init then
		// receives this device before any task can run.
		this.executor = (DeviceExecutor) executor;
		try {
			this.executor.init(this);
		} catch (Exception e) {
			// Any init failure becomes a runtime offline exception, so construction fails rather
			// than leaving an uninitialized executor.
			throw new DeviceOutofLineException("init device executor failed!",
					e);
		}
	}

	@Override
	public void destroy() {
		executor.destroy();
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException("not support yet!");
	}

	@Override
	public boolean isAlive() {
		return executor.isAlive();
	}

	@Override
	public Object getBundle() {
		return bundle;
	}

	@Override
	public void setBundle(Object bundle) {
		this.bundle = bundle;
	}

	public TaskResult send(TaskRequest taskRequest) {
		return super.transact(this,taskRequest);
	}

	public TaskResult sendWithTimeout(TaskRequest taskRequest, long timeout,
			TimeUnit timeUnit) {
		return super.transactWithTimeout(this,taskRequest, timeout, timeUnit);
	}

	protected TaskResult processResult(TaskResult result) {
		return super.checkResult(this, result);
	}

	public <T extends AbstractProcessDeviceEvent> void sendAsyncWithTimeout(
			TaskRequest taskRequest, long timeout, TimeUnit timeUnit,
			final DeviceEventListener<T> listener, ResultConverter<T> converter) {
		super.transactAsyncWithTimeout(this, taskRequest, timeout, timeUnit, listener, converter);
	}
	
	public <T extends AbstractProcessDeviceEvent> void sendAsync(
			TaskRequest taskRequest, 
			final DeviceEventListener<T> listener, ResultConverter<T> converter) {
		super.transactAsync(this, taskRequest, listener, converter);
	}

	protected ExecutorBase getExecutor() {
		return executor;
	}
}
