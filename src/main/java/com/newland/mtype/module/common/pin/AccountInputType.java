/*
 * Chosen for each PinInput PIN entry call, next to the account or card number string.
 */
package com.newland.mtype.module.common.pin;

/**
 * What goes into the PIN block besides the PIN: no account, the account, its hash, 3-D data or a
 * ready PIN block.
 */
public enum AccountInputType {
    UNUSE_ACCOUNT, USE_ACCOUNT, USE_ACCT_HASH, THREE_DIMENSIONS, PINBLOCK
}
