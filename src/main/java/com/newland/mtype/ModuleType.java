/*
 * Keys for Device.getStandardModule; each constant names one kind of module a device may offer,
 * such as a card reader or the EMV kernel.
 */
package com.newland.mtype;

/**
 * The standard modules of a device.
 */
public enum ModuleType {
    COMMON_BUZZER,
    COMMON_CARDREADER,
    COMMON_EMV,
    COMMON_ICCARD,
    COMMON_INDICATOR_LIGHT,
    COMMON_KEYBOARD,
    COMMON_LCD,
    COMMON_ME11EMV,
    COMMON_NCCARD,
    COMMON_PININPUT,
    COMMON_PRINTER,
    COMMON_QPBOC,
    COMMON_RFCARD,
    COMMON_SECURITY,
    COMMON_STORAGE,
    COMMON_SWIPER
}
