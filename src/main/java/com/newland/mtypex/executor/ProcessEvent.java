/*
 * A DeviceEvent that wraps one TaskResult, fixed at construction; a listener reads it back through
 * getTaskResult, and a null result passes through as null.
 */
package com.newland.mtypex.executor;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.task.TaskResult;

/**
 * Carries one result of an asynchronous request to its listener.
 */
public class ProcessEvent implements DeviceEvent {

    private final TaskResult taskResult;

    public ProcessEvent(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    public TaskResult getTaskResult() {
        return taskResult;
    }
}
