package com.newland.mtypex.task;

/**
 * Decides what a final reply from the device means for the task that asked for it.
 */
public interface TaskController {

    /**
     * @param status   the two status characters of the reply, "00" when the device succeeded
     * @param canceled whether the host cancelled the task before the reply came
     */
    ResultCode resolve(String status, boolean canceled);
}
