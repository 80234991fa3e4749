/*
 * Plain value classes for OTA update events: a request naming a file path, a progress snapshot of
 * three ints, the outcome codes, and a result pairing a code with a progress snapshot. Fields are
 * assigned only in constructors and are package-private, so classes in this package can read them
 * without the getters.
 */
package com.melvelia.oaf.datahub.protocol;

public class OtaEvent {
    public static class OtaUpdateEvent {
        String filePath;
        public OtaUpdateEvent(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public static class ProgressInfo {
        int time;
        int speed;
        int persent;

        /**
         * Arguments come as persent, speed, time, the reverse of the field declaration order, so
         * callers must pass them in that order.
         */
        public ProgressInfo(int persent,int speed, int time) {
            this.persent = persent;
            this.speed = speed;
            this.time = time;
        }

        public int getPersent() {
            return persent;
        }

        public int getSpeed() {
            return speed;
        }

        public int getTime() {
            return time;
        }


    }

    public static enum ResultCode {
        RESULT_SUCCESS,
        RESULT_UPDATING,
        ERR_NOT_SUPPORT_OTA,
        ERR_OTHER,
        ERR_FILE_NOT_EXIST,
        ERR_NOT_CONNECT;
    }


    public static class OtaResult {
        public OtaResult(ResultCode resultcode,ProgressInfo info) {
            this.info = info;
            this.resultcode = resultcode;
        }
        ProgressInfo info;
        ResultCode resultcode;

        public ProgressInfo getInfo() {
            return info;
        }

        public ResultCode getResultcode() {
            return resultcode;
        }
    }
}
