/*
 * Marks a field with its EMV tag; runtime retention is what lets getRelativeTags find it by
 * reflection.
 */
package com.newland.mtype.module.common.emv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field of an EMV data class to its TLV tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EmvTagDefined {
    int tag();
}
