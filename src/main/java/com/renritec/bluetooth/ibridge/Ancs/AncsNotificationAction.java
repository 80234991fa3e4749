/*
 * Decodes an incoming notification action message: parse checks the leading command byte and reads
 * a notification UID and an action id from fixed offsets, and toString formats them.
 */
package com.renritec.bluetooth.ibridge.Ancs;

import com.renritec.bluetooth.ibridge.utils.ByteUtils;

class AncsNotificationAction {
    public static byte commandId = 0x02;
    public int notificationUid;
    public byte actionId;
    public static AncsNotificationAction parse(byte[] bytes) {
        AncsNotificationAction retval = null;
        // Null or empty input, or a first byte other than commandId, yields null.
        if (bytes != null && bytes.length > 0 && bytes[0] == commandId) {
            retval = new AncsNotificationAction();
            // Bytes 1 to 4 hold the UID and byte 5 the action id.
            retval.notificationUid = ByteUtils.bytesToInt(bytes, 1, 4);
            retval.actionId = bytes[5];
        }
        return retval;
    }
    @Override public String toString() {
        String str = "";
        str = str.concat("notificationUID=" + notificationUid + ";");
        str = str.concat("actionID=" + AncsUtils.actionIdToString(actionId));
        return str;
    }
}
