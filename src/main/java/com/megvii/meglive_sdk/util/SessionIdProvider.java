/*
 * Each call returns a fresh random UUID in its 36-character text form.
 */
package com.megvii.meglive_sdk.util;

import java.util.UUID;

/**
 * Names each licence request session.
 */
public final class SessionIdProvider {

    private SessionIdProvider() {
    }

    public static String newSessionId() {
        return UUID.randomUUID().toString();
    }
}
