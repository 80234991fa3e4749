/*
 * Sends a device-data check whose single byte is a bit mask built from the requested types, and
 * turns the one-byte error code of the reply into a list of error flags. The TaskBinding
 * annotation links the request to its response class.
 */
package com.newland.me.devicecmd;

import com.newland.me.codec.ByteSerializer;
import com.newland.mtype.CheckDeviceDataErrorCode;
import com.newland.mtype.CheckDeviceDataType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.util.ArrayList;

@TaskBinding(code = {0x1D, 0x22}, responseClass = CheckDeviceDataRequest.CheckDeviceDataResponse.class)
public class CheckDeviceDataRequest extends AbstractCommand {
    @FieldBinding(name = "类型", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte type;

    public CheckDeviceDataRequest(CheckDeviceDataType[] types) {
        // Each type's value is ORed in, so duplicate types change nothing and an empty array sends
        // 0x00; types worth 0x01 and 0x04 would give 0x05.
        byte flag = 0x00;
        for (CheckDeviceDataType type : types) {
            flag |= type.getValue();
        }
        this.type = flag;

    }


    @TaskMarker
    public static class CheckDeviceDataResponse extends SuccessResult {
        @FieldBinding(name = "错误码", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private byte errorCode;

        /** Returns null when the device reports success, otherwise every error flag that is set. */
        public ArrayList<CheckDeviceDataErrorCode> getErrors() {
            if (errorCode == CheckDeviceDataErrorCode.Succ.getValue()) {
                return null;
            }
            ArrayList<CheckDeviceDataErrorCode> errors = new ArrayList<CheckDeviceDataErrorCode>();
            // Codes are tested in declaration order, and any code that shares at least one bit
            // with the received byte is added, so the list can hold several entries.
            for (CheckDeviceDataErrorCode code : CheckDeviceDataErrorCode.values()) {
                if ((errorCode & code.getValue()) != 0) {
                    errors.add(code);
                }
            }
            return errors;
        }
    }
}
