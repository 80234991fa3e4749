/*
 * Names the six slots that ICCardModule calls can address.
 */
package com.newland.mtype.module.common.iccard;

/**
 * The chip card slots: three user slots and three SAM slots.
 */
public enum ICCardSlot {
    IC1, IC2, IC3, SAM1, SAM2, SAM3
}
