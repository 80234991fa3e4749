/*
 * A null-tolerant emptiness check, so callers can skip a separate null test before asking whether
 * a collection has elements.
 */
package com.talnevel.baselib.util;

import java.util.Collection;

/**
 * Checks on collections that may be null.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * True for null and for a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
