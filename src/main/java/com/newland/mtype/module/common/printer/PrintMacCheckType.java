/*
 * Chosen in a PrintContext, together with its working key and MAC data.
 */
package com.newland.mtype.module.common.printer;

/**
 * Whether print data carries a MAC the printer checks.
 */
public enum PrintMacCheckType {
    MAC_NONE, MAC_X99
}
