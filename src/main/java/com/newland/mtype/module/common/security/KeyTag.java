/*
 * The keys whose check values SecurityModule.getKeyCheckValue can return, used as map keys.
 */
package com.newland.mtype.module.common.security;

/**
 * The keys whose check values can be asked for.
 */
public enum KeyTag {
    MAIN_KEY, PIN_KEY, MAC_KEY, DATA_KEY
}
