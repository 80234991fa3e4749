/*
 * Static helpers that classify a class or an object by its runtime type: byte arrays or int arrays
 * in primitive or boxed form, any array at all, or an instance of a boxed primitive or Void. The
 * array checks compare JVM class names and reject null arguments with IllegalArgumentException.
 */
package com.newland.mtypex.typecheck;

import java.util.HashSet;
import java.util.Set;

public class TypeChecks {
    private static final Set<Class<?>> WRAPPER_TYPES = new HashSet<Class<?>>();

    static {
        WRAPPER_TYPES.add(java.lang.Boolean.class);
        WRAPPER_TYPES.add(java.lang.Character.class);
        WRAPPER_TYPES.add(java.lang.Byte.class);
        WRAPPER_TYPES.add(java.lang.Short.class);
        WRAPPER_TYPES.add(java.lang.Integer.class);
        WRAPPER_TYPES.add(java.lang.Long.class);
        WRAPPER_TYPES.add(java.lang.Float.class);
        WRAPPER_TYPES.add(java.lang.Double.class);
        WRAPPER_TYPES.add(java.lang.Void.class);
    }


    public static boolean isByteArrayClass(Class<?> clz) {
        checkNotNull(clz);
        // "[B" is the JVM name of byte[] and "[Ljava.lang.Byte;" that of Byte[]; multidimensional
        // arrays do not match.
        return clz.getName().equals("[B") || clz.getName().equals("[Ljava.lang.Byte;");
    }

    public static boolean isArrayInstance(Object input) {
        checkNotNull(input);
        // Every array class name begins with '[', whatever its element type or dimension.
        return input.getClass().getName().charAt(0) == '[';
    }

    public static boolean isIntArrayClass(Class<?> clz) {
        checkNotNull(clz);
        return clz.getName().equals("[I") || clz.getName().equals("[Ljava.lang.Integer;");
    }

    public static boolean isWrapperInstance(Object input) {
        // Matches the exact runtime class against the set; this method has no null check.
        return WRAPPER_TYPES.contains(input.getClass());
    }

    private static void checkNotNull(Object input) {
        if (input == null) {
            throw new IllegalArgumentException("input should not be null!");
        }
    }
}
