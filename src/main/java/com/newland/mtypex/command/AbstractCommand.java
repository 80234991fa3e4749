package com.newland.mtypex.command;

import com.newland.mtypex.task.TaskController;
import com.newland.mtypex.task.TaskRequest;

/**
 * A request to the device: its code and reply type come from its TaskBinding, its fields from
 * their FieldBinding annotations.
 */
public abstract class AbstractCommand implements TaskRequest {

    /**
     * The controller that reads the device's replies to this command; null keeps the executor's
     * default rule.
     */
    public TaskController createController() {
        return null;
    }
}
