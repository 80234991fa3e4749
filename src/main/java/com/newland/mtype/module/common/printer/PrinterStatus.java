/*
 * The states that Printer.getStatus reports, from ready to error.
 */
package com.newland.mtype.module.common.printer;

/**
 * The state of the printer.
 */
public enum PrinterStatus {
    NORMAL, BUSY, OUT_OF_PAPER, HEAT_LIMITED, ERROR
}
