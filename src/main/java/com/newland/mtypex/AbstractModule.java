/*
 * Base for a module of a device, sending each request through DeviceInvoker against the owning
 * device. The liveness check, the executor and the result mapping all come from that device. The
 * generic send methods let callers choose the concrete TaskResult type, and the alias methods
 * route to the same paths.
 */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;

import java.util.concurrent.TimeUnit;

public abstract class AbstractModule extends DeviceInvoker implements
		com.newland.mtype.Module {
	/**
	 * Owning device; its executor runs every request from this module, and each call checks its
	 * liveness first.
	 */
	private AbstractDevice device;

	public AbstractModule(AbstractDevice device) {
		this.device = device;
	}

	@Override
	public String getDescription() {
		// Standard modules describe themselves by their standard type's text, other modules by the
		// extended-type string.
		if (isStandardModule()) {
			return getStandardModuleType().toString();
		} else {
			return getExModuleType();
		}
	}

	@Override
	public Device getOwner() {
		return device;
	}
	
	/**
	 * R is inferred from the caller's assignment, so a wrong type surfaces as a ClassCastException
	 * at the caller. A user-cancelled task yields null.
	 */
	@SuppressWarnings("unchecked")
	protected <R extends TaskResult> R send(TaskRequest taskRequest) {
		return (R) super.transact(device,taskRequest);
	}

	@SuppressWarnings("unchecked")
	protected <R extends TaskResult> R sendWithTimeout(TaskRequest taskRequest, long timeout,
			TimeUnit timeUnit) {
		return (R) super.transactWithTimeout(device,taskRequest, timeout, timeUnit);
	}

	protected TaskResult processResult(TaskResult result) {
		return super.checkResult(device, result);
	}
	
	protected <T extends AbstractProcessDeviceEvent> void sendAsyncWithTimeout(
			TaskRequest taskRequest, long timeout, TimeUnit timeUnit,
			final DeviceEventListener<T> listener, ResultConverter<T> converter) {
		super.transactAsyncWithTimeout(device, taskRequest, timeout, timeUnit, listener, converter);
	}
	
	protected <T extends AbstractProcessDeviceEvent> void sendAsync(
			TaskRequest taskRequest, 
			final DeviceEventListener<T> listener, ResultConverter<T> converter) {
		super.transactAsync(device, taskRequest, listener, converter);
	}

	// The modules call the methods above under these names as well.
	protected <R extends TaskResult> R execute(TaskRequest taskRequest) {
		return send(taskRequest);
	}

	protected <R extends TaskResult> R invoke(TaskRequest taskRequest) {
		return send(taskRequest);
	}

	protected <R extends TaskResult> R invoke(TaskRequest taskRequest, long timeout, TimeUnit timeUnit) {
		return sendWithTimeout(taskRequest, timeout, timeUnit);
	}

	protected <R extends TaskResult> R executeWithTimeout(TaskRequest taskRequest, long timeout, TimeUnit timeUnit) {
		return sendWithTimeout(taskRequest, timeout, timeUnit);
	}

	/**
	 * Same mapping as processResult: null on user cancel and DeviceRTException on failure; any
	 * other result is cast to the caller's type.
	 */
	@SuppressWarnings("unchecked")
	protected <R extends TaskResult> R checkResponse(TaskResult result) {
		return (R) processResult(result);
	}

	/**
	 * Raw types drop the compile-time check that the converter and the listener share an event
	 * type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void executeAsync(TaskRequest taskRequest, long timeout, TimeUnit timeUnit,
			DeviceEventListener listener, ResultConverter converter) {
		sendAsyncWithTimeout(taskRequest, timeout, timeUnit, listener, converter);
	}
}
