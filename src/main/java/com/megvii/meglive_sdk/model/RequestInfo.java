/*
 * Holds five public mutable string fields with no logic; each starts null.
 */
package com.megvii.meglive_sdk.model;

public final class RequestInfo {
    public String bizToken;
    public String value;
    public String key;
    public String identifier;
    public String extra;
}
