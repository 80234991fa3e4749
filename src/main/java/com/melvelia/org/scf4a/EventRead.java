/*
 * Groups read events: two carry a byte array passed in at construction and returned unchanged, and
 * an empty class signals cancellation.
 */
package com.melvelia.org.scf4a;

public class EventRead {

    public static class L1ReadDone {
        private byte[] data = null;

        public L1ReadDone(byte[] _d) {
            data = _d;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class L0ReadDone {
        private byte[] data = null;

        public L0ReadDone(byte[] _d) {
            data = _d;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class L1ReadCancel {
    }
}
