/*
 * Returned by Printer print calls, with each constant standing for one of the printer's listed
 * answer codes.
 */
package com.newland.mtype.module.common.printer;

/**
 * Answers to a print, in the order of the printer's answer codes 00, 01, 02, 04, 08, 40, 80, 41,
 * 42, 43, 35.
 */
public enum PrinterResult {
    SUCCESS, BUSY, OUT_OF_PAPER, FORMAT_ERROR, FAULT, OVERHEAT, LOW_VOLTAGE, MAC_ERROR,
    KEY_ERROR, DATA_ERROR, TIMEOUT
}
