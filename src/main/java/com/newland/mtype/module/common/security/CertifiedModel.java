/*
 * The model passed to device and server identification, and to updating identity security.
 */
package com.newland.mtype.module.common.security;

/**
 * Device identification by a shared key or by a key pair.
 */
public enum CertifiedModel {
    SYMMETRIC, ASYMMETRIC
}
