/*
 * Stand-in for the unserved security SDK: hands out its signing component, which signs a request
 * body with a SHA-256 digest (hex) instead of the SDK's device-bound signature.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityGuardManager {
    private static SecurityGuardManager instance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public <T> T getInterface(Class<T> type) {
        if (type != IJAQAVMPSignComponent.class) {
            throw new IllegalArgumentException("no component " + type.getName());
        }
        return type.cast(new IJAQAVMPSignComponent() {
            @Override
            public boolean initialize() {
                return true;
            }

            @Override
            public byte[] avmpSign(int signType, byte[] input) {
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(input);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02x", b));
                    }
                    return hex.toString().getBytes(StandardCharsets.UTF_8);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
