/*
 * Base for EMV data classes that can list, by reflection over EmvTagDefined, which TLV tags they
 * carry.
 */
package com.newland.mtype.module.common.emv;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * EMV data whose fields are bound to TLV tags with EmvTagDefined.
 */
public abstract class AbstractEmvPackage implements Serializable {

    /** The tags of the bound fields of the class and its superclasses. */
    public static Set<Integer> getRelativeTags(Class<?> type) {
        Set<Integer> tags = new LinkedHashSet<Integer>();
        // Walks from the given class up to, but not including, Object, so superclass fields count
        // too. The LinkedHashSet keeps a tag bound in both a class and its parent only once.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                EmvTagDefined defined = f.getAnnotation(EmvTagDefined.class);
                if (defined != null) {
                    tags.add(defined.tag());
                }
            }
        }
        return tags;
    }

    public Set<Integer> getRelativeTags() {
        // Uses the runtime class, so an AIDConfig held as AbstractEmvPackage still returns
        // AIDConfig's tags.
        return getRelativeTags(getClass());
    }
}
