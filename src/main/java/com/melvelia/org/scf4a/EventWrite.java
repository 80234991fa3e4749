/*
 * Groups write events. Data2Write carries bytes plus a TYPE that tells Data from Ack, and
 * L2WriteDone reports which TYPE finished. The remaining empty classes signal completion, failure
 * or cancellation by their class alone.
 */
package com.melvelia.org.scf4a;

public class EventWrite {

    public enum TYPE {
        Data, Ack
    }

    public static class Data2Write {
        public byte[] data;
        public TYPE type;

        public Data2Write(byte[] _data, TYPE _type) {
            type = _type;
            data = _data;
        }

    }

    public static class L2WriteDone {
        public TYPE type;

        public L2WriteDone(TYPE _type) {
            type = _type;
        }
    }

    public static class L0WriteDone {
    }

    public static class L1WriteDone {
    }

    public static class L2WriteFail {
    }

    public static class L1WriteFail {
    }

    public static class L0WriteFail {
    }

    public static class CancelWrite {
    }
}
