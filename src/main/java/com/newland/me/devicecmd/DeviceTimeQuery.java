/*
 * Asks the device for its clock with an empty request; DateSerializer turns the reply's single
 * field into a Date.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.DateSerializer;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.util.Date;

@TaskBinding(code = {0x1D, 0x05}, responseClass = DeviceTimeQuery.DeviceTimeResponse.class)
public class DeviceTimeQuery extends AbstractCommand {

    @TaskMarker
    public static class DeviceTimeResponse extends SuccessResult {

        /**
         * Both bounds are 14, the same fixed length that the set-time command sends.
         */
        @FieldBinding(name = "时间", index = 0, maxLength = 14, minLength = 14, serializer = DateSerializer.class)
        private Date deviceDate;

        public Date getDeviceDate() {
            return deviceDate;
        }
    }

}
