/*
 * Maps a reply status and the host's cancel flag to a ResultCode.
 */
package com.newland.me.device;

import com.newland.mtypex.task.ResultCode;
import com.newland.mtypex.task.TaskController;

/**
 * The device's reply rule: "00" succeeds; any other status ends the task as cancelled when the
 * host cancelled it, and as failed otherwise.
 */
public class DeviceTaskController implements TaskController {

    public static final String STATUS_SUCCESS = "00";

    @Override
    public ResultCode resolve(String status, boolean canceled) {
        // The call is made on the constant, so a null status does not throw and falls through. For
        // example, "01" gives USER_CANCELED when canceled is true and FAILED otherwise.
        if (STATUS_SUCCESS.equals(status)) {
            return ResultCode.SUCCESS;
        }
        return canceled ? ResultCode.USER_CANCELED : ResultCode.FAILED;
    }
}
