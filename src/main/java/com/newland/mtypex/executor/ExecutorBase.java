/*
 * init is the only method that declares a checked exception. The blocking forms hand back a
 * TaskResult, while the async forms return nothing and reach the caller only through the
 * DeviceEventListener. The timeout forms take their bound as a long count with a TimeUnit.
 */
package com.newland.mtypex.executor;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;

import java.util.concurrent.TimeUnit;

/**
 * The executor a device runs its requests on: blocking, with or without a timeout, or
 * asynchronously with a listener that gets a ProcessEvent for each result.
 */
public interface ExecutorBase {

    void init(AbstractDevice device) throws Exception;

    void destroy();

    boolean isAlive();

    TaskResult execute(TaskRequest request);

    TaskResult executeWithTimeout(TaskRequest request, long timeout, TimeUnit unit);

    void executeAsync(TaskRequest request, DeviceEventListener listener);

    void executeAsyncWithTimeout(TaskRequest request, long timeout, TimeUnit unit, DeviceEventListener listener);
}
