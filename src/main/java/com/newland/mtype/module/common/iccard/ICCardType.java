/*
 * The card kind passed with every ICCardModule slot operation.
 */
package com.newland.mtype.module.common.iccard;

/**
 * The kind of chip card in a slot.
 */
public enum ICCardType {
    CPUCARD, AT24CXX, SLE44X2, SLE44X8
}
