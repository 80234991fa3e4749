/*
 * Declares a final class with only an empty public constructor.
 */
package com.megvii.meglive_sdk.core;

public final class AuthConstants {
    public AuthConstants() {}
}
