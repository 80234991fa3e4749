/*
 * Process-wide mutable flags shared by adapters: whether a scan is running and which transaction
 * type is current.
 */
package com.talnevel.core.adapter;

import com.talnevel.core.model.TransactionType;

public class AdapterState {
    public static boolean scanning = false;
    public static TransactionType transactionType = TransactionType.NONE;
}
