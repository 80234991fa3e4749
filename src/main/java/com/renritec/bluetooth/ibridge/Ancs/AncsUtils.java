package com.renritec.bluetooth.ibridge.Ancs;

/**
 * Names of the ANCS command and action ids for the toString of the Ancs classes.
 */
class AncsUtils {

    static String commandIdToString(byte commandId) {
        switch (commandId) {
            case 0x00:
                return "GetNotificationAttributes";
            case 0x01:
                return "GetAppAttributes";
            case 0x02:
                return "PerformNotificationAction";
            default:
                return "Unknown(" + commandId + ")";
        }
    }

    static String actionIdToString(byte actionId) {
        switch (actionId) {
            case 0x00:
                return "Positive";
            case 0x01:
                return "Negative";
            default:
                return "Unknown(" + actionId + ")";
        }
    }
}
