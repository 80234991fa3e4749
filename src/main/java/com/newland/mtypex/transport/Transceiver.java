/*
 * send is the one method an implementation must supply; transmit forwards to it unchanged, so
 * overriding send changes both.
 */
package com.newland.mtypex.transport;

import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;

/**
 * Sends a request to the device and gives back its result.
 */
public interface Transceiver {

    TaskResult send(TaskRequest request);

    /** The same as send, under the name the file director calls it by. */
    default TaskResult transmit(TaskRequest request) {
        return send(request);
    }
}
