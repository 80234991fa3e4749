/*
 * Sends a Date to the device as command 0x1D 0x04, encoded by DateSerializer into a fixed 14-long
 * field, and expects an empty success response.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.DateSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.util.Date;

@TaskBinding(code = {0x1D, 0x04}, responseClass = DeviceTimeSet.DeviceTimeSetResponse.class)
public class DeviceTimeSet extends AbstractCommand {

    @FieldBinding(name = "时间", index = 0, maxLength = 14, minLength = 14, serializer = DateSerializer.class)
    private Date deviceDate;

    public DeviceTimeSet(Date deviceDate) {
        // Stored by reference, so a change the caller makes to this Date before the command is
        // encoded changes what is sent.
        this.deviceDate = deviceDate;
    }

    @TaskMarker
    public static class DeviceTimeSetResponse extends SuccessResult {

    }

}
