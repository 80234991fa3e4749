package com.zaldalia.p27.un.lib.bluetooth4;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The GATT objects the profiles stand for, by key: the latest ones only, enough for the
 * broadcasts still on their way.
 */
class GattObjects {
    private static final int KEPT = 256;
    private static long next;
    private static final Map<Object, Long> KEYS = new IdentityHashMap<Object, Long>();
    private static final LinkedHashMap<Long, Object> BY_KEY = new LinkedHashMap<Long, Object>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
            if (size() <= KEPT)
                return false;
            KEYS.remove(eldest.getValue());
            return true;
        }
    };

    static synchronized long put(Object gattObject) {
        Long key = KEYS.get(gattObject);
        if (key == null) {
            key = ++next;
            KEYS.put(gattObject, key);
            BY_KEY.put(key, gattObject);
        }
        return key;
    }

    static synchronized Object get(long key) {
        return BY_KEY.get(key);
    }
}
