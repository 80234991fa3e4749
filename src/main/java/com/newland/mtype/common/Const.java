/*
 * Holds protocol constants in nested holder classes whose private constructors stop instantiation.
 */
package com.newland.mtype.common;

/**
 * Constants of the reader protocol.
 */
public final class Const {

    private Const() {
    }

    /** The two product id bytes of each model. */
    public static final class PidLists {
        public static final byte[] ME11 = {0x00, 0x11};
        public static final byte[] ME15 = {0x00, 0x15};
        /**
         * ME15 and ME15B share the second byte 0x15 and differ only in the first (0x00 against
         * 0x01), as do ME31 and ME31_NEW, so a match must compare both bytes.
         */
        public static final byte[] ME15B = {0x01, 0x15};
        public static final byte[] ME30 = {0x00, 0x30};
        public static final byte[] ME30C = {0x0C, 0x30};
        public static final byte[] ME30S = {0x05, 0x30};
        public static final byte[] ME31 = {0x00, 0x31};
        public static final byte[] ME31_NEW = {0x01, 0x31};
        public static final byte[] IM81 = {0x00, (byte) 0x81};

        private PidLists() {
        }
    }
}
