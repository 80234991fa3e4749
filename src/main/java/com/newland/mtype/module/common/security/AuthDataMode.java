/*
 * The key choice passed to SecurityModule.bidirectionalAuthentication as authData.
 */
package com.newland.mtype.module.common.security;

/**
 * The key an authentication uses: a triple-DES key, or the public or private key.
 */
public enum AuthDataMode {
    ECB_TDES, PUBLIC_KEY, PRIVATE_KEY
}
