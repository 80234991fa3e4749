/*
 * Chooses whether bidirectionalAuthentication makes authentication data or checks it.
 */
package com.newland.mtype.module.common.security;

/**
 * Whether an authentication makes the data or checks it.
 */
public enum AuthenticationType {
    MAKE_DATA, CHECK_DATA
}
