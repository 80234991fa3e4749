/*
 * The key A or key B choice, each in two variants, for RFCardModule key and authentication calls.
 */
package com.newland.mtype.module.common.rfcard;

/**
 * The Mifare key (A or B) an operation uses.
 */
public enum RFKeyMode {
    KEYA_0X00, KEYA_0X60, KEYB_0X01, KEYB_0X61
}
