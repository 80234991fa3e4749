/*
 * A process-wide string map shared through static put and get: get returns null for a missing key,
 * and put on an existing key replaces its value.
 */
package com.megvii.meglive_sdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局字符串键值存储
 */
public final class StringStore {

    private static Map<String,String> cache = new HashMap<String,String>();

    public static void put(String key, String value) {
        cache.put(key, value);
    }

    public static String get(String key) {
        return cache.get(key);
    }
}
